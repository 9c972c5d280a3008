/*
 * Extends the Fresco drawee view so that each image request decodes at a size taken from the
 * layout params, or from the max width and height capped at the screen size. Setting a URI builds
 * a new controller. Its listener starts an animated result, keeps a weak reference to it and
 * registers this view as a lifecycle observer of a LifecycleOwner context, so the animation runs
 * only while the host is resumed. Attach and detach add and remove that observer, and pressing the
 * view swaps its alpha for a press alpha. A delegating listener records the final ImageInfo and
 * forwards each callback to an optional delegate.
 */
package com.velreren.qyui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleEventObserver;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.controller.ForwardingControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.velreren.qyui.context.AppConfig2;

import java.lang.ref.WeakReference;

import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.basecore.imageloader.ListenerHolder;

public class QyUiImageView extends SimpleDraweeView implements LifecycleEventObserver {

    /**
     * State set matched against the drawable state to detect a press.
     */
    int[] pressedState = new int[]{android.R.attr.state_pressed};
    private String imageUriString;
    /**
     * True while the last final image was animated; onAttachedToWindow uses it to decide whether
     * to register again as a lifecycle observer.
     */
    private boolean animationActive;
    /**
     * Weak references do not keep image info or animatables alive, so get can return null once
     * they are collected.
     */
    private WeakReference<ImageInfo> imageInfoRef;
    protected DelegatingControllerListener controllerListener;
    /**
     * Both alphas start at 1, so pressing has no visible effect until setPressAlpha is called.
     */
    private float normalAlpha = 1f;
    private float pressAlpha = 1f;
    private WeakReference<Animatable> animatableRef;
    /**
     * Zero until setMaxWidth or setMaxHeight is called, and used only when the layout params give
     * no positive size.
     */
    private int maxWidthPx;
    private int maxHeightPx;
    private DisplayMetrics displayMetrics;

