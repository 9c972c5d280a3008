/*
 * Loads images like ReactImageView but can blur the decoded bitmap, cap its decoded size, or show
 * a nine-patch background instead. Setters record props and mark the view dirty. maybeUpdateView
 * then picks one path: with a nine-patch set it loads nothing; with blur params it builds a Fresco
 * request carrying BlurPostprocessor; with maxBitmapSize it builds one with ResizeOptions;
 * otherwise it defers to the base class. The custom paths reuse the controller builder and caller
 * context given to the constructor, resetting the builder before and after each build.
 */
package com.velreren.qyreact.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.nativecode.NativeBlurFilter;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.fresco.ReactNetworkImageRequest;
import com.facebook.react.views.image.ReactImageView;
import com.facebook.react.views.imagehelper.ImageSource;
import com.facebook.react.views.imagehelper.MultiSourceHelper;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.velreren.baselib.utils.graphics.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 修改ReactImageView来实现blur功能（如果需要）
 */

public class ExtendedReactImageView extends ReactImageView {
    /**
     * When true, the loading drawable is shown as it is rather than wrapped to spin.
     */
    private boolean rotationDisabled;
    /**
     * Must hold the radius, scale and tintColor keys that BlurPostprocessor reads.
     */
    private ReadableMap blurParams;
    private String loadingIndicatorSource;
    private ImageSource imageSource;
    private final List<ImageSource> imageSources = new ArrayList<>();
    private AbstractDraweeControllerBuilder controllerBuilder;
    private Object callerContext;
    /**
     * Any non-empty value makes maybeUpdateView skip image loading entirely.
     */
    private String ninePatchName;
    /**
     * 0 means no cap; only a positive value selects the resize path.
     */
    private int maxBitmapSize = 0;
    // ReactImageView keeps its own flag and loading drawable private, so this view tracks both.
    private boolean mIsDirty;
    private Drawable mLoadingImageDrawable;
    private String uriString;
    private Map<String, String> pingbackInfoExpand;

    @Override
    public void setLoadingIndicatorSource(String name) {
        this.loadingIndicatorSource = name;
        this.updateLoadingDrawable();
        // Null when no name was set or the name resolved to no drawable, and then the hierarchy
        // keeps its previous progress image.
        if (mLoadingImageDrawable != null) {
            getHierarchy().setProgressBarImage(mLoadingImageDrawable, ScalingUtils.ScaleType.CENTER);
        }
        // Forces the next maybeUpdateView to build a new request.
        this.mIsDirty = true;
    }

