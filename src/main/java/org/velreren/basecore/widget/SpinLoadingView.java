/*
 * Lottie animation view set up as a spinning loader: when the layout names no animation file it
 * loads spin_loading.json, and it keeps its own copy of the autoPlay attribute. Playback follows
 * attachment and visibility. It starts on attach or on becoming visible only while autoPlay is
 * set, and stops on detach or on any other visibility. A frame listener also cancels a running
 * animation whenever a frame arrives while the view is not VISIBLE, and setLoadingColor tints
 * every element with one color.
 */
package org.velreren.basecore.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;

import org.velreren.basecore.widget.loadingview.R;

/**
 * 默认loading view，只需传入加载色，即可使用
 * 设置setAutoPlay，即可自动播放
 */
public class SpinLoadingView extends LottieAnimationView{
    /**
     * Read from lottie_autoPlay or set by setAutoPlay; onAttachedToWindow and onVisibilityChanged
     * start playback only while it is true.
     */
    private boolean autoPlay=false;
    public SpinLoadingView(Context context) {
        super(context);
        initAttributes(null, 0, 0);
    }

    public SpinLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0, 0);
    }

    public SpinLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle, 0);
    }

    protected void initAttributes(AttributeSet attrs, int defStyleAttr,
                                  int defStyleRes) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.LottieAnimationView, defStyleAttr, defStyleRes);

        if(null!=ta) {
            autoPlay = ta.getBoolean(R.styleable.LottieAnimationView_lottie_autoPlay, false);
            // A layout that names its own file keeps it; otherwise the bundled spinner asset is
            // used.
            if(!ta.hasValue(R.styleable.LottieAnimationView_lottie_fileName)){
                setAnimation("spin_loading.json");
            }
            ta.recycle();
        }

        addAnimatorUpdateListener(new WeakAnimatorListener(this));
    }

    private static class WeakAnimatorListener implements ValueAnimator.AnimatorUpdateListener{
        /**
         * Held weakly; once the view has been collected, frame updates are ignored.
         */
        private WeakReference<LottieAnimationView> animationView;

        public WeakAnimatorListener(LottieAnimationView view) {
            this.animationView = new WeakReference<>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            LottieAnimationView thiz = animationView.get();
            if (thiz == null) {
                return;
            }

            // Covers frames that arrive after the view was hidden, stopping the animation on the
            // next frame.
            if (thiz.getVisibility() != VISIBLE && thiz.isAnimating()) {
                thiz.cancelAnimation();
            }
        }
    }

    public void stopAnimation(){
        cancelAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(autoPlay && getVisibility()==VISIBLE){
            playAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        // Applies the new flag right away: turning it on while visible starts playback, while
        // turning it off leaves a running animation alone.
        onVisibilityChanged(getVisibility());
    }

    public void setLoadingColor(final int color){
        // The ** key path matches every element of the composition, and SRC_ATOP paints the color
        // over each pixel while keeping that pixel's alpha, so the spinner keeps its shape in the
        // new color.
        addValueCallback(new com.airbnb.lottie.model.KeyPath("**"), com.airbnb.lottie.LottieProperty.COLOR_FILTER,
                new com.airbnb.lottie.value.SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(com.airbnb.lottie.value.LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                });
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding always stops the animation, even without autoPlay; showing restarts it only with
        // autoPlay.
        if(visibility==VISIBLE)
            onVisibilityChanged(visibility);
        else
            stopAnimation();
    }

    private void onVisibilityChanged(int visibility) {
        if(autoPlay) {
            if (visibility == VISIBLE) {
                playAnimation();
            } else {
                stopAnimation();
            }
        }
    }
}
