package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.velreren.basecore.widget.loading.CircleLoadingDrawable;

/**
 * Pull-to-refresh loading circle. While the header is pulled, the arc grows with the visible height
 * up to the header threshold; startAnimation spins it.
 */
public class CircleLoadingView extends View {
    private final CircleLoadingDrawable drawable = new CircleLoadingDrawable();
    private int paddingVertical;
    private int headerThresh;
    private int visibleHeight;

    public CircleLoadingView(Context context) {
        this(context, null);
    }

    public CircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawable.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        drawable.setCallback(this);
    }

    public void setLoadingColor(int color) {
        drawable.setColors(0, color);
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
        requestLayout();
    }

    public void setHeaderThresh(int headerThresh) {
        this.headerThresh = headerThresh;
    }

    public void setVisibleHeight(int visibleHeight) {
        this.visibleHeight = visibleHeight;
        if (!drawable.isRunning()) {
            drawable.setProgress(headerThresh > 0 ? (float) visibleHeight / headerThresh : 0f);
        }
    }

    /**
     * Back to the start: hidden arc, no spinning.
     */
    public void resetState() {
        drawable.stop();
        setVisibleHeight(0);
    }

    public void startAnimation() {
        drawable.start();
    }

    public void stopAnimation() {
        drawable.stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size + 2 * paddingVertical, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        drawable.setBounds(0, paddingVertical, w, h - paddingVertical);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(android.graphics.drawable.Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        drawable.stop();
        super.onDetachedFromWindow();
    }
}
