/*
 * Loads images through Fresco for the app's image loader. setConfig must run before any load: it
 * stores the config that every request builder reads, and it sets up Fresco once per process
 * through initFresco2. A load goes from doLoad into loadRequest, which normalizes the URL, tags
 * the view with it and sets a placeholder. A SimpleDraweeView with no callback is then handed to a
 * Drawee controller. Every other load fetches a decoded image through a data source, copies the
 * bitmap on a background thread, and delivers it on the main thread, where it is also put into
 * requestQueue.
 */
package org.velreren.basecore.imageloader.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.imageloader.ImageLoaderLog;
import org.velreren.basecore.imageloader.ImageRequest2;
import org.velreren.basecore.imageloader.impl.legacy.LegacyImageLoader;
import org.velreren.basecore.imageloader.stats.ImageLogListener;

public class FrescoImageLoaderImpl extends AbstractImageLoader {
	private static final String LOG_TAG = "FrescoImageLoaderImpl";

	/**
	 * Shared by all instances. It stays null when the lookup fails, so each later call tries the
	 * lookup again.
	 */
	private static Class<?> qiyiDraweeViewClass;

	static {
		Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Handed to initFresco2, which only uses it if Fresco is not yet initialized.
	 */
	private final OkHttpClient okHttpClient;

	/**
	 * Set by setConfig and read for the bitmap config and the force-static flag on every request,
	 * so it must be set before the first load.
	 */
	private ImageLoaderConfig config;

	/**
	 * Static and shared: it holds the fetcher built by the initialization that actually ran.
	 */
	private static OkHttpNetworkFetcher networkFetcher;

	/**
	 * Two background threads that receive data source results; ImageResultSubscriber copies the
	 * bitmap here before posting to the main thread.
	 */
	private final Executor executor = Executors.newFixedThreadPool(2, new PriorityThreadFactory(
			Process.THREAD_PRIORITY_BACKGROUND));

	public FrescoImageLoaderImpl(LegacyImageLoader legacyLoader, OkHttpClient okHttpClient) {
		super(legacyLoader);
		this.okHttpClient = okHttpClient;
	}

	/**
	 * Returns the cached class when present. Otherwise it looks the class up by name under the
	 * class lock, logs on failure and returns null, which callers treat as "no special view type".
	 */
	private Class<?> getQiyiDraweeViewClass() {
		if (qiyiDraweeViewClass != null) {
			return qiyiDraweeViewClass;
		}

		synchronized (FrescoImageLoaderImpl.class) {
			try {
				qiyiDraweeViewClass = Class.forName("org.velreren.basecore.widget.QiyiDraweeView");
			} catch (ClassNotFoundException e) {
				FLog.e(LOG_TAG, "cannot find class ", "org.velreren.basecore.widget.QiyiDraweeView");
			}
			return qiyiDraweeViewClass;
		}
	}

	@Override
	protected void doLoad(Context context, ImageView view, String url, LoadCallback listener, boolean cacheable) {
		// Starts tracking this URL; each completion path later calls tracker.finish with the same
		// URL and the same 512 value.
		tracker.start(url, 512);
		ImageLoaderLog.info(LOG_TAG, "loadImageImpl(), image loaded by fresco loader, url=", url);
		ImageRequest2.Builder builder = new ImageRequest2.Builder();
		builder.setContext(context);
		builder.setUrl(url);
		builder.setCallback(listener);
		// Always a full fetch with no placeholder resource set, so only the fields given here
		// affect the load.
		builder.setFetchLevel(FetchLevel.FULL_FETCH);
		builder.setCacheable(cacheable);
		builder.setView(view);
		loadRequest(builder.build());
	}

	@Override
	public synchronized void setConfig(ImageLoaderConfig config) {
		super.setConfig(config);
		this.config = config;

		// Fresco setup is process-wide and skipped once done, so a later config replaces
		// this.config for new requests but leaves pipeline settings such as the cache, bitmap
		// config and fetcher unchanged.
		initFresco2(config.getContext(), okHttpClient, config);
	}

	public synchronized static void initFresco2(Context context, OkHttpClient okHttpClient, final ImageLoaderConfig
			config) {
		// Together with the static synchronized lock, this makes only the first successful call
		// configure Fresco; later calls return at once.
		if (Fresco.hasBeenInitialized()) {
			return;
		}

		// Any Throwable is logged and swallowed, so Fresco can remain uninitialized and the next
		// call will try again.
		try {
			ImageLoaderLog.warn(LOG_TAG, "initFresco() fresco preparing to initialize");
			// init custom loggers
			if (config.getLoggingDelegate() != null) {
				FLog.setLoggingDelegate(config.getLoggingDelegate());
			}

			FLog.setMinimumLoggingLevel(ImageLoaderLog.getLogLevel());

			final Set<RequestListener> requestListeners = new HashSet<>();
			// The one request listener from the config is registered with the pipeline.
			requestListeners.add(config.getRequestListener());

			// init network fetcher(http api provider)
			if (config.getSslSocketFactoryFallback() != null) {
				// create a fallback network fetcher to handle ssl issues
				networkFetcher = new SslFallbackNetworkFetcher(okHttpClient, config.getSslSocketFactoryFallback());
			} else {
				networkFetcher = new OkHttpNetworkFetcher(okHttpClient);
			}

			// init image pipeline
			final ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
			final ImageLogListener listener = config.getPostProcessor();
			// In the reduced-quality branch, the small-image scale sets the cache ratio.
			float memoryCacheRatio = config.getSmallImageScale();

			// Either resizing or progressive rendering switches the whole pipeline to the cheaper
			// setup; otherwise full-quality bitmaps are used.
			if (config.getResizeEnabled() || config.getProgressiveEnabled()) {
				// lower-cost RGB_565 config when resizing or progressive rendering is enabled
				if(memoryCacheRatio > 0 && memoryCacheRatio <= 0.25f) {
					// Only ratios in (0, 0.25] install a custom supplier. For example, 0.2 on a
					// 256 MB memory class gives about 51 MB, while 0 or 0.5 leave Fresco's
					// default.
					builder.setBitmapMemoryCacheParamsSupplier(new SdkAwareMemoryCacheParamsSupplier(context, memoryCacheRatio));
				}

				// progressive JPEG config
				builder.setProgressiveJpegConfig(new ProgressiveJpegConfig() {
					@Override
					public QualityInfo getQualityInfo(int scanNumber) {
						// Scans 5 and later count as good enough. Stepping by 2 from scan 1
						// decodes scans 1, 3, 5 and so on, so scan 5 is the first good one.
						boolean isGoodEnough = (scanNumber >= 5);
						return ImmutableQualityInfo.of(scanNumber, isGoodEnough, false);
					}

					@Override
					public int getNextScanNumberToDecode(int scanNumber) {
						// make big gap between 2 scans
						return scanNumber + 2;
					}
				});

				// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
				builder.setBitmapsConfig(Bitmap.Config.RGB_565);
				if (listener != null) {
					// The new Exception only carries the current stack trace into the log entry;
					// it is never thrown.
					listener.onLog(10, "memory_cache_ratio",
							"QYBitmapMemorySupplier memoryCacheRatio = " + memoryCacheRatio, new Exception(),
							false);
				}
			} else {
				// full-quality ARGB_8888 config
				float ratio = config.getLargeImageScale();

				// The same (0, 0.25] check applies to the large-image scale in the full-quality
				// branch.
				if (ratio > 0 && ratio <= 0.25f) {
					builder.setBitmapMemoryCacheParamsSupplier(new BitmapMemoryCacheParamsSupplier(context, ratio));
				}
				builder.setBitmapsConfig(Bitmap.Config.ARGB_8888);
			}

			MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
			memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
				@Override
				public void trim(MemoryTrimType memoryTrimType) {
					double trimRatio = memoryTrimType.getSuggestedTrimRatio();
					// Trim types are matched by their suggested trim ratio, and only these three
					// clear the caches; any other trim type does nothing.
					if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == trimRatio
							|| MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio()
							== trimRatio
							|| MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio()
							== trimRatio) {

						// Touches the pipeline only after Fresco is initialized, since
						// ImagePipelineFactory.getInstance needs that.
						if (Fresco.hasBeenInitialized()) {
							ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
						}
						if (listener != null) {
							listener.onLog(10, "trim_memory",
									"MemoryTrimmableRegistry#trim()"
											+ " trimRatio = " + memoryTrimType.getSuggestedTrimRatio(), new Exception(),
									false);
						}
					}
				}
			});

