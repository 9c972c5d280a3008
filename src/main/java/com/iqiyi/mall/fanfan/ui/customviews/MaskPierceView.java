/*
 * Draws a dark, see-through layer over the whole view with a circle cut out of it, plus an
 * optional white outline around the circle. Callers place the hole with setPiercePosition, which
 * redraws. Until then the radius is 0 and the whole view is masked.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dim mask over the picture with a round hole at the place the user is to line up (the
 * super-topic level badge or the avatar); the hole can be outlined.
 */
public class MaskPierceView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int pierceX;
    private int pierceY;
    private int radius;
    private boolean showRing;

    public MaskPierceView(Context context) {
        this(context, null);
    }

    public MaskPierceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black with alpha 0x99, that is 153 of 255, about 60% opaque.
        maskPaint.setColor(0x99000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        // 3dp in pixels, for example 9 px on a screen with density 3.0.
        ringPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
    }

    public void setPiercePosition(int x, int y, int radius, boolean showRing) {
        this.pierceX = x;
        this.pierceY = y;
        this.radius = radius;
        this.showRing = showRing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With even-odd filling the circle, which lies inside the rectangle, is covered twice and
        // so is left unfilled; that makes the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // A radius of 0 or less skips the circle and gives a solid mask; the outline below is
        // skipped too.
        if (radius > 0) {
            path.addCircle(pierceX, pierceY, radius, Path.Direction.CW);
        }
        canvas.drawPath(path, maskPaint);
        if (showRing && radius > 0) {
            canvas.drawCircle(pierceX, pierceY, radius, ringPaint);
        }
    }
}
