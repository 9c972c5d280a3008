package org.velreren.basecore.widget.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A ring drawn in the track color with a rotating arc in the loading color. While not running, the
 * arc's sweep follows setProgress (0..1).
 */
public class CircleLoadingDrawable extends Drawable implements Animatable {
    private static final float RUNNING_SWEEP = 270f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private ValueAnimator animator;
    private float rotation;
    private float progress = 1f;

    public CircleLoadingDrawable() {
        trackPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        setStrokeWidth(4);
        setColors(0, 0xFF23D41E);
    }

    public void setColors(int trackColor, int arcColor) {
        trackPaint.setColor(trackColor);
        arcPaint.setColor(arcColor);
        invalidateSelf();
    }

    public void setStrokeWidth(float width) {
        trackPaint.setStrokeWidth(width);
        arcPaint.setStrokeWidth(width);
        updateArcBounds(getBounds());
        invalidateSelf();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        updateArcBounds(bounds);
    }

    private void updateArcBounds(Rect bounds) {
        float inset = arcPaint.getStrokeWidth() / 2f;
        float size = Math.min(bounds.width(), bounds.height());
        float left = bounds.centerX() - size / 2f + inset;
        float top = bounds.centerY() - size / 2f + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
    }

    @Override
    public void draw(Canvas canvas) {
        if (arcBounds.isEmpty()) {
            return;
        }
        canvas.drawOval(arcBounds, trackPaint);
        float sweep = isRunning() ? RUNNING_SWEEP : 360f * progress;
        canvas.drawArc(arcBounds, rotation - 90f, sweep, false, arcPaint);
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        rotation = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
        trackPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        arcPaint.setColorFilter(colorFilter);
        trackPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
