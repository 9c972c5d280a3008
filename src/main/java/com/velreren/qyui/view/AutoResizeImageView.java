/*
 * Resizes a Fresco-backed image view to match the loaded image's aspect ratio. ImageSizeListener
 * receives onFinalImageSet and calls adjustSizeToImage, which derives one layout dimension from
 * the other according to showDeed. showDeed starts from the XML attribute and is recomputed by
 * computeResizeMode on each call to this class's setLayoutParams. setImageURI keeps the internal
 * listener attached and makes any caller listener its delegate.
 */
package com.velreren.qyui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.velreren.qyui.util.Logger;
import com.velreren.qyui.view.autoresizeimageview.R;

import java.lang.ref.WeakReference;

public class AutoResizeImageView extends QyUiImageView {

    private static final String TAG = "AutoResizeImageView";
    /**
     * Resize mode: 0 automatic, 1 height-based, 2 width-based, -1 fixed; adjustSizeToImage changes
     * nothing for -1.
     */
    private int showDeed = 0;
    /**
     * Weak self-reference; adjustSizeToImage does nothing once it is cleared.
     */
    final WeakReference<ImageView> viewRef;

    public AutoResizeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        viewRef = new WeakReference<>(AutoResizeImageView.this);
    }

    public AutoResizeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 读取配置属性
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Check if there are any custom attributes.
        if (attrs != null) {
            TypedArray a = (context.obtainStyledAttributes(
                    attrs, R.styleable.AutoResizeImageView));
            if (a != null) {
                // Read property showDeed.
                int val = a.getInt(R.styleable.AutoResizeImageView_showDeed, 0);
                // Only the height-based (1) and width-based (2) modes are applied.
                switch (val) {
                    case 1:
                        this.setShowDeed(1);
                        break;
                    case 2:
                        this.setShowDeed(2);
                        break;
                }

                // Cleanup.
                a.recycle();
            }
        }
    }

    public AutoResizeImageView(Context context) {
        this(context, null);
    }

    /**
     * Also stores the listener in the inherited controllerListener field that the setImageURI
     * overloads attach delegates to.
     */
    @Override
    DelegatingControllerListener createControllerListener() {
        return controllerListener = new ImageSizeListener(this);
    }

    /**
     * Only the first branch whose layout condition and mode both match runs.
     */
    protected void adjustSizeToImage(ImageInfo imageInfo, WeakReference<ImageView> imgRef) {
        ImageView imgView = imgRef.get();

        if (imgView != null && imageInfo != null) {
            ViewGroup.LayoutParams lp = (getLayoutParams());
            /* 根据高度自适应宽度显示 */
            if (lp.height > 0 && (showDeed == 1 || showDeed == 0)) {
                // A zero image height would make the ratio infinite or NaN, so the view is left as
                // is.
                if (Float.compare(imageInfo.getHeight(), 0) == 0) {
                    return;
                }
                //以高度为基准
                float h = lp.height;
                //原始图片宽高比
                float imageRatio = imageInfo.getWidth() * 1.0f / imageInfo.getHeight();
                //当前容器宽高比
                float viewRatio = lp.height != 0 ? lp.width * 1.0f / lp.height : 0;
                Logger.log(TAG, viewRatio, "  v: ", imageRatio);
                // A ratio gap of 0.1 or less is tolerated, which avoids re-layout for near
                // matches. For example, height 300 with a 400x200 image gives imageRatio 2.0, so the width
                // becomes 600.
                if (Math.abs(imageRatio - viewRatio) > 0.1f) {
                    // Adding 0.5 before the cast rounds to the nearest pixel.
                    lp.width = (int) (h * imageRatio + 0.5);
                    // Going through super skips this class's setLayoutParams; otherwise showDeed
                    // would be recomputed, and with both sides now positive computeResizeMode
                    // would return -1, stopping later resizes.
                    super.setLayoutParams(lp);
                }
            }
            /* 根据宽度自适应高度显示 */
            else if (lp.width > 0 && (showDeed == 2 || showDeed == 0)) {
                if (Float.compare(imageInfo.getWidth(), 0) == 0) {
                    return;
                }
                //以宽度为基准
                float w = lp.width;
                //原始图片高宽比
                float imageRatio = imageInfo.getHeight() * 1.0f / imageInfo.getWidth();
                //当前容器高宽比
                float viewRatio = lp.width != 0 ? lp.height * 1.0f / lp.width : 0;
                Logger.log(TAG, viewRatio, "  v: ", imageRatio);
                // For example, width 300 and WRAP_CONTENT height with a 400x200 image give
                // imageRatio 0.5 and viewRatio -2/300, so the gap exceeds 0.1 and the height
                // becomes 150.
                if (Math.abs(imageRatio - viewRatio) > 0.1) {
                    lp.height = (int) (w * imageRatio + 0.5);
                    super.setLayoutParams(lp);
                }
            } else if (showDeed == 0) {
                // Copies the image's pixel size only if both sides differ; WRAP_CONTENT on both
                // with a 400x200 image gives 400x200.
                if (imageInfo.getWidth() != lp.width && imageInfo.getHeight() != lp.height) {
                    lp.width = imageInfo.getWidth();
                    lp.height = imageInfo.getHeight();
                    Logger.log(TAG, lp.width, " width:height ", lp.height);
                    super.setLayoutParams(lp);
                }
            }
        }
    }


    /**
     * Tied to one view: after the base class handles the final image it resizes that view.
     */
    class ImageSizeListener extends DelegatingControllerListener {
        final AutoResizeImageView owner;

        ImageSizeListener(AutoResizeImageView view) {
            super();
            owner = view;
        }

        @Override
        public void onFinalImageSet(
                String id,
                ImageInfo imageInfo,
                Animatable animatable) {
            super.onFinalImageSet(id, imageInfo, animatable);
            owner.adjustSizeToImage(imageInfo, owner.viewRef);
        }
    }


    @Override
    public Drawable getDrawable() {
        return super.getDrawable();
    }


    public int getShowDeed() {
        return showDeed;
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageURI(String uri) {
        super.setImageURI(uri);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Passing the internal listener makes the next overload skip setDelegate.
        setImageURI(uri, callerContext, controllerListener);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext, ControllerListener<ImageInfo> controllerListener) {
        // A caller's own listener becomes the internal listener's delegate instead of replacing
        // it, so resizing still runs.
        if (this.controllerListener != controllerListener) {
            this.controllerListener.setDelegate(controllerListener);
        }
        super.setImageURI(uri, callerContext, this.controllerListener);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Recomputing here means explicit params override the mode from XML or setShowDeed.
        showDeed = computeResizeMode(this, params.width, params.height);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
    }

    /**
     * A positive height with WRAP_CONTENT width gives 1, a positive width with WRAP_CONTENT height
     * gives 2, two positive sizes give -1, and anything else, such as MATCH_PARENT or two
     * WRAP_CONTENT sides, gives 0; the view argument is not read.
     */
    public static int computeResizeMode(AutoResizeImageView view, int width, int height) {
        int showDeed;
        if (height > 0 && width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            showDeed = 1;
        } else if (width > 0 && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            showDeed = 2;
        } else if (height > 0 && width > 0) {
            showDeed = -1;
        } else {
            showDeed = 0;
        }
        return showDeed;
    }

    /**
     * Invalidates only on a real change; the mode takes effect at the next adjustSizeToImage.
     */
    public void setShowDeed(int showDeed) {
        if (this.showDeed != showDeed) {

            this.showDeed = showDeed;
            this.invalidate();
        }
    }

}
