/*
 * Keeps the shown year and month, the selected day and the marked days as state. The scroll
 * methods change month through showMonth, a tap maps a grid cell to a day, and select reports each
 * day as either selected or out of range.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the calendar view library's month calendar (not served by any registry): shows one
 * month as a grid of days, marks the days given by setSchemeDate, moves between months within a
 * range, and reports a tapped day to its listener. Only the members the app calls.
 */
public class CalendarView extends View {

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private int year = today.get(java.util.Calendar.YEAR);
    private int month = today.get(java.util.Calendar.MONTH) + 1;
    private Calendar selected = day(year, month, today.get(java.util.Calendar.DAY_OF_MONTH));
    private int minYear = 1900, minMonth = 1, minDay = 1, maxYear = 2099, maxMonth = 12, maxDay = 31;
    private Map<String, Calendar> scheme = new HashMap<>();
    private OnYearChangeListener yearListener;
    private OnCalendarSelectListener selectListener;
    /** The month renderer named by the month_view attribute; null draws the plain grid. */
    private final MonthView monthView;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        monthView = MonthView.fromAttribute(context, attrs, this);
    }

    private static Calendar day(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        c.setCurrentMonth(true);
        return c;
    }

    boolean isInRange(Calendar c) {
        return inRange(c.getYear(), c.getMonth(), c.getDay());
    }

    private static int key(int y, int m, int d) {
        return y * 10000 + m * 100 + d;
    }

    private boolean inRange(int y, int m, int d) {
        int k = key(y, m, d);
        return k >= key(minYear, minMonth, minDay) && k <= key(maxYear, maxMonth, maxDay);
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return today.get(java.util.Calendar.DAY_OF_MONTH);
    }

    public Calendar getSelectedCalendar() {
        return selected;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDate) {
        scheme = schemeDate == null ? new HashMap<String, Calendar>() : schemeDate;
        invalidate();
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        this.minYear = minYear;
        this.minMonth = minMonth;
        this.minDay = minDay;
        this.maxYear = maxYear;
        this.maxMonth = maxMonth;
        this.maxDay = maxDay;
    }

    private void showMonth(int y, int m) {
        if (!inRange(y, m, 1) && !inRange(y, m, daysIn(y, m))) {
            return;
        }
        boolean yearChanged = y != year;
        year = y;
        month = m;
        invalidate();
        if (yearChanged && yearListener != null) {
            yearListener.onYearChange(y);
        }
    }

    /**
     * The smooth flag is ignored here and the month changes at once, unlike the library, which
     * animates a smooth scroll.
     */
    public void scrollToNext(boolean smooth) {
        showMonth(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    public void scrollToPre(boolean smooth) {
        showMonth(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1);
    }

    public void scrollToCurrent(boolean smooth) {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay(), smooth);
    }

    public void scrollToCalendar(int y, int m, int d, boolean smooth) {
        showMonth(y, m);
        select(y, m, d, false);
    }

    private void select(int y, int m, int d, boolean isClick) {
        Calendar c = day(y, m, d);
        if (!inRange(y, m, d)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(c);
            }
            return;
        }
        selected = c;
        invalidate();
        if (selectListener != null) {
            selectListener.onCalendarSelect(c, isClick);
        }
    }

    private static int daysIn(int y, int m) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int firstWeekDay() {
        return day(year, month, 1).getWeek();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f;
        float ch = getHeight() / 6f;
        if (monthView != null) {
            monthView.drawMonth(canvas, (int) cw, (int) ch, year, month, daysIn(year, month), firstWeekDay(), selected, scheme);
            return;
        }
        for (int d = 1; d <= daysIn(year, month); d++) {
            int cell = firstWeekDay() + d - 1;
            float cx = (cell % 7 + 0.5f) * cw;
            float cy = (cell / 7 + 0.5f) * ch;
            Calendar mark = scheme.get(day(year, month, d).toString());
            if (mark != null) {
                paint.setColor(mark.getSchemeColor() == 0 ? Color.RED : mark.getSchemeColor());
                canvas.drawCircle(cx, cy + paint.getTextSize(), paint.getTextSize() / 5, paint);
            }
            boolean isSelected = selected.getYear() == year && selected.getMonth() == month && selected.getDay() == d;
            paint.setColor(isSelected ? Color.BLUE : Color.BLACK);
            canvas.drawText(String.valueOf(d), cx, cy, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / 6f));
            int d = row * 7 + col - firstWeekDay() + 1;
            if (d >= 1 && d <= daysIn(year, month)) {
                select(year, month, d, true);
            }
        }
        return true;
    }
}
