/*
 * Draws the view's background, then a grey rectangle that fills leftward from the right edge in
 * proportion to fillPercent. It leaves a two-pixel inset on the right, top and bottom, and keeps
 * the left 3/25 of the width clear.
 */
package org.teldetix.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BatteryLevelView extends ImageView {
    private Paint paint;
    private RectF bounds;
    private float fillPercent = 0.0f;

    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint = new Paint();
        bounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getBackground().draw(canvas);
        int width = this.getWidth();
        float headerWidth = width * 3 / 25f; // 头宽度
        RectF rectF = bounds;
        // At 1 the fill reaches headerWidth; at 0, left equals right and nothing shows. For
        // example, width 100 gives headerWidth 12, and fillPercent 0.5 gives left 12 + 86 × 0.5 =
        // 55 with right 98.
        rectF.left = headerWidth + (width - 2 - headerWidth) * (1 - fillPercent);
        rectF.right = width - 2;
        rectF.top = 2;
        rectF.bottom = this.getHeight() - 2;
        paint.setAlpha(0xFE);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFB0B0B0);
        canvas.drawRect(bounds, paint);
    }

    /**
     * Only stores the value, which the next onDraw reads.
     */
    public void setFillPercent(float fillPercent) {
        this.fillPercent = fillPercent;
    }

}