    @Override
    public void setSource(ReadableArray sources) {
        // The base class handles the sources; imageSource (or, for several, imageSources) is kept
        // only for the blur and size-limit paths. An empty array keeps the previous imageSource.
        super.setSource(sources);
        mIsDirty = true;
        if (sources != null && sources.size() != 0) {
            if (sources.size() != 1) {
                imageSource = null;
                imageSources.clear();
                for (int i = 0; i < sources.size(); i++) {
                    ReadableMap source = sources.getMap(i);
                    // Each map must supply uri, width and height; the sizes let
                    // getBestSourceForSize choose among them later.
                    imageSources.add(new ImageSource(this.getContext(), source.getString("uri"), source.getDouble("width"), source.getDouble("height")));
                }
                return;
            }

            String uri = sources.getMap(0).getString("uri");
            // With a single source, no size is recorded, and imageSources keeps whatever it held
            // before.
            imageSource = new ImageSource(this.getContext(), uri);
        }

    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public void setPingbackInfoExpand(Map<String, String> pingbackInfoExpand) {
        this.pingbackInfoExpand = pingbackInfoExpand;
    }

    public void setBlurParams(ReadableMap blurParams) {
        this.blurParams = blurParams;
        // Blur changes mark the view dirty. setMaxBitmapSize does not, so a new cap applies at the
        // next change that does.
        mIsDirty = true;
    }

    public void setMaxBitmapSize(int size){
        maxBitmapSize = size;
    }

    private void updateLoadingDrawable() {
        // With no name set, the previous loading drawable is kept.
        if (loadingIndicatorSource == null) {
            return;
        }

        Drawable loadingDrawable = ResourceDrawableIdHelper.getInstance().getResourceDrawable(this.getContext(), loadingIndicatorSource);
        if (rotationDisabled) {
            mLoadingImageDrawable = loadingDrawable;
        } else {
            // The drawable is wrapped in AutoRotateDrawable with a 1000 ms interval, so it spins.
            mLoadingImageDrawable = loadingDrawable != null ? new AutoRotateDrawable(loadingDrawable, 1000) : null;
        }
    }

    @Override
    public void maybeUpdateView() {
        if (!TextUtils.isEmpty(ninePatchName)) {
            // The nine-patch background stands in for the image, so the flag is cleared and no
            // request is made.
            mIsDirty = false;
            return;
        }
        // Blur takes priority over maxBitmapSize. Both paths need a prior setSource; of several
        // sources they take the one that best fits the view size, as the base class does.
        if (blurParams != null) {
            if (!mIsDirty) { // 没有新属性过来，避免重新设置相同url导致fresco重新发送请求
                return;
            }
            if (getWidth() <= 0 || getHeight() <= 0) { // 图片大小尚未确定
                return;
            }

            GenericDraweeHierarchy hierarchy = this.getHierarchy();
            // FIT_XY stretches the result to the view bounds, and a zero fade shows it at once.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setFadeDuration(0);

            // With several sources, the one best fitting the current width and height is used.
            ImageSource source = imageSource != null ? imageSource : MultiSourceHelper.getBestSourceForSize(getWidth(), getHeight(), imageSources).getBestResult();
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(source.getUri());
            builder.setPostprocessor(new BlurPostprocessor(this, blurParams));
            // The request is sent without extra headers.
            ReactNetworkImageRequest request = ReactNetworkImageRequest.fromBuilderWithHeaders(builder, null);

            // The reset clears settings left by the base class. setOldController lets Fresco reuse
            // the current controller instead of creating another.
            controllerBuilder.reset();
            controllerBuilder.setCallerContext(callerContext).setOldController(this.getController()).setImageRequest(request);
            this.setController(controllerBuilder.build());
            // The flag is cleared only after the controller is set, so an early return above
            // retries on the next call.
            mIsDirty = false;
            // A second reset so the shared builder does not keep this request for the base class's
            // next build.
            controllerBuilder.reset();
        } else if (maxBitmapSize > 0) {
            if (!mIsDirty) { // 没有新属性过来，避免重新设置相同url导致fresco重新发送请求
                return;
            }
            if (getWidth() <= 0 || getHeight() <= 0) { // 图片大小尚未确定
                return;
            }

            GenericDraweeHierarchy hierarchy = this.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            hierarchy.setFadeDuration(0);

            ImageSource source = imageSource != null ? imageSource : MultiSourceHelper.getBestSourceForSize(getWidth(), getHeight(), imageSources).getBestResult();
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(source.getUri());
            // Decoding is downsampled toward the view size, and the third argument caps the
            // decoded bitmap's largest dimension.
            builder.setResizeOptions(new ResizeOptions(getWidth(), getHeight(), maxBitmapSize));

            ReactNetworkImageRequest request = ReactNetworkImageRequest.fromBuilderWithHeaders(builder, null);

            controllerBuilder.reset();
            controllerBuilder.setCallerContext(callerContext).setOldController(this.getController()).setImageRequest(request);
            this.setController(controllerBuilder.build());
            mIsDirty = false;
            controllerBuilder.reset();
        } else {
            // With neither blur nor a size cap, loading follows the base class unchanged.
            super.maybeUpdateView();
        }
    }

    public void setRotationDisabled(boolean rotationDisabled) {
        this.rotationDisabled = rotationDisabled;
        // The loading drawable is rebuilt so that toggling rotation takes effect immediately.
        updateLoadingDrawable();
        if (mLoadingImageDrawable != null) {
            getHierarchy().setProgressBarImage(mLoadingImageDrawable, ScalingUtils.ScaleType.CENTER);
        }
    }

    public void setNinePatchImage(String imageName) {
        this.ninePatchName = imageName;
        // An unknown name gives id 0, which clears the background.
        setBackgroundResource(getDrawableResourceId(imageName));
    }

    private Integer getDrawableResourceId(String imageName) {
        if (imageName == null || imageName.isEmpty()) {
            return 0;
        }

        // Names are normalised to resource style, so "Nine-Patch" looks up "nine_patch".
        imageName = imageName.toLowerCase().replace("-", "_");
        return getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
    }

    public ExtendedReactImageView(Context context, AbstractDraweeControllerBuilder draweeControllerBuilder, Object callerContext) {
        super(context, draweeControllerBuilder, null, callerContext);
        this.controllerBuilder = draweeControllerBuilder;
        // Kept because the custom request paths in maybeUpdateView build controllers themselves.
        this.callerContext = callerContext;
    }

    /**
     * Shrinks, blurs and tints each decoded bitmap. Its cache key encodes the parameters, so
     * results for different settings are cached apart.
     */
    static class BlurPostprocessor extends BasePostprocessor {
        CacheKey cacheKey;
        int radius;
        int tintColor;
        double scale;

        public BlurPostprocessor(ExtendedReactImageView imageView, ReadableMap blurParams) {
            new WeakReference<>(imageView);
            tintColor = blurParams.getInt("tintColor");
            scale = blurParams.getDouble("scale");
            radius = blurParams.getInt("radius");
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            // The key is built once and then reused, since the parameters are fixed at
            // construction.
            if (cacheKey == null) {
                // Example with radius 20, scale 0.1: iterations 2, key "i2r20c" followed by the
                // tint value and "s0.1". A null Locale formats without localization.
                String key = String.format((Locale)null, "i%dr%dc%ds%s", (int)(radius * scale), radius, tintColor, Double.toString(scale));
                cacheKey = new SimpleCacheKey(key);
            }
            return cacheKey;
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            // The bitmap is made at the scaled size: a 1000x600 source with scale 0.1 becomes
            // 100x60, which makes the blur cheaper.
            CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap((int)(sourceBitmap.getWidth() * scale), (int)(sourceBitmap.getHeight() * scale));

            try {
                Bitmap bitmap = bitmapRef.get();
                Canvas canvas = new Canvas(bitmap);
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // A null source rect draws the whole source scaled into the smaller bitmap.
                canvas.drawBitmap(sourceBitmap, null, rect, null);
                // Iterations are radius * scale truncated, at least 1, e.g. 2 for the cinema preset.
                NativeBlurFilter.iterativeBoxBlur(bitmap, Math.max(1, (int)(radius * scale)), radius);
                // The tint is applied after the blur, so it covers the blurred pixels evenly.
                BitmapUtils.applyTint(bitmap, tintColor);
                // The caller receives its own reference, while finally closes this method's one,
                // so the bitmap lives only as long as the returned reference.
                return CloseableReference.cloneOrNull(bitmapRef);
            } finally {
                CloseableReference.closeSafely(bitmapRef);
            }
        }
    }

}
