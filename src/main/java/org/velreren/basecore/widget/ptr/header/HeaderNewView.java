/*
 * A pull-to-refresh header that shows a Lottie animation from the asset header_loading.json
 * instead of adding the superclass's own views, since initView does not call super.initView. While
 * pulling, onStatusChanged scales the animation from 0 up to 0.5 at offsetToRefresh and moves it
 * with the pull, holding it still for the first 15dp past that point. onBeginRefresh plays the
 * animation on repeat. onReset hides it, cancels it and restores the full progress range. A weakly
 * held update listener cancels the animation while the view is not visible, and rewinds progress
 * to 0.274 whenever the animated value passes 0.5144.
 */
package org.velreren.basecore.widget.ptr.header;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.LottieValueCallback;
import com.velreren.baselib.utils.display.DensityUtils;

import java.lang.ref.WeakReference;

import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PositionIndicator;

/**
 * 优化下拉刷新的视图
 */
public class HeaderNewView extends HeaderView {
    protected LottieAnimationView animationView;
    /**
     * The length of the hold zone just past offsetToRefresh, and the amount the animation is then
     * raised.
     */
    private int bottomMargin = DensityUtils.dpToPx(15.0f);
    public HeaderNewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initView(Context context) {
        animationView = new LottieAnimationView(getContext());

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The starting scale equals the cap applied in onStatusChanged.
        animationView.setScale(0.5f);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(animationView, lp);

        // The listener holds the view only weakly, so it does not keep the view alive.
        animationView.addAnimatorUpdateListener(new WeakAnimationUpdater(animationView));

        animationView.setAnimation("header_loading.json");

        animationView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReset() {
        animationView.setVisibility(View.INVISIBLE);
        animationView.cancelAnimation();
        // Restores the whole 0 to 1 progress range for the next pull.
        animationView.setMinAndMaxProgress(0f, 1f);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        animationView.setVisibility(View.VISIBLE);
        animationView.setProgress(0f);
    }

    @Override
    public void setAnimColor(final int color) {
        // The "**" key path matches every layer, so the whole animation is tinted with the colour
        // in SRC_ATOP mode.
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        });
    }

    public HeaderNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // offsetToRefresh becomes 60dp in pixels. onStatusChanged divides by it, so it must stay
        // above zero.
        offsetToRefresh = DensityUtils.dpToPx(context, 60.0f);
    }

    @Override
    public void bindLayout(PtrAbstractLayout ptrLayout, PositionIndicator positionIndicator) {
        super.bindLayout(ptrLayout, positionIndicator);
    }

    @Override
    public void onBeginRefresh() {
        super.onBeginRefresh();
        animationView.playAnimation();
        // The animation repeats until onReset.
        animationView.setRepeatCount(ValueAnimator.INFINITE);
    }

    @Override
    public void onStatusChanged(boolean isUnderTouch, PtrAbstractLayout.PtrStatus status) {
        int pos = indicator.getCurrentPos();
        // Scale grows linearly up to 0.5 at offsetToRefresh. At 3x density (180px), pos 90 gives
        // 0.25 and pos 360 is capped at 0.5.
        float curScale = pos * 0.5f / offsetToRefresh;
        curScale = Math.min(curScale, 0.5f);
        animationView.setScale(curScale);
        // The distance past the refresh threshold. Below the threshold the bottom edge follows the
        // pull, and within bottomMargin the last translation is kept.
        int porint_bottom = pos - offsetToRefresh;
        if (porint_bottom < 0) {
            animationView.setTranslationY(pos - animationView.getHeight());
        } else if (porint_bottom >= 0 && porint_bottom < bottomMargin) {
            // 此区间保持当前位置不变
        } else {
            // Subtracting bottomMargin makes the motion resume without a jump. At pos =
            // offsetToRefresh + bottomMargin this gives offsetToRefresh - height, the same
            // position the animation held on entering the zone.
            animationView.setTranslationY(pos - animationView.getHeight() - bottomMargin);
        }

        invalidate();
    }

    // 动画更新监听器
    private static class WeakAnimationUpdater implements ValueAnimator.AnimatorUpdateListener
    {
        private WeakReference<LottieAnimationView> viewRef;

        public WeakAnimationUpdater(LottieAnimationView view)
        {
            viewRef =new WeakReference<LottieAnimationView>(view);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation)
        {
            LottieAnimationView view = viewRef.get();
            if(view == null) {
                return;
            }
            // Cancels a running animation whose view is not visible.
            if(view !=null && view.getVisibility() != View.VISIBLE && view.isAnimating()) {
                view.cancelAnimation();
            }
            //停止操作，重新进入动画停留在过渡动画阶段
            if(animation != null && animation.getAnimatedValue() != null && (((Float)animation.getAnimatedValue()).floatValue()) > 0.5144f) {
                view.setProgress(0.274f);
            }
        }
    }
}
