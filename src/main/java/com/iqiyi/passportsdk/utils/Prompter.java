/*
 * Contract for showing a dialog with a dismiss listener, a toast, a titled message or a tip.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Subkit Prompter interface
 */
public interface Prompter {

    void showDialog(Activity activity, String msg, DialogInterface.OnDismissListener listener);

    void showToast(String message);

    void showMessage(String title, String message);

    void showTip(String message);
}
