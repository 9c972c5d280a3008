/*
 * Measures screen dimensions in pixels from the default display: width and height (real metrics on
 * API 17 and later), the full physical height, and the navigation bar height as the difference
 * between the two. Width and height can also be read through static per-orientation caches. These
 * are keyed only by whether the current configuration is landscape, so each value is measured once
 * per orientation and then reused. With a null context the uncached measuring methods give 0
 * instead of throwing, and isLandscape reports false.
 */
package com.velreren.baselib.utils.display;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.velreren.basecore.util.ExceptionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.velreren.baselib.utils.LogUtils;

public class ScreenUtils {

    /**
     * Zero means not measured yet. A measurement of 0 is stored but still counts as missing, so it
     * is retried on the next call.
     */
    private static int portraitWidth;
    private static int landscapeWidth;
    private static int portraitHeight;
    private static int landscapeHeight;

    public static int getCachedScreenHeight(Context context) {
        boolean isLandscape = isLandscape(context);
        int height = isLandscape ? landscapeHeight : portraitHeight;
        // Example: the first portrait call measures 2340 and stores it in portraitHeight. A later
        // landscape call misses that cache and measures its own value.
        if (height <= 0) {
            height = getScreenHeight(context);
            if (isLandscape) {
                landscapeHeight = height;
            } else {
                portraitHeight = height;
            }
        }
        return height;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        fillDisplayMetrics(context, metrics);
        // Zero when the context is null or no display was obtained, since a fresh DisplayMetrics
        // starts at zero.
        return metrics.heightPixels;
    }

    public static int getRealScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
        } catch (RuntimeException ignored) {
            return 0;
        }
        // From API 17 getRealMetrics is public. Earlier levels reach it by reflection, then fall
        // back to getMetrics when the height is still zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
            return metrics.heightPixels;
        } else {
            try {
                Method getRealMetrics = Class.forName("android.view.Display").getDeclaredMethod("getRealMetrics", DisplayMetrics.class);
                getRealMetrics.invoke(display, metrics);
            } catch (NoSuchMethodException e) {
                LogUtils.logException(e);
            } catch (ClassNotFoundException e) {
                LogUtils.logException(e);
            } catch (IllegalAccessException e) {
                LogUtils.logException(e);
            } catch (IllegalArgumentException e) {
                LogUtils.logException(e);
            } catch (InvocationTargetException e) {
                LogUtils.logException(e);
            }
            if (metrics.heightPixels <= 0) {
                display.getMetrics(metrics);
            }
            return metrics.heightPixels;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        int realH = getRealScreenHeight(context);
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        // Example: a real height of 2400 and a usable height of 2232 give 168. If the second read
        // fails, its height stays 0 and the whole real height is returned.
        return realH - metrics.heightPixels;
    }

    public static int getCachedScreenWidth(Context context) {
        boolean isLandscape = isLandscape(context);
        int width = isLandscape ? landscapeWidth : portraitWidth;
        if (width <= 0) {
            width = getScreenWidth(context);
            if (isLandscape) {
                landscapeWidth = width;
            } else {
                portraitWidth = width;
            }
        }
        return width;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        fillDisplayMetrics(context, metrics);
        return metrics.widthPixels;
    }

    public static boolean isLandscape(Context context) {
        // A null context or null resources count as portrait, so such calls use the portrait
        // caches.
        return context != null
                && context.getResources() != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static void fillDisplayMetrics(Context context, DisplayMetrics metrics) {
        if (context == null) {
            return;
        }
        Display display = null;
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                display = windowManager.getDefaultDisplay();
            }
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        if (display != null) {
            // On API 17 and later this fills real metrics, including the area under the system
            // bars, so getScreenHeight matches getRealScreenHeight there. Earlier levels use
            // getMetrics, which can report less.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    display.getRealMetrics(metrics);
                } catch (RuntimeException e) {
                    ExceptionUtils.logException(e);
                }
            } else {
                display.getMetrics(metrics);
            }
        }
    }
}
