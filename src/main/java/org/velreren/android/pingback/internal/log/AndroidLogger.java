/*
 * Default IPingbackLogger that writes to Android's Log at the matching level after joining the
 * message parts into one string. The debug flag is only stored here and reported through isDebug;
 * the output methods write regardless of it, so gating is left to the caller.
 */
package org.velreren.android.pingback.internal.log;

import android.util.Log;

import org.velreren.android.pingback.logger.IPingbackLogger;

final class AndroidLogger implements IPingbackLogger {
    /**
     * Each thread gets its own builder, which format reuses so threads never share a buffer.
     */
    private static ThreadLocal<StringBuilder> threadBuilders = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    // 日志开关，初始情况是关
    private static boolean debugEnabled = false;

    private static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    @Override
    public boolean isDebug() {
        return debugEnabled;
    }

    @Override
    public void setDebug(boolean enabled) {
        setDebugEnabled(enabled);
    }

    @Override
    public void i(String tag, Object... stringItems) {
        Log.i(tag, format(stringItems));
    }

    @Override
    public void v(String tag, Object... stringItems) {
        Log.v(tag, format(stringItems));
    }

    @Override
    public void d(String tag, Object... stringItems) {
        Log.d(tag, format(stringItems));
    }

    @Override
    public void w(String tag, Object... stringItems) {
        Log.w(tag, format(stringItems));
    }

    @Override
    public void w(String tag, Throwable throwable) {
        Log.w(tag, throwable);
    }

    @Override
    public void e(String tag, Object... stringItems) {
        Log.e(tag, format(stringItems));
    }

    @Override
    public void logException(String tag, Throwable throwable) {
        Log.e(tag, "Error: ", throwable);
    }

    /**
     * Zero items give "". One item gives String.valueOf of it, so a lone null prints "null". With
     * more items, each is appended in order and nulls are skipped: ("id: ", 5) gives "id: 5" and
     * ("a", null, "b") gives "ab".
     */
    private static String format(Object... items) {
        if (items.length == 0) {
            return "";
        }

        if (items.length == 1) {
            return String.valueOf(items[0]);
        }

        StringBuilder builder = threadBuilders.get();

        if (builder == null) {
            builder = new StringBuilder();
        } else {
            // Clears text left from the previous call on this thread.
            builder.setLength(0);
        }

        for (Object item : items) {
            if (item == null) {
                continue;
            }

            builder.append(item);
        }

        return builder.toString();
    }
}
