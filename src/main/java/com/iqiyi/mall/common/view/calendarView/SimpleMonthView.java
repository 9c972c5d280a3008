/*
 * Draws each day cell of the month grid. onPreviewHook sets the circle radius, a small downward
 * offset and plain 14dp text on every text paint. The selected day gets a stroked ring, a marked
 * (scheme) day gets a filled circle, and onDrawText picks the paint from selection, scheme, today
 * and whether the day is in the current month and in range.
 */
package com.iqiyi.mall.common.view.calendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.util.DeviceUtil;

public class SimpleMonthView extends MonthView {

    private int mRadius,offset;

    public SimpleMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Worked example: a 100×80 cell gives min 80 × 0.41 = 32.8, truncated to 32. The selected
        // ring then has radius 36 and the scheme fill radius 28, so the ring fits around the fill.
        mRadius = (int)(Math.min(mItemWidth, mItemHeight) * 0.41f);
        // Moves circle centres 2dp below the cell middle; both onDrawSelected and onDrawScheme add
        // it to cy, so the two circles stay centred together.
        offset = DeviceUtil.dip2px(2);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(3);
        int textSize = DeviceUtil.dip2px(14);
        mCurMonthTextPaint.setFakeBoldText(false);
        mCurMonthTextPaint.setTextSize(textSize);
        mOtherMonthTextPaint.setFakeBoldText(false);
        mOtherMonthTextPaint.setTextSize(textSize);
        mSelectTextPaint.setFakeBoldText(false);
        mSelectTextPaint.setTextSize(textSize);
        mCurDayTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setTextSize(textSize);
        mSchemeTextPaint.setFakeBoldText(false);
        mSchemeTextPaint.setTextSize(textSize);
    }

    /**
     * Returns the localized "today" string in place of the number for the current day, so today's
     * cell shows a word rather than digits.
     */
    private String getDay(Calendar calendar){
        String value;
        if(calendar.isCurrentDay()){
            value = getResources().getString(R.string.common_today);
        }else{
            value = String.valueOf(calendar.getDay());
        }
        return value;
    }

    @Override
    protected void onLoopStart(int x, int y) {

    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2 + offset;
        canvas.drawCircle(cx, cy, mRadius + 4, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {

        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2 + offset;
        canvas.drawCircle(cx, cy, mRadius - 4, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        boolean isInRange = isInRange(calendar);
        if (isSelected) {//选中的日期
            // A selected day that is also marked keeps the scheme text paint, so it stays distinct
            // from a plain selection.
            canvas.drawText(getDay(calendar), cx , baselineY, hasScheme ? mSchemeTextPaint : mSelectTextPaint);
        } else if (hasScheme) {//注册的标记日期
             // Marked days outside the current month or outside the set range fall back to the
             // other-month paint.
             canvas.drawText(getDay(calendar), cx , baselineY, calendar.isCurrentMonth() && isInRange ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            // Today uses its own paint before the month and range tests, so it is styled even when
            // out of range.
            if (calendar.isCurrentDay()) {
                canvas.drawText(getDay(calendar),  cx , baselineY, mCurDayTextPaint);
            } else if (calendar.isCurrentMonth() && isInRange) {
                canvas.drawText(getDay(calendar), cx , baselineY, mCurMonthTextPaint);
            } else {
                canvas.drawText(getDay(calendar), cx , baselineY, mOtherMonthTextPaint);
            }
        }
    }
}
