package com.iqiyi.basepay.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Timing for the pay SDK's pingbacks and the cashier's countdown. Start times are System.nanoTime().
 */
public class TimeUtils {

    /**
     * Milliseconds since startNanos, as text.
     */
    public static String getElapsedTime(long startNanos) {
        return String.valueOf((System.nanoTime() - startNanos) / 1000000L);
    }

    /**
     * Time left as mm:ss (hh:mm:ss from one hour on).
     */
    public static String formatCountdown(Context context, long millisLeft) {
        long seconds = Math.max(0L, millisLeft / 1000L);
        long hours = seconds / 3600L;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600L / 60L, seconds % 60L);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
