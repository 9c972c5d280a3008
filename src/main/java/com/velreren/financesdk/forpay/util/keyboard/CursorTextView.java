package com.velreren.financesdk.forpay.util.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A password cell of the pay keyboard: while empty it draws an upright cursor in its middle, in
 * the cursor colour the theme sets.
 */
public class CursorTextView extends TextView {

    private final Paint cursorPaint = new Paint();

    public CursorTextView(Context context) {
        this(context, null);
    }

    public CursorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cursorPaint.setColor(Color.BLACK);
        cursorPaint.setStrokeWidth(2);
    }

    public void setCursorColor(int color) {
        cursorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (length() == 0) {
            float x = getWidth() / 2f;
            canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, cursorPaint);
        }
    }
}
