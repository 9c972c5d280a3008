/*
 * Pull-to-refresh header that scales a Lottie animation as content is pulled, loops part of it
 * while refreshing, and hides it on reset or completion. Binding passes the refresh threshold and
 * the resistance to the shared position indicator. While the header is pulled, onDraw paints an
 * optional colour band clipped to the pulled height. Each position change is forwarded to an
 * optional listener. The view never creates animView itself, so every animation step is skipped
 * while that field is null.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.basecore.widget.ptr.header.callback.HeaderPositionListener;
import org.velreren.basecore.widget.ptr.internal.PositionIndicator;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;

public class HeaderOutLoading extends SimplePtrUICallbackView {

    protected LottieAnimationView animView;
    /**
     * Pull distance in pixels, 52dp by default, that arms a refresh and sets the full animation
     * scale. It reaches the indicator only inside bindLayout, so setOffsetToRefresh after binding
     * changes the scale but not the indicator's threshold.
     */
    protected int offsetToRefresh;
    /**
     * Zero or less keeps the indicator's own resistance. After bindLayout it holds the indicator's
     * actual value, which is what pullCallback receives.
     */
    protected float maxPullOffset;
    /**
     * Color.WHITE acts as "no band": drawLocalBackground paints nothing while the colour is white.
     */
    protected int localBackgroundColor = Color.WHITE;

    private HeaderPositionListener pullCallback;

    public HeaderOutLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderOutLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        offsetToRefresh = DensityUtils.dpToPx(context, 52);
        initView(context);
    }

    /**
     * Hides and stops the animation but leaves its progress range alone; onReset is what widens it
     * back to the full 0 to 1 range.
     */
    private void resetAnimation() {
        if (animView == null)
            return;
        animView.setVisibility(View.INVISIBLE);
        animView.cancelAnimation();
    }

    protected void initView(Context context) {
        // ViewGroups skip onDraw by default; clearing this flag is what lets the background band
        // be painted.
        setWillNotDraw(false);
    }

    @Override
    public void onReset() {
        super.onReset();
        resetAnimation();
        if (animView != null)
            animView.setMinAndMaxProgress(0, 1F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints only while pulled down, and the clip confines the band to the exposed strip; at a
        // position of 80px only the top 80px are filled.
        if (indicator != null && indicator.getCurrentPos() > 0) {
            canvas.save();
            int localHeight = indicator.getCurrentPos();
            if (localHeight < 0)
                localHeight = 0;
            canvas.clipRect(0, 0, canvas.getWidth(), localHeight);
            drawLocalBackground(canvas, localHeight);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    private void drawLocalBackground(Canvas canvas, int localHeight) {
        if (localBackgroundColor != Color.WHITE) {
            ColorDrawable colorDrawable = new ColorDrawable(localBackgroundColor);
            colorDrawable.setBounds(0, 0, canvas.getWidth(), localHeight);
            colorDrawable.draw(canvas);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resetAnimation();
    }

    @Override
    public void bindLayout(PtrAbstractLayout biz, PositionIndicator indicator) {
        super.bindLayout(biz, indicator);
        // Must follow super.bindLayout, since this.indicator is read here.
        this.indicator.setPullRefreshHeight(offsetToRefresh);
        // A positive maxPullOffset overrides the indicator's resistance; the read-back below keeps
        // the field equal to the indicator's value in both cases.
        if (maxPullOffset > 0) {
            this.indicator.setResistance(maxPullOffset);
        }
        maxPullOffset = this.indicator.getResistance();
    }


    public void setOffsetToRefresh(int offsetToRefresh) {
        this.offsetToRefresh = offsetToRefresh;
    }

    @Override
    public void onBeginRefresh() {
        super.onBeginRefresh();
        if (animView == null)
            return;
        animView.playAnimation();
        // A repeat count of -1 loops without end, and the progress range limits the loop to the
        // 0.274 to 0.5144 segment until onReset restores 0 to 1.
        animView.setRepeatCount(-1);
        animView.setMinAndMaxProgress(0.274f, 0.5144f);
    }

    @Override
    public void onCompleteMessage(String message) {
        super.onCompleteMessage(message);
        resetAnimation();
    }

    @Override
    public void onComplete(String message, int delayMills) {
        super.onComplete(message, delayMills);
        resetAnimation();
    }

    @Override
    public void onStatusChanged(boolean alreadyBeginRefresh, PtrAbstractLayout.PtrStatus currentStatus) {
        int currentPos = indicator.getCurrentPos();
        // The scale grows linearly and caps at 0.5 when the threshold is reached. With
        // offsetToRefresh of 156px, position 78 gives 0.25, and 156 or more gives 0.5.
        float progress = Math.min(currentPos * 0.5f / offsetToRefresh, 0.5f);
        if (animView != null)
            animView.setScale(progress);
        if (pullCallback != null) {
            pullCallback.onPositionChanged(currentPos, maxPullOffset, alreadyBeginRefresh, currentStatus);
        }
        invalidate();
    }

    public void setTopMargin(int marginTop) {
    }

    /**
     * The "**" key path matches every layer, and SRC_ATOP recolours all drawn content to the given
     * colour while keeping its alpha.
     */
    public void setAnimColor(int color){
        if(animView == null)
            return;

        animView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> variable) {
                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );
    }

    public void setLocalBackgroundColor(int localBackgroundColor) {
        this.localBackgroundColor = localBackgroundColor;
    }

    /**
     * Has effect only if called before bindLayout, which is where the value is pushed to the
     * indicator.
     */
    public void setMaxPullOffset(int maxPullOffset) {
        this.maxPullOffset = maxPullOffset;
    }

    public void setPullCallback(HeaderPositionListener pullCallback) {
        this.pullCallback = pullCallback;
    }
}
