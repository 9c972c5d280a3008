/*
 * Stand-alone static Android helpers for string normalization, device and network state,
 * dp-to-pixel conversion, hiding the soft keyboard, float comparison and reading intent extras.
 * The helpers share no state and can be called in any order.
 */
package com.velreren.financesdk.forpay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.velreren.financesdk.forpay.log.PayLog;

public class AndroidUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String nullToEmpty(String str) {
        return isEmptyOrNull(str) ? "" : str;
    }

    public static boolean isEmptyOrNull(String string) {
        // The literal text "null" in any case counts as empty. For example, "NULL" gives true, so
        // nullToEmpty("NULL") returns "".
        return TextUtils.isEmpty(string) || "null".equalsIgnoreCase(string);
    }

    /**
     * 检查网络是否连接
     * @param context Context
     * @return true有网络连接，false无网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception, such as one thrown for a null context, yields false instead of
        // propagating.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Returns true only when an active network exists and reports itself available; no
            // active network gives false.
            return networkInfo != null && networkInfo.isAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 把dp转换成像素值
     */
    public static int dpToPx(Context ctx, float dp) {
        // With a null ctx, the system Resources density is used instead of the app's.
        float scale = ctx != null ? ctx.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5f);
    }

    public static void hideKeyboard(Activity context) {
        // Without a focused view there is no window token to hide the keyboard from, so the method
        // returns without doing anything.
        if (context == null || context.getCurrentFocus() == null) {
            return;
        }
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(context.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean floatEquals(float f1, float f2) {

        // NaN is unequal to everything under ==, so it is handled separately: two NaNs count as
        // equal and a single NaN gives false. Otherwise the values are equal when they differ by
        // less than 0.00001, so 0.1f and 0.100005f are equal.
        if ((!Float.isNaN(f1)) && (!Float.isNaN(f2))) {
            if (Math.abs(f2 - f1) < 0.00001f) {
                return true;
            }
        } else if (Float.isNaN(f1) && Float.isNaN(f2)) {

            return true;
        }

        return false;
    }

    /**
     * Safe function to retrieve a parcelable from extras based on key
     *
     * @param intent - the intent to retrieve from
     * @param key    - the bundle extra key
     * @return the retrieved parcelable from the intent, or null if retrieving it fails
     */
    public static final Parcelable getParcelableExtraSafe(Intent intent, String key) {
        // Any exception thrown while reading the extra is logged through PayLog and turned into a
        // null result.
        try {
            return intent.getParcelableExtra(key);
        } catch (Exception e) {
            PayLog.error(e);
            return null;
        }
    }
}
