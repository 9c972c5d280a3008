/*
 * Converts dp to pixels using a display density captured once in a static cache, and wraps
 * View.inflate so a runtime failure yields null instead of throwing. The cache is filled as a side
 * effect of getDisplayMetrics, and only when density and densityDpi are both positive. After that,
 * both dpToPx overloads use the cached density whatever context is passed.
 */
package com.velreren.baselib.utils.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import org.velreren.basecore.util.ExceptionUtils;

public class DensityUtils {

    /**
     * Read by the context-free dpToPx. While it is null, getDisplayMetrics returns null and the
     * system display metrics are used instead.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * volatile so a density cached on one thread is seen by others. It is written only while still
     * null.
     */
    private static volatile DensityInfo cachedDensity;

    public static View inflateView(Context context, int resourceId, ViewGroup root) {
        View view = null;
        try {
            view = View.inflate(context, resourceId, root);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        return view;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        if (context == null) {
            return null;
        }

        Resources resources = context.getResources();
        if (resources == null) {
            resources = Resources.getSystem();
        }
        if (resources == null) {
            return null;
        }

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        cacheDensity(displayMetrics);
        return displayMetrics;
    }

    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            return dpToPx(dpValue);
        }

        float density = 0.f;
        if (cachedDensity != null) {
            density = cachedDensity.density;
        } else {
            DisplayMetrics metrics = getDisplayMetrics(context);
            if (metrics != null) {
                density = metrics.density;
            }
        }
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which truncates to 28 px. With no metrics the density
        // stays 0 and the result is 0.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Uses appContext. When that is null and nothing is cached, system display metrics are used.
     */
    public static int dpToPx(float dpValue) {
        float density;
        if (cachedDensity != null) {
            density = cachedDensity.density;
        } else {
            DisplayMetrics metrics = getDisplayMetrics(appContext);
            if (metrics == null) {
                metrics = Resources.getSystem().getDisplayMetrics();
            }
            density = metrics != null ? metrics.density : 0.f;
        }
        return (int) (dpValue * density + 0.5f);
    }

    private static void cacheDensity(DisplayMetrics metrics) {
        if (metrics != null && cachedDensity == null) {
            DensityInfo densityInfo = new DensityInfo();
            densityInfo.densityDpi = metrics.densityDpi;
            densityInfo.density = metrics.density;
            // Metrics with a zero density are not cached, so a later call reads the metrics again.
            if (densityInfo.isValid()) {
                cachedDensity = densityInfo;
            }
        }
    }

    private static class DensityInfo {
        public int densityDpi;
        public float density;

        public boolean isValid() {
            return densityDpi > 0 && density > 0.f;
        }
    }

}
