package com.velreren.financesdk.forpay.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.velreren.financesdk.forpay.base.PayActivityManager;

/**
 * Leaving and keyboard moves of the finance pages.
 */
public class PageNavigator {

    /**
     * Gives up the whole flow: every finance page is closed with the cancel result (event 10).
     */
    public static void exitToHome(Activity activity) {
        if (activity == null) {
            return;
        }
        AndroidUtils.hideKeyboard(activity);
        PayActivityManager.getInstance().dispatchEvent(activity, 10, null);
    }

    /**
     * Closes the current page only.
     */
    public static void finishPage(Activity activity) {
        if (activity == null) {
            return;
        }
        AndroidUtils.hideKeyboard(activity);
        activity.finish();
    }

    public static void showSoftKeyboard(Activity activity) {
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Activity activity) {
        showSoftKeyboard(activity);
    }
}