			// init optional configs
			if (config.getDiskCacheConfig() != null) {
				// Optional settings: when they are null, Fresco's defaults apply.
				builder.setMainDiskCacheConfig(config.getDiskCacheConfig());
			}
			if (config.getPoolFactory() != null) {
				builder.setPoolFactory(config.getPoolFactory());
			}

			// fresco init
			Fresco.initialize(context, builder.setMemoryTrimmableRegistry(memoryTrimmableRegistry)
					.setRequestListeners(requestListeners).setNetworkFetcher(networkFetcher)
					.setDownsampleEnabled(true).build());
		} catch (Throwable e) {
			// Only the message is logged; the stack trace is not kept.
			FLog.e(LOG_TAG, "initFresco() fresco init failed with exception : " + e.getMessage());
		}
	}

	@Override
	protected void loadRequest(ImageRequest2 request) {
		View view = request.getView();
		// Rewrites file paths and android.resource URLs into forms Fresco can parse; the rewritten
		// string is also used as the view tag and the cache key.
		String url = normalizeUrl(request.getUrl()); //adjust the url
		LoadCallback listener = request.getCallback();
		boolean cacheable = request.getCacheable();
		FetchLevel level = request.getFetchLevel();
		int placeholderId = request.getPlaceholderRes();

		// The tag is compared by ImageResultSubscriber before it sets a bitmap, so a reused view
		// does not show a stale result. The Drawee path does not read it.
		if (view != null) {
			//record the target url of the view, so that results for an older url are not shown on it
			view.setTag(url);
		}

		//set placeholder before loading
		setPlaceholder(view, placeholderId);

		//determine what impl should be used
		if (listener == null && (view instanceof SimpleDraweeView)) {
			// The Drawee path has no way to report the bitmap, so it is used only when there is no
			// callback. A SimpleDraweeView with a callback, a plain ImageView or a null view takes
			// the subscriber path, so the view must be null or an ImageView.
			loadWithDraweeView((SimpleDraweeView) view, Uri.parse(url), cacheable, level);
		} else {
			loadWithDataSubscriber((ImageView) view, Uri.parse(url), listener, cacheable, level);
		}
	}

	/**
	 * 1. adjust the file path to file url
	 * 2. adjust the res path to fresco format
	 */
	private String normalizeUrl(String url) {
		// fix the url for potential malformed error of Fresco
		if (url.startsWith("/")) { // url is a file path
			File file = new File(url);
			if (file.exists() && file.isFile()) {
				url = Uri.fromFile(file).toString();
			}
		} else if (url.startsWith("android.resource://")) { // url is a resource path
			final Uri uri = Uri.parse(url);
			url = new Uri.Builder().
					scheme(UriUtil.LOCAL_RESOURCE_SCHEME).
					authority(uri.getAuthority()).
					path(uri.getPath()).
					build().
					toString();
		}
		return url;
	}

	private void setPlaceholder(View view, int placeholderResId) {
		if (view == null) return;
		// An id of zero or below means no placeholder, and the view keeps whatever it showed
		// before.
		if (placeholderResId > 0) {
			if (view instanceof SimpleDraweeView) {
				SimpleDraweeView sdv = (SimpleDraweeView) view;
				GenericDraweeHierarchy hierarchy = sdv.getHierarchy();
				hierarchy.setPlaceholderImage(placeholderResId);
				sdv.setHierarchy(hierarchy);
			} else if (view instanceof ImageView) {
				((ImageView) view).setImageResource(placeholderResId);
			}
		}
	}

	private void loadWithDraweeView(final SimpleDraweeView draweeView, final Uri uri, final boolean cacheable,
	                                FetchLevel level) {
		ImageLoaderLog.info(LOG_TAG, "loadImageInternal(), this is a SimpleDraweeView, ", draweeView.getClass().getName(), ", url=", uri);
		// Views of this class, or of its subclasses, only get setImageURI. They skip the custom
		// request, resize options and the controller listener, so tracker.finish is not called for
		// them here.
		Class<?> qiyiDraweeViewClass = getQiyiDraweeViewClass();
		if (qiyiDraweeViewClass != null && qiyiDraweeViewClass.isInstance(draweeView)) {
			ImageLoaderLog.verbose(LOG_TAG, "loadImageInternal(), this is a QiyiDraweeView or subclass");
			draweeView.setImageURI(uri);
			return;
		}

		final String urlString = uri.toString();
		// Both outcomes finish the tracker entry. Animated results start playing as soon as they
		// are set.
		BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFailure(String id, final Throwable throwable) {
				super.onFailure(id, throwable);
				tracker.finish(urlString, false, 512);
				FLog.e(LOG_TAG, "loadImageInternal() onFailure url=", urlString, throwable);
			}

			@Override
			public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
				if (animatable != null) {
					animatable.start();
				}
				tracker.finish(urlString, true, 512);
			}
		};

		// Progressive rendering is on only when the URL string ends in ".jpg", so ".jpeg" or a URL
		// with a query string will not use it.
		ImageRequestBuilder builder = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.setResizeOptions(buildResizeOptions(draweeView, cacheable))
				.setProgressiveRenderingEnabled(urlString.endsWith(".jpg")) //only enabled for jpg
				.setImageDecodeOptions(
						ImageDecodeOptions.newBuilder()
								.setDecodePreviewFrame(true) //in case of gif url
								.setBitmapConfig(config.getBitmapConfig())
								.setForceStaticImage(config.getPrefetchEnabled())
								.build());

		//request builder
		if (level == FetchLevel.NETWORK_ONLY) {
			// NETWORK_ONLY skips the disk cache; every other level keeps Fresco's default caching.
			builder = builder.disableDiskCache();
		}

		// Passing the old controller lets Fresco reuse it instead of building a new one for a
		// recycled view.
		PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
				.setImageRequest(builder.build())
				.setControllerListener(controllerListener)
				.setOldController(draweeView.getController());

		draweeView.setController(controllerBuilder.build());
	}

	private void loadWithDataSubscriber(ImageView view, Uri uri, final LoadCallback listener,
	                                    final boolean cacheable, FetchLevel level) {
		if (view == null) {
			ImageLoaderLog.info(LOG_TAG, "loadImageWithDataSubscribers(), this has a listener and no view, url=", uri);
		} else {
			ImageLoaderLog.info(LOG_TAG, "loadImageWithDataSubscribers(), this is a view, ", view.getClass().getName());
		}

		// use ImageMemoryCache first
		final String urlString = uri.toString();
		// requestQueue serves as an in-memory bitmap cache keyed by the normalized URL. On a hit,
		// the view and the callback are served at once on the calling thread and Fresco is not
		// used.
		final Bitmap bitmap = requestQueue.get(urlString);
		if (bitmap != null && !bitmap.isRecycled()) {
			if (view != null) {
				view.setImageBitmap(bitmap);
			}
			if (listener != null) {
				listener.onSuccess(bitmap, urlString);
			}
			ImageLoaderLog.debug(LOG_TAG, "loadImageWithDataSubscribers() ImageMemoryCache hit, key=", urlString);
			return;
		}

		ImageResultSubscriber subscriber = new ImageResultSubscriber(view, urlString, listener) {
			@Override
			protected void deliverBitmap(Bitmap bitmap) {
				if (bitmap != null) {
					// Caches the copied bitmap. This runs on the main thread because deliverBitmap
					// is only called from posted runnables.
					requestQueue.put(urlString, bitmap);
				}
				super.deliverBitmap(bitmap);
				// url is the subscriber's field, which holds the same string as urlString.
				tracker.finish(url, bitmap != null, 512);
			}

			@Override
			protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
				super.onFailureImpl(dataSource);
				tracker.finish(url, false, 512);
				FLog.e(LOG_TAG, "loadImageWithDataSubscribers() onFailure url=", urlString, dataSource.getFailureCause());
			}
		};

		ImageRequestBuilder builder = ImageRequestBuilder
				.newBuilderWithSource(uri)
				.setResizeOptions(buildResizeOptions(view, cacheable))
				.setProgressiveRenderingEnabled(false)
				.setImageDecodeOptions(
						ImageDecodeOptions.newBuilder()
								.setDecodePreviewFrame(true) //in case of gif url
								.setBitmapConfig(config.getBitmapConfig())
								.setForceStaticImage(config.getPrefetchEnabled())
								.build());

		//request config
		if (level == FetchLevel.NETWORK_ONLY) {
			builder = builder.disableDiskCache();
		}

		// Decoded-image fetch; results and failures arrive on the executor threads given to
		// subscribe.
		DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null);
		dataSource.subscribe(subscriber, executor);

	}

	/**
	 * Without a view, a cacheable load is sized to the screen, and a non-cacheable one uses the
	 * screen width, a height of 1 and a 400*960 bitmap-size bound. With a view, an explicit
	 * positive layout size wins. Otherwise the width is the smaller of maxWidth and the screen
	 * width, and the height is 1 unless maxHeight fits within the screen. For example, a
	 * WRAP_CONTENT view with no max size on a 1080-pixel-wide screen gives 1080 by 1. Before Jelly
	 * Bean the max sizes stay Integer.MAX_VALUE.
	 */
	private ResizeOptions buildResizeOptions(ImageView view, boolean cacheable) {
		ResizeOptions resize = null;
		if (view == null) {
			if (cacheable) {
				resize = new ResizeOptions(displayMetrics.widthPixels, displayMetrics.heightPixels);
			} else {
				resize = new ResizeOptions(displayMetrics.widthPixels, 1, 400.0f * 960.0f);
			}
		} else {
			int width;
			int height;
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int maxWidth = Integer.MAX_VALUE;
			int maxHeight = Integer.MAX_VALUE;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				maxWidth = view.getMaxWidth();
				maxHeight = view.getMaxHeight();
			}
			if (params == null || params.width <= 0) {
				width = maxWidth > displayMetrics.widthPixels ? displayMetrics.widthPixels : maxWidth;
			} else {
				width = params.width;
			}
			if (params == null || params.height <= 0) {
				height = maxHeight > displayMetrics.heightPixels ? 1 : maxHeight;
			} else {
				height = params.height;
			}
			resize = new ResizeOptions(width, height);
		}
		return resize;
	}


	/**
	 * a copied subscriber from fresco sdk,
	 * we add loading success/failure callback for app in this subscriber.
	 */
	private static class ImageResultSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {
		/**
		 * One main-thread handler shared by all subscribers; every delivery to views and callbacks
		 * is posted through it.
		 */
		private static Handler mainHandler = new Handler(Looper.getMainLooper());

		/**
		 * A weak reference, so a pending load does not keep the view alive; a collected view
		 * simply gets nothing.
		 */
		WeakReference<ImageView> viewRef = null;
		LoadCallback listener = null;
		String url = "";

		ImageResultSubscriber(ImageView view, String url, LoadCallback listener) {
			if (view != null) {
				this.viewRef = new WeakReference<>(view);
			}
			this.listener = listener;
			this.url = url;
		}

		@Override
		protected void onNewResultImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
			// Only the final result is handled; intermediate results are ignored.
			if (!dataSource.isFinished()) {
				return;
			}

			CloseableReference<Bitmap> clonedImageReference = null;
			CloseableReference<CloseableImage> imageReference = dataSource.getResult();
			Bitmap bmp = null;
			// A static image gives its bitmap directly. An animated image gives its preview frame,
			// which is available because the requests ask for preview-frame decoding. Any other
			// image type leaves bmp null.
			if (imageReference != null && imageReference.get() instanceof CloseableBitmap) {
				bmp = ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap();
			} else if (imageReference != null && imageReference.get() instanceof CloseableAnimatedImage) {
				final CloseableAnimatedImage animatedImage = (CloseableAnimatedImage) imageReference.get();
				clonedImageReference = animatedImage.getImageResult().getPreviewBitmap();
				if (clonedImageReference != null) {
					bmp = clonedImageReference.get();
				}
			}

			// The references are closed only after onNewResultImpl(Bitmap) has copied the bitmap,
			// because closing them can release the pooled original.
			try {
				onNewResultImpl(bmp);
			} finally {
				CloseableReference.closeSafely(imageReference);
				CloseableReference.closeSafely(clonedImageReference);
			}
		}

		@Override
		protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
			// Failure is reported on the main thread, in the same way as success.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliverFailure(dataSource.getFailureCause());
				}
			});
		}

		protected void deliverBitmap(Bitmap bitmap) {
			// A null or recycled bitmap, including a failed copy, becomes onFailure(-3) and sets
			// nothing on the view.
			if (bitmap == null || bitmap.isRecycled()) {
				if (listener != null) {
					listener.onFailure(-3);
				}
				return;
			}

			// deliver bitmap to ImageView
			if (viewRef != null && viewRef.get() != null) {
				ImageView view = viewRef.get();
				// The view is updated only if its tag still equals this URL, so a view that has
				// moved on to another URL keeps its newer image. The callback still gets success
				// either way.
				if (view != null && view.getTag() instanceof String && url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}

			// deliver bitmap to callback
			if (listener != null) {
				listener.onSuccess(bitmap, url);
			}
		}

		protected void deliverFailure(Throwable throwable) {
			if (listener != null) {
				// A null cause gives 2, which is the path taken when no bitmap could be extracted;
				// a real failure cause gives 3.
				int result = throwable == null ? 2 : 3;
				listener.onFailure(result);

				// An ErrorCallback also receives the throwable, which may be null.
				if (listener instanceof ErrorCallback) {
					((ErrorCallback) listener).onError(throwable);
				}
			}
		}

		protected void onNewResultImpl(Bitmap bitmap) {
			// For example, an animated image with no preview frame leads here, and the callback
			// ends up with code 2.
			if (bitmap == null || bitmap.isRecycled()) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliverFailure(null);
					}
				});
				return;
			}

			// The copy is taken on the background thread before the Fresco references are closed,
			// so the bitmap that is delivered and cached does not depend on them.
			Bitmap newBmp = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
			final Bitmap finalBmp = newBmp;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					deliverBitmap(finalBmp);
				}
			});
		}
	}
}
