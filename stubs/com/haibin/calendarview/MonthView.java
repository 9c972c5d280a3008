package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for the calendar view library's month renderer base (not served by any registry): the
 * app's subclass, named by the CalendarView's month_view attribute, draws each day of the shown
 * month through the hooks below with the paints and cell sizes given here. Only the members the
 * app uses.
 */
public abstract class MonthView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    protected Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFBBBBBB);
    protected Paint mSchemeTextPaint = textPaint(Color.WHITE);
    protected Paint mSelectTextPaint = textPaint(0xFF333333);
    protected Paint mCurDayTextPaint = textPaint(0xFF4A90E2);
    protected Paint mSchemePaint = shapePaint(0xFF4A90E2);
    protected Paint mSelectedPaint = shapePaint(0xFF4A90E2);

    private CalendarView host;

    public MonthView(Context context) {
        super(context);
    }

    private static Paint textPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    private static Paint shapePaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        return p;
    }

    /** The renderer named (class name) by the view's month_view attribute, or null when none is named. */
    static MonthView fromAttribute(Context context, AttributeSet attrs, CalendarView host) {
        int attr = context.getResources().getIdentifier("month_view", "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        String name = a.getString(0);
        a.recycle();
        if (name == null || name.isEmpty()) {
            return null;
        }
        try {
            MonthView view = (MonthView) Class.forName(name).getConstructor(Context.class).newInstance(context);
            view.host = host;
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("month_view " + name, e);
        }
    }

    protected boolean isInRange(Calendar calendar) {
        return host == null || host.isInRange(calendar);
    }

    /** Lays out the month's days in 7 columns; per day: loop start, selected, scheme, then text. */
    void drawMonth(Canvas canvas, int itemWidth, int itemHeight, int year, int month, int days, int firstWeekDay,
                   Calendar selected, Map<String, Calendar> scheme) {
        if (itemWidth != mItemWidth || itemHeight != mItemHeight) {
            mItemWidth = itemWidth;
            mItemHeight = itemHeight;
            onPreviewHook();
        }
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        for (int d = 1; d <= days; d++) {
            int cell = firstWeekDay + d - 1;
            int x = (cell % 7) * mItemWidth;
            int y = (cell / 7) * mItemHeight;
            Calendar day = new Calendar();
            day.setYear(year);
            day.setMonth(month);
            day.setDay(d);
            day.setCurrentMonth(true);
            Calendar mark = scheme.get(day.toString());
            boolean hasScheme = mark != null;
            boolean isSelected = selected != null && selected.getYear() == year && selected.getMonth() == month && selected.getDay() == d;
            onLoopStart(x, y);
            // Unlike the library, whose MonthView draws the scheme of a selected marked day only
            // when onDrawSelected returns true, this stub ignores that result and calls
            // onDrawScheme for every marked day.
            if (isSelected) {
                onDrawSelected(canvas, day, x, y, hasScheme);
            }
            if (hasScheme) {
                // A day with no scheme color of its own falls back to a fixed blue here, where the
                // library uses the scheme theme color set on the CalendarView.
                mSchemePaint.setColor(mark.getSchemeColor() == 0 ? 0xFF4A90E2 : mark.getSchemeColor());
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, isSelected);
        }
    }

    protected void onPreviewHook() {
    }

    protected void onLoopStart(int x, int y) {
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
