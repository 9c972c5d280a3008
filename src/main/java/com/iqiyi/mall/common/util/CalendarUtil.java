package com.iqiyi.mall.common.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. A time stamp is a string of epoch seconds, as the app sends them (a 13-digit one is
 * read as milliseconds), in the device's time zone; months are 1 to 12.
 */
public class CalendarUtil {

    public static final String[] mMonthNameCh = {"1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月", "10月", "11月", "12月"};
    /** Indexed by day of week, Sunday = 0. */
    public static final String[] mWeekNameCh = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static Calendar toCalendar(String timeStamp) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(timeStamp)) {
            try {
                long stamp = Long.parseLong(timeStamp.trim());
                calendar.setTimeInMillis(stamp > 100000000000L ? stamp : stamp * 1000);
            } catch (NumberFormatException e) {
                // not a time stamp: today
            }
        }
        return calendar;
    }

    /** {year, month (1-12), day} of a time stamp; today when it is empty or not a number. */
    public static int[] getYearMonthDay(String timeStamp) {
        Calendar c = toCalendar(timeStamp);
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    public static int[] getCurrentYearMonthDay() {
        return getYearMonthDay(null);
    }

    /** The time stamp of the start of that day. */
    public static String getTimeStamp(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 0, 0, 0);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    public static String getTodayTimeStamp() {
        int[] ymd = getCurrentYearMonthDay();
        return getTimeStamp(ymd[0], ymd[1], ymd[2]);
    }

    /** "HH:mm" of a time stamp. */
    public static String getHourMinute(String timeStamp) {
        return formatTimeStamp(toCalendar(timeStamp).getTimeInMillis(), "HH:mm");
    }

    /** One Calendar field (e.g. Calendar.HOUR_OF_DAY) of a date. */
    public static int getField(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }

    public static boolean isToday(long timeMillis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        return c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatTimeStamp(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** {days, hours, minutes, seconds} left in a span of milliseconds. */
    public static long[] changeToCountdownTimeArray(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }
}
