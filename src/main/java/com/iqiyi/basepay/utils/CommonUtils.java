/*
 * Static Android helpers for the pay module: an emptiness check that treats the text "null" as
 * empty, network checks, dp conversion, screen width, keyboard control, system-bar styling and
 * intent reading. The network and screen helpers fall back to the AppGlobals context or catch
 * exceptions, returning false, null or 0 instead of throwing. VERSION is the SDK version string
 * that getSdkVersionName returns.
 */
package com.iqiyi.basepay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.log.LogUtils2;

public class CommonUtils {
    private static final String VERSION = "4.3.5";


    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns "" for null, empty or any case of "null" (e.g. "NULL"). Other text, including
     * whitespace, comes back unchanged.
     */
    public static String nullToEmpty(String str) {
        if (isEmpty(str)) {
            return "";
        }
        return str;
    }

    /**
     * Requests the keyboard for the focused view if there is one, then toggles the soft input
     * either way. context must be non-null.
     */
    public static void toggleSoftKeyboard(Activity context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (context.getCurrentFocus() != null) {
            inputMethodManager.showSoftInput(context.getCurrentFocus(),
                    InputMethodManager.SHOW_FORCED);
        }
        inputMethodManager.toggleSoftInput(
                0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isEmpty(String str) {
        // Case-insensitive, so "Null" and "NULL" count as empty; " " does not.
        if (TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str)) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            if (context == null) {
                // If the AppGlobals context is also null, getSystemService throws and the catch
                // turns that into false.
                context = AppGlobals.getInstance().appContext;
            }

            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // True only when there is an active network whose info reports it available.
            if (info != null && info.isAvailable()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }


    public static int dpToPx(Context context, float dp) {
        float density = context != null
                ? context.getResources().getDisplayMetrics().density
                : Resources
                .getSystem()
                .getDisplayMetrics()
                .density;
        // Rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5. A null context uses the
        // system density.
        return (int) (dp * density + 0.5f);
    }

    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static String getNetworkTypeName() {
        // Stays null with no available network or on any exception; otherwise it is a type name
        // such as WIFI or MOBILE.
        String name = null;
        try {
            Context context = AppGlobals.getInstance().appContext;
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                name = info.getTypeName();
            }
        } catch (Exception ignored) {
        }
        return name;
    }

    public static boolean isFloatEqual(float f1, float f2) {
        // Two NaNs count as equal here, unlike ==; NaN against a number gives false.
        if (Float.isNaN(f1) || Float.isNaN(f2)) {
            return Float.isNaN(f1) && Float.isNaN(f2);
        }
        // Absolute tolerance 1e-5: 1.000001f and 1.000005f are equal, while large floats must be
        // identical to match.
        return Math.abs(f1 - f2) < .00001f;
    }

    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // A null context or a missing window service ends in the catch, and the result is 0.
            WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
        } catch (Exception exception) {
            LogUtils2.logException(exception);
        }
        return screenWidth;
    }

    public static void setTransparentNavigation(Activity activity) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Sticky immersive mode with a stable layout, and the navigation bar painted black;
            // applies only from Lollipop.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            activity.getWindow().setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * Any exception from getData, including a null intent, is logged and gives null.
     */
    public static final Uri getIntentData(Intent intent) {
        Uri data = null;
        try {
            data = intent.getData();
        } catch (Exception e) {
            LogUtils2.logException(e);
        }
        return data;
    }

    public static String getSdkVersionName() {
        return VERSION;
    }

    /**
     * The key is only a probe and its value is discarded; only a RuntimeException is caught.
     */
    public static void sanitizeIntent(Intent intent) {
        if (intent != null) {
            try {
                // 读取一次extra，提前暴露extras解析异常
                intent.getStringExtra("fix_dos");
            } catch (RuntimeException e) {
                e.printStackTrace();

            }
        }
    }

    public static void setStatusBarColor(Activity activity, int statusBarColor) {
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears translucent status and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which
            // setStatusBarColor needs to take effect.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(statusBarColor);
        }

    }

}
