/*
 * Applies a requested screen orientation to an activity, working around the Android 8.0 rule that
 * only opaque fullscreen activities may fix their orientation. The workaround applies on API 26,
 * with a target above 26, for a fixed orientation on a translucent or floating window. It then
 * converts the activity to opaque through hidden Activity methods reached by reflection, applies
 * the orientation, and converts it back. The reflected Method objects are looked up once and kept
 * in static fields. After each attempt a single static listener, if set, is notified.
 */
package com.velreren.baselib.utils.display;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.velreren.baselib.utils.LogUtils;

import org.velreren.android.corejar.debug.DebugLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OrientationCompat {

    /**
     * Notified after every setOrientationSafely call, whichever branch ran.
     */
    private static OrientationListener listener;

    public static void setOrientationSafely(Activity activity, int orientation) {
        // All four conditions must hold. A translucent activity targeting API 27 on an API 26
        // device asking for SCREEN_ORIENTATION_PORTRAIT takes the first branch. The same call on
        // API 27, or with SCREEN_ORIENTATION_UNSPECIFIED, goes straight to
        // applyRequestedOrientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && activity.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O
                && isFixedOrientation(orientation) && isTranslucentOrFloating(activity)) {
            /**
             *  Android 8.0(26) Only fullscreen opaque activities can request orientation
             */
            convertFromTranslucent(activity);
            // Order matters: the window is opaque while setRequestedOrientation runs, and
            // translucency is restored afterwards. Failures in either conversion are only logged,
            // so the orientation request still happens.
            applyRequestedOrientation(activity, orientation);
            convertToTranslucent(activity);
        } else {
            applyRequestedOrientation(activity, orientation);
        }

        if (listener != null) {
            listener.onOrientationApplied(activity);
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.warn("OrientationCompat", "sListener is NULL");
            }
        }
    }

    /**
     * The user-landscape and user-portrait constants count only on API 18 and later. The plain,
     * sensor and reverse variants always count.
     */
    public static boolean isFixedOrientation(int orientation) {
        return isLandscapeOrientation(orientation) || isPortraitOrientation(orientation);
    }

    private static boolean isLandscapeOrientation(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
    }

    private static boolean isPortraitOrientation(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        boolean isTranslucentOrFloating = false;
        // Values are read by index in this array's order: 0 is translucent, 1 is swipe-to-dismiss,
        // 2 is floating.
        int[] styleableRes = {android.R.attr.windowIsTranslucent, android.R.attr.windowSwipeToDismiss, android.R.attr.windowIsFloating};
        TypedArray ta = activity.obtainStyledAttributes(styleableRes);
        boolean isTranslucent = ta.getBoolean(0, false);
        // Swipe-to-dismiss counts only when the theme sets no windowIsTranslucent value at all. An
        // explicit false for translucency turns it off.
        boolean isSwipeEnabled = !ta.hasValue(0) && ta.getBoolean(1, false);
        boolean isFloating = ta.getBoolean(2, false);
        isTranslucentOrFloating = isFloating || isTranslucent || isSwipeEnabled;
        // Recycled only after all three reads, since a recycled TypedArray must not be read.
        ta.recycle();
        return isTranslucentOrFloating;
    }

    private static void applyRequestedOrientation(Activity activity, int orientation) {
        try {
            // On API 26 this can throw IllegalStateException for a translucent activity. The
            // exception is logged rather than passed to the caller.
            activity.setRequestedOrientation(orientation);
        } catch (IllegalStateException e) {
            LogUtils.logException(e);
        } catch (RuntimeException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Reflective handles looked up on first use and reused for every later activity.
     */
    private static Method getActivityOptionsMethod;
    private static Method convertToTranslucentMethod;
    private static Method convertFromTranslucentMethod;

    private static ActivityOptions getActivityOptions(Activity activity) {
        try {
            if (getActivityOptionsMethod == null) {
                getActivityOptionsMethod = Activity.class.getDeclaredMethod("getActivityOptions");
                getActivityOptionsMethod.setAccessible(true);
            }

            // Calls the hidden getActivityOptions and returns null when the lookup or the call
            // fails. A null here is still passed on to convertToTranslucent.
            return (ActivityOptions) getActivityOptionsMethod.invoke(activity);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        }

        return null;
    }

    private static boolean convertToTranslucent(Activity activity) {
        try {
            // The listener interface is resolved on every call, while the Method is cached. Its
            // parameters depend on the API level: listener plus ActivityOptions from API 21,
            // listener alone before.
            Class<?> translucentConversionListenerClazz = Class.forName("android.app.Activity$TranslucentConversionListener");
            if (convertToTranslucentMethod == null) {
                Class<?>[] convertToTranslucentParameters;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    convertToTranslucentParameters = new Class<?>[2];
                    convertToTranslucentParameters[0] = translucentConversionListenerClazz;
                    convertToTranslucentParameters[1] = ActivityOptions.class;
                } else {
                    convertToTranslucentParameters = new Class<?>[1];
                    convertToTranslucentParameters[0] = translucentConversionListenerClazz;
                }

                convertToTranslucentMethod = Activity.class.getDeclaredMethod("convertToTranslucent", convertToTranslucentParameters);
                convertToTranslucentMethod.setAccessible(true);
            }

            // Every callback on the proxy listener does nothing and returns null; the proxy only
            // fills the required parameter.
            InvocationHandler onTranslucentConversionListener = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return null;
                }
            };

            Object translucentConversionListener = Proxy.newProxyInstance(translucentConversionListenerClazz.getClassLoader(),
                    new Class<?>[]{translucentConversionListenerClazz}, onTranslucentConversionListener);

            boolean result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityOptions options = getActivityOptions(activity);
                // The hidden method's Boolean result is unboxed and returned as the method's
                // result.
                result = (Boolean) convertToTranslucentMethod.invoke(activity, translucentConversionListener, options);
            } else {
                result = (Boolean) convertToTranslucentMethod.invoke(activity, translucentConversionListener);
            }

            return result;
        } catch (ClassNotFoundException e) {
            LogUtils.logException(e);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        }

        return false;
    }

    private static void convertFromTranslucent(Activity activity) {
        try {
            if (convertFromTranslucentMethod == null) {
                // Takes no arguments. Its result is ignored and failures are only logged.
                convertFromTranslucentMethod = Activity.class.getDeclaredMethod("convertFromTranslucent");
                convertFromTranslucentMethod.setAccessible(true);
            }

            convertFromTranslucentMethod.invoke(activity);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Receives the activity, typed as a Context, after an orientation request.
     */
    public interface OrientationListener {
        void onOrientationApplied(Context activity);
    }
}