    public QyUiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QyUiImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        // init runs inside the super call, before the drawee is built; setup then creates the
        // default listener.
        super(init(context, attrs), attrs, defStyleAttr);
        setup();
    }

    @TargetApi(21)
    public QyUiImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(init(context, attrs), attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        // Called from the constructors after super; the metrics are cached for getResizeOption.
        controllerListener = createControllerListener();

        if (displayMetrics == null) {
            displayMetrics = getContext().getResources().getDisplayMetrics();
        }
    }

    DelegatingControllerListener createControllerListener() {
        return new DelegatingControllerListener();
    }

    public void reset() {
        // Clears only the recorded URI string and the animation flag; the controller, the
        // animatable reference and any registered observer stay as they are.
        imageUriString = null;
        animationActive = false;
    }

    // Decode size from the LayoutParams, otherwise from the max width/height limited by the screen
    private ResizeOptions getResizeOption() {
        // A positive layout width or height is used as is, while WRAP_CONTENT, MATCH_PARENT and 0
        // fall back to the matching max size capped at the screen. For example, MATCH_PARENT
        // width, a max width of 4000 and a 1080-pixel screen give 1080, while a fixed 300-pixel
        // width gives 300 whatever the screen size.
        final ViewGroup.LayoutParams lp = getLayoutParams();
        DisplayMetrics dm = displayMetrics;
        // Cached metrics that report a zero dimension are reloaded from the resources before use.
        if (dm.widthPixels == 0 || dm.heightPixels == 0) {
            displayMetrics = getResources().getDisplayMetrics();
        }
        int resizeWidth;
        // The assignment inside the condition reads the layout size only when params exist.
        if (lp == null || (resizeWidth = lp.width) <= 0) {
            resizeWidth = maxWidthPx;
            if (resizeWidth > displayMetrics.widthPixels) {
                resizeWidth = displayMetrics.widthPixels;
            }
        }
        int resizeHeight;
        if (lp == null || (resizeHeight = lp.height) <= 0) {
            resizeHeight = maxHeightPx;
            if (resizeHeight > displayMetrics.heightPixels) {
                resizeHeight = displayMetrics.heightPixels;
            }
        }

        return new ResizeOptions(resizeWidth, resizeHeight);
    }

    public ImageInfo getImageInfo() {
        if (this.imageInfoRef != null) {
            return this.imageInfoRef.get();
        }
        return null;
    }

    // Convert ImageView ScaleType to Fresco ScaleType
    private ScalingUtils.ScaleType transformScaleType(ScaleType type) {
        // Null, and any type not listed such as MATRIX, map to CENTER_CROP.
        ScalingUtils.ScaleType result = ScalingUtils.ScaleType.CENTER_CROP;
        if (type == null) {
            return result;
        }
        switch (type) {
            case CENTER:
                result = ScalingUtils.ScaleType.CENTER;
                break;
            case CENTER_CROP:
                result = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                result = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case FIT_CENTER:
                result = ScalingUtils.ScaleType.FIT_CENTER;
                break;
            case FIT_END:
                result = ScalingUtils.ScaleType.FIT_END;
                break;
            case FIT_START:
                result = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_XY:
                result = ScalingUtils.ScaleType.FIT_XY;
                break;
        }
        return result;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final int[] state = getDrawableState();
        // On press the current alpha is saved before the press alpha is applied, and on release
        // the saved value is restored.
        boolean enablePress = StateSet.stateSetMatches(pressedState,
                state);
        if (enablePress) {
            normalAlpha = getAlpha();
            setAlpha(pressAlpha);
        } else {
            setAlpha(normalAlpha);
        }
    }

    public String getImageUriString() {
        return imageUriString;
    }

    public float getPressAlpha() {
        return pressAlpha;
    }

    /**
     * Runs in the constructors' super call, before the drawee initializes, so it must not touch
     * instance state; it hands the context on.
     */
    private static Context init(Context context, AttributeSet attrs) {
        // Calls the shared listener and image loader before each view is built, then hands back
        // the same context.
        ListenerHolder.getListener().onEvent();
        ImageLoaderManager.initWithContext(context);
        return context;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // ON_RESUME starts the held animation and every other event stops it. That includes pause,
        // stop and the catch-up ON_CREATE and ON_START events a lifecycle sends to a newly added
        // observer.
        if (animatableRef != null) {
            Animatable gifdraw = animatableRef.get();
            if (gifdraw != null) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    gifdraw.start();
                } else {
                    gifdraw.stop();
                }
            }
        }
        // On destroy the view unregisters itself, so the lifecycle no longer holds a reference to
        // it.
        if (event == Lifecycle.Event.ON_DESTROY) {   // 组件将要销毁时
            owner.getLifecycle().removeObserver(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again after a detach only if the last image was animated; adding an observer
        // that is already present has no effect.
        if (animationActive && getContext() instanceof LifecycleOwner) {
            ((LifecycleOwner) getContext()).getLifecycle().addObserver(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on every detach; onAttachedToWindow or the next animated final image
        // registers it again.
        if (getContext() instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) getContext()).getLifecycle();
            if (lifecycle != null) {
                lifecycle.removeObserver(QyUiImageView.this);
            }
        }
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // The two-argument form routes through the delegating listener, so loads started this way
        // update getImageInfo.
        this.setImageURI(uri, callerContext, this.controllerListener);
    }

    public void setImageURI(Uri uri, Object callerContext,
                            ControllerListener<ImageInfo> innerListener) {
        setImageURI(uri, callerContext, innerListener, false);
    }

    @Override
    public void setImageURI(String url) {
        // Only this String form records imageUriString; the Uri forms leave it unchanged.
        super.setImageURI(url);
        imageUriString = url;
    }

    public void setImageURI(Uri uri, Object callerContext,
                            ControllerListener<ImageInfo> innerListener, boolean progressiveRendering) {
        // Cleared before each load, so a flag from an earlier animated image does not stay set
        // while the new one loads.
        this.animationActive = false;
        ForwardingControllerListener<ImageInfo>
                wrappedListener = new ForwardingControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, final ImageInfo imageInfo,
                                        Animatable animatable) {
                // An animatable result marks the view active, starts at once and registers for
                // lifecycle events, so a later pause or resume stops or restarts it.
                if (animatable != null) {
                    AppConfig2.getInstance().record("fluency", "qyui-image-anim", true);
                    QyUiImageView.this.animationActive = true;
                    animatable.start();

                    // 保存动画组件, 等页面生命周期可用时, 会使用
                    animatableRef = new WeakReference<Animatable>(animatable);
                    if (QyUiImageView.this.getContext() instanceof LifecycleOwner) {
                        ((LifecycleOwner) QyUiImageView.this.getContext()).getLifecycle().addObserver(QyUiImageView.this);
                    }
                } else {
                    // A still image clears the flag, and if an animatable was held, drops it and
                    // unregisters from the lifecycle.
                    QyUiImageView.this.animationActive = false;
                    if (animatableRef != null) {
                        animatableRef = null;
                        // 清除动画组件, 等页面生命周期销毁时, 不需要同步
                        if (QyUiImageView.this.getContext() instanceof LifecycleOwner) {
                            ((LifecycleOwner) QyUiImageView.this.getContext()).getLifecycle().removeObserver(QyUiImageView.this);
                        }
                    }
                }
                // Forwards to the listeners added with addListener, including innerListener, after
                // the local bookkeeping above.
                super.onFinalImageSet(id, imageInfo, animatable);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
            }


        };
        // With a null inner listener, only the local bookkeeping runs.
        if (innerListener != null) {
            wrappedListener.addListener(innerListener);
        }

        // A null uri leaves the request null, so the new controller has no image to load.
        ImageRequest request = null;
        if (uri != null) {
            // The decode options ask for a preview frame, and the resize options limit the decoded
            // size to getResizeOption's result.
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(getResizeOption())
                    .setProgressiveRenderingEnabled(progressiveRendering)
                    .setImageDecodeOptions(
                            ImageDecodeOptions.newBuilder().setDecodePreviewFrame(true).build());
            request = requestBuilder.build();
        }
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setCallerContext(callerContext)
                .setControllerListener(wrappedListener);
        // The old controller is passed in so the builder can reuse it; animations are also set to
        // auto-play, alongside the explicit start in onFinalImageSet.
        setController(builder
                .setAutoPlayAnimations(true)
                .setOldController(getController())
                .build());
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        // Kept for getResizeOption, which caps it at the screen height; setMaxWidth likewise keeps
        // its value for the width.
        this.maxHeightPx = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidthPx = maxWidth;
    }

    public void setPressAlpha(float alpha) {
        this.pressAlpha = alpha;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // The Fresco scale type is changed only when a hierarchy is present; otherwise only the
        // ImageView setting changes.
        if (hasHierarchy() && getHierarchy() != null) {
            getHierarchy().setActualImageScaleType(transformScaleType(scaleType));
        }
    }

    /**
     * Created once per view in setup and used by the two-argument setImageURI. Each callback is
     * forwarded to the delegate when one is set.
     */
    protected class DelegatingControllerListener
            implements ControllerListener<ImageInfo> {

        private ControllerListener delegate;
        DelegatingControllerListener() {
        }

        /**
         * Null is allowed and turns each callback into a no-op, apart from the ImageInfo
         * recording.
         */
        public void setDelegate(ControllerListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            if (delegate != null) {
                delegate.onFailure(id, throwable);
            }
        }

        @Override
        public void onIntermediateImageFailed(String id,
                                              Throwable throwable) {
            if (delegate != null) {
                delegate.onIntermediateImageFailed(id, throwable);
            }
        }

        @Override
        public void onRelease(String id) {
            if (delegate != null) {
                delegate.onRelease(id);
            }
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            if (delegate != null) {
                delegate.onSubmit(id, callerContext);
            }
        }

        @Override
        public void onFinalImageSet(String id,
                                    final ImageInfo imageInfo,
                                    Animatable animatable) {
            // Recorded even with no delegate, so getImageInfo works without one.
            imageInfoRef = new WeakReference<>(imageInfo);
            if (delegate != null) {
                delegate.onFinalImageSet(id, imageInfo, animatable);
            }
        }

        @Override
        public void onIntermediateImageSet(
                String id, ImageInfo imageInfo) {
            if (delegate != null) {
                delegate.onIntermediateImageSet(id, imageInfo);
            }
        }
    }
}
