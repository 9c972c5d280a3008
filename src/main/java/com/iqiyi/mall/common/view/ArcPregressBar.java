/*
 * Draws a circular progress indicator as a filled pie covering the part not yet reached.
 * Attributes from the SimpleRoundProgress styleable set colour, width and max. setProgress clamps
 * the value to max and redraws at most about once every 16 ms, and onDraw turns progress and max
 * into an angle range.
 */
package com.iqiyi.mall.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.mall.common.R;

public class ArcPregressBar extends View {

    private Paint paint = new Paint();
    private int roundColor;// 圆环的颜色
    private int progressColor;// 圆环进度的颜色
    private float roundWidth;// 圆环的宽度
    private float progressWidth;// 圆环进度的宽度
    private int max;// 最大进度数
    private int progress;// 当前进度数
    private int style;// 圆环的风格
    private int startAngle;//开始角度

    public static final int STROKE = 0;
    public static final int FILL = 1;

    public ArcPregressBar(Context context) {
        this(context, null);
    }

    public ArcPregressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcPregressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleRoundProgress);

        roundColor = mTypedArray.getColor(R.styleable.SimpleRoundProgress_srp_roundColor, Color.RED);
        roundWidth = mTypedArray.getDimension(R.styleable.SimpleRoundProgress_srp_roundWidth, 5);
        progressColor = mTypedArray.getColor(R.styleable.SimpleRoundProgress_srp_progressColor, Color.GREEN);
        // Progress width falls back to the ring width when the attribute is unset.
        progressWidth = mTypedArray.getDimension(R.styleable.SimpleRoundProgress_srp_progressWidth, roundWidth);
        max = mTypedArray.getInteger(R.styleable.SimpleRoundProgress_srp_max, 100);
        style = mTypedArray.getInt(R.styleable.SimpleRoundProgress_srp_style, STROKE);
        startAngle = mTypedArray.getInt(R.styleable.SimpleRoundProgress_srp_startAngle, 90);
        // The start angle is fixed at -90 degrees, the top of the circle in Canvas angles,
        // whatever the attribute holds.
        startAngle = -90;

        mTypedArray.recycle();
        // Clears the will-not-draw flag so the View calls onDraw.
        setWillNotDraw(false);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Time of the last setProgress call that passed the throttle check.
     */
    long timeStamp;
    public synchronized void setProgress(int progress) {
        // Throttle: a call within 16 ms of the last accepted one stores the value and leaves its
        // redraw to a delayed invalidate, so a final value is still shown.
        if(this.progress==progress) return;

        // 限制刷新频率，约16ms一帧
        long ts = System.currentTimeMillis();
        if(ts - 16 < timeStamp) {
            // In the throttled branch a negative value is dropped, without the exception the
            // normal branch throws.
            if (progress >= 0) {
                this.progress = progress > max ? max : progress;
                postInvalidateDelayed(16);
            }
            return;
        }
        timeStamp = ts;

        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped; for example, with max 100 a progress of 130 stores 100.
        this.progress = progress > max ? max : progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2; //获取圆心的x坐标
        // The circle is centred at (centre, centre) using only the view width. The radius pulls in
        // by half the stroke width so the stroke stays inside the view.
        int radius = (int) (centre - roundWidth / 2); //圆环的半径

        /**
         * 画进度百分比
         */
        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius); //用于定义的圆弧的形状和大小的界限

        // Example with max 100 and progress 25: angle = -90 + 90 = 0 and sweep = 270, so the wedge
        // runs clockwise from the 3 o'clock position back to the top, showing the remaining three
        // quarters. At progress == max the sweep is 0. Integer math truncates, so progress 1 of
        // max 7 gives 51 degrees.
        int sweep = 360 - progress * 360 / max;
        int angle = startAngle + progress * 360 / max;
        paint.setStrokeWidth(roundWidth); //设置圆环的宽度
        paint.setColor(roundColor);  //设置圆环的颜色
        paint.setAntiAlias(true);  //消除锯齿
        paint.setStyle(Paint.Style.FILL_AND_STROKE); //根据进度画圆弧

        // useCenter true combined with FILL_AND_STROKE paints a solid pie in roundColor.
        canvas.drawArc(oval, angle, sweep, true, paint);

    }

    /**
     * Only stores the value; it neither redraws nor re-clamps the current progress.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

}
