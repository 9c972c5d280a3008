/*
 * Drawable that renders loading progress from its level, read as 0 to 10000. It shows a white
 * outline circle with a white filled pie inside it that grows clockwise from the top.
 * onLevelChange stores the level and requests a redraw, and draw paints the circle and then the
 * pie.
 */
package com.iqiyi.mall.common.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.iqiyi.mall.common.util.DeviceUtil;

public class FrescoLoadingDrawable extends Drawable {
    protected int mProgress;
    protected Paint mArchPaint;
    protected Paint mCirclePaint;
    protected int mCircleRadius;
    /**
     * Declared as a long, so the sweep in drawArch is computed in float after the cast rather than
     * by integer division.
     */
    protected long mMaxValue = 10_000;

    public FrescoLoadingDrawable() {
        initAttrs();
    }

    private void drawArch(Canvas canvas) {
        Rect bounds = getBounds();

        int x = bounds.centerX();
        int y = bounds.centerY();

        // The pie sits 3 dp inside the 19 dp outline circle.
        int radius = mCircleRadius - DeviceUtil.dip2px(3.0F);

        RectF oval = new RectF(x - radius, y - radius, x + radius, y + radius);
        // Start angle 270 is the top in Canvas angles. Example: level 2500 gives 2500 / 10000 *
        // 360 = 90 degrees, a quarter pie.
        canvas.drawArc(oval, 270, (float) mProgress / mMaxValue * 360, true, mArchPaint);
    }

    private void drawCircle(Canvas canvas) {
        // At level 0 the outline is skipped, and the pie is still drawn with zero sweep.
        if (mProgress == 0) {
            return;
        }

        Rect bounds = getBounds();

        int x = bounds.centerX();
        int y = bounds.centerY();

        canvas.drawCircle(x, y, mCircleRadius, mCirclePaint);
    }

    private void initAttrs() {
        mCircleRadius = DeviceUtil.dip2px(19.0F);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(DeviceUtil.dip2px(1.0F));

        mArchPaint = new Paint();
        mArchPaint.setAntiAlias(true);
        mArchPaint.setColor(Color.WHITE);
        mArchPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        drawCircle(canvas);
        drawArch(canvas);
    }

    @Override
    protected boolean onLevelChange(int level) {
        mProgress = level;

        // The level is stored even at the ends of the range, but at 0 or below and at 10000 or
        // above no invalidateSelf is requested here and false is returned.
        if (level <= 0 || level >= 10_000) {
            return false;
        }

        invalidateSelf();

        return true;
    }

    /**
     * Alpha and colour filter apply to both paints so the circle and the pie always match.
     */
    @Override
    public void setAlpha(int alpha) {
        mCirclePaint.setAlpha(alpha);
        mArchPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCirclePaint.setColorFilter(colorFilter);
        mArchPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
