/*
 * Loads images into SimpleDraweeView widgets through Fresco's static pipeline, and also prefetches
 * to disk, decodes bitmaps, and reads the memory and disk caches. initialize must run before
 * anything that goes through Fresco. configDraweeView builds a request sized to the view and
 * attaches a listener. On success, that listener drops the url's entry from the static cacheMap
 * and tags the view with the url, so a repeat call for the same url does nothing. On failure, it
 * looks the url up in cacheMap and, if a local path was recorded with setCache, shows that file
 * instead and reports success.
 */
package com.iqiyi.mall.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class FrescoUtil {

    /**
     * Callback for configDraweeView and prefetchToDiskCache. onFinalImageSet also fires when the
     * local-file fallback is shown. onFailure fires only when no fallback path is recorded, or
     * when a prefetch fails or is cancelled.
     */
    public interface ImageLoadListener {
        void onFailure();
        void onFinalImageSet();
    }

    /**
     * 用来从磁盘中读取历史缓存图片地址
     */
    protected static ArrayMap<String, String> cacheMap = new ArrayMap<>();

    /**
     * Records a local file to show if loading this url later fails. Calls with an empty url or
     * path are ignored, and a second call for the same url replaces the earlier path.
     */
    public static void setCache(String url, String localPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            return;
        }
        cacheMap.put(url, localPath);
    }

    /**
     * Returns null when no path was recorded for the url.
     */
    public static String getCache(String url) {
        return cacheMap.get(url);
    }

    /**
     * Called after a successful network load, so the fallback entry is used at most until the url
     * first loads.
     */
    public static void removeCache(String url) {
        cacheMap.remove(url);
    }

    /**
     * Must be called once before any loading method here, since they all reach Fresco statically.
     * Downsampling lets the ResizeOptions set in configDraweeView decode images near the view's
     * size rather than at full resolution.
     */
    public static void initialize(final Context context) {

        //添加抽样解码
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                // Images are held in Java memory: Fresco's native memory needs its native library,
                // which a host without it (the JVM the app starts in) can't load, and then no image comes.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setDownsampleEnabled(true).build();

        Fresco.initialize(context,config);
    }

    /**
     * Treats the int as a drawable resource id; ids of 0 or below are ignored. The resolved
     * drawable goes to the overload below, so it only becomes the placeholder.
     */
    public static void showImageBitmap(SimpleDraweeView targetImage, int drawable) {
        if (drawable > 0) {
            if (targetImage != null) {
                showImageBitmap(targetImage, targetImage.getResources().getDrawable(drawable));
            }
        }
    }

    /**
     * Replaces only the placeholder layer; any image a controller later sets on the view still
     * draws over it.
     */
    public static void showImageBitmap(SimpleDraweeView targetImage, Drawable drawable) {
        if (drawable != null) {
            //获取SimpleDraweeView的Hierachy
            if (targetImage != null) {
                GenericDraweeHierarchy hierarchy = targetImage.getHierarchy();
                hierarchy.setPlaceholderImage(drawable);
                targetImage.setHierarchy(hierarchy);
            }
        }
    }

    /**
     * 从Res中获取图片
     */
    public static void showImageResource(Context context, SimpleDraweeView targetImage, int drawable) {
        // A resource id of 0 or below, or a null view, means nothing is loaded.
        if (drawable > 0) {
            if (targetImage != null) {
                Uri uri = Uri.parse("res://" + context.getPackageName() + "/" + drawable);
                //进行本地加载赋值
                targetImage.setController(
                        Fresco.newDraweeControllerBuilder()
                                .setUri(uri).setAutoPlayAnimations(true) // 设置Uri
                                .build()); // build
            }
        }
    }

    /**
     * The view must be non-null and the url non-empty; loadingImage checks both before calling
     * this. The listener reads and writes cacheMap and the view's tag, so the order of calls
     * across loads of one view matters.
     */
    protected static void configDraweeView(final SimpleDraweeView draweeView, final String url, final ImageLoadListener listener) {

        ControllerListener loadingListener = new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);

                // A failed load falls back to the path stored by setCache for this url. Only when
                // no such path exists is the failure passed on to the caller.
                String imgPath = getCache(url);
                if (!TextUtils.isEmpty(imgPath)) {
                    loadingSDImage(draweeView, imgPath);

                    if (listener != null) {
                        listener.onFinalImageSet();
                    }

                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }

            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, android.graphics.drawable.Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);

                // After a successful load the fallback path is no longer kept, so a later failure
                // of the same url reports onFailure.
                removeCache(url);

                if(listener != null){
                    listener.onFinalImageSet();
                }

                // The tag marks which url the view has shown successfully. It is the key for the
                // early return in configDraweeView below.
                if(draweeView != null && !TextUtils.isEmpty(url)) {
                    draweeView.setTag(url);
                }

            }
        };

        // Skips the reload when the view already shows this url. The tag is set only on success,
        // so a failed or still-running load never blocks a retry.
        if( !TextUtils.isEmpty(url) && draweeView.getTag() != null && url.equals(draweeView.getTag().toString())){
            return;
        }

        // Cleared before the new request, so a view moving to another url no longer matches its
        // old url. Until the new load succeeds, a call with either url reloads.
        draweeView.setTag(null);

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));

        int width = 0;
        int height = 0;

        // Uses the measured size once the view is laid out, else the size in its layout params.
        // MATCH_PARENT and WRAP_CONTENT are negative there, so they fail the check below.
        if(draweeView.getWidth() > 0) {
            width = draweeView.getWidth();
        } else {
            width = draweeView.getLayoutParams().width;
        }

        if(draweeView.getHeight() > 0) {
            height = draweeView.getHeight();
        } else {
            height = draweeView.getLayoutParams().height;
        }

        // For example, a 300x200 view gives ResizeOptions(300, 200) and the image is decoded near
        // that size. If either side is 0 or negative, the image is decoded at full size.
        if (width > 0 && height > 0) {
            requestBuilder.setResizeOptions(new ResizeOptions(width, height));
        }

        ImageRequest request = requestBuilder.build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true).
                setControllerListener(loadingListener) // 设置填充加载事件
                .build();

        draweeView.setController(controller);

    }

    /**
     * Suffix check only, and case-sensitive: "a.gif" is true, but "a.GIF" and "a.gif?x=1" are
     * false.
     */
    public static boolean isGif(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.endsWith(".gif")) {
            return true;
        }

        return false;

    }

    /**
     * 直接显示磁盘图片
     * @param simpleDraweeView
     * @param localImgPath
     */
    public static void loadingSDImage(SimpleDraweeView simpleDraweeView, String localImgPath) {
        simpleDraweeView.setImageURI(Uri.parse("file://" + localImgPath));
    }


    public static void loadingImage(SimpleDraweeView simpleDraweeView, String url) {
        loadingImage(simpleDraweeView,url,null);
    }

    /**
     * 用于加载网络图片（通过url）
     * @param simpleDraweeView
     * @param url
     */
    public static void loadingImage(SimpleDraweeView simpleDraweeView, String url, ImageLoadListener listener) {
        // With an empty url or a null view nothing happens, and the listener is never called.
        if(!TextUtils.isEmpty(url) && simpleDraweeView != null) {
            configDraweeView(simpleDraweeView, url,listener);
        }

    }

    /**
     * Sets the URI directly: no resize, no tag check and no fallback.
     */
    public static void loadingImage(SimpleDraweeView simpleDraweeView, Uri uri) {
        simpleDraweeView.setImageURI(uri);
    }

    public static void loadingImage(SimpleDraweeView simpleDraweeView, GenericDraweeHierarchy hierarchy, String url) {
        if(!TextUtils.isEmpty(url) && simpleDraweeView != null) {
            // The hierarchy is applied only when the url is non-empty, right before the load that
            // uses it.
            simpleDraweeView.setHierarchy(hierarchy);
            loadingImage(simpleDraweeView, url);
        }
    }

    /**
     * 主动拉取源资源离线
     * @param url
     * @param listener
     */
    public static void prefetchToDiskCache(String url, final ImageLoadListener listener) {
        // An empty url returns at once without calling the listener.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // Fetches the encoded bytes into the disk cache without decoding them, at high priority.
        // The caller context is null.
        DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(imageRequest, null, Priority.HIGH);
        // Callbacks run on whatever thread the data source delivers on, because
        // CallerThreadExecutor adds no thread hop. Cancellation is reported the same way as
        // failure.
        dataSource.subscribe(new DataSubscriber<Void>() {
            @Override
            public void onCancellation(DataSource<Void> dataSource) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure(DataSource<Void> dataSource) {
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onNewResult(DataSource<Void> dataSource) {
                // The prefetch result is Void, so onFinalImageSet here only signals that the image
                // reached the disk cache.
                if (listener != null) {
                    listener.onFinalImageSet();
                }
            }

            @Override
            public void onProgressUpdate(DataSource<Void> dataSource) {
            }
        }, CallerThreadExecutor.getInstance());
    }


    /**
     * Receives the decoded bitmap, or null when decoding fails.
     */
    public interface BitmaploadListener {
        void onLoadBitmap(Bitmap bitmap);
    }
    /**
     * 拉取源图片资源地址，并回调回去，回调在调用线程执行
     * @param context
     * @param url
     * @param listener
     */
    public static void getBitmapFromUrl(Context context, String url, final BitmaploadListener listener) {
        // Auto-rotate turns the decoded image according to its EXIF orientation. Unlike the other
        // methods, the url is not checked for emptiness.
        ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(url))
                        .setAutoRotateEnabled(true)
                        .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);

        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                // The data source is closed only after its final non-null result. Intermediate
                // results leave it open so later results can still arrive.
                if (dataSource.isFinished() && bitmap != null) {
                    dataSource.close();
                }
                listener.onLoadBitmap(bitmap);
            }
            @Override
            public void onFailureImpl(DataSource dataSource) {
                // Failure closes the source and reports null to the listener, which must therefore
                // handle null.
                if(dataSource != null)
                    dataSource.close();
                listener.onLoadBitmap(null);
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * 同步获取缓存bitmap
     *
     * @param url    资源地址url
     * @return bitmap  null表示没有无法获取
     */
    public static Bitmap getBitmapFromCache(String url) {
        // Returns null for an empty url without touching the pipeline.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // Queries only the decoded-bitmap memory cache, never disk or network, so the result is
        // available at once or not at all.
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchImageFromBitmapCache(ImageRequest.fromUri(uri), CallerThreadExecutor.getInstance());

        try {
            // getResult is null when the url is not in the memory cache.
            CloseableReference<CloseableImage> imageReference = dataSource.getResult();
            if (imageReference != null) {
                try {
                    // Only static bitmaps are returned; other image kinds, such as animated ones,
                    // give null.
                    Bitmap bitmap = imageReference.get() instanceof CloseableBitmap ? ((CloseableBitmap) imageReference.get()).getUnderlyingBitmap() : null;
                    if (bitmap != null) {
                        return bitmap;
                    }
                } finally {
                    // Releases the cache reference on every path, including the early return.
                    CloseableReference.closeSafely(imageReference);
                }
            }
        } finally {
            // Runs after the inner finally, so the reference is closed before its data source.
            dataSource.close();
        }
        return null;
    }

    /**
     * Returns an empty string, never null, both for an empty url and when the disk cache holds no
     * file for it.
     */
    public static String getBitmapCachePath(String url) {
        if(TextUtils.isEmpty(url)) {
            return "";
        }

        // The key is the raw url string, so this finds only entries stored under that exact key in
        // the main disk cache.
        CacheKey cacheKey = new SimpleCacheKey(url);
        FileBinaryResource resource = (FileBinaryResource)Fresco.getImagePipelineFactory().getMainFileCache().getResource(cacheKey);

        File cacheFile = null;

        if(resource != null) {
            cacheFile = resource.getFile();
        }

        if(cacheFile != null) {
            return cacheFile.getPath();
        }

        return "";
    }

}
