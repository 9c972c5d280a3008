package com.velreren.financesdk.forpay.util.keyboard;

import android.widget.PopupWindow;

/**
 * Holds the SDK's one pay keyboard window: whether it shows, and closing it when a flow ends.
 */
public class KeyboardUtils {

    private static PopupWindow keyboardWindow;

    public static boolean isKeyboardShowing() {
        return keyboardWindow != null && keyboardWindow.isShowing();
    }

    public static void dismissKeyboard() {
        if (isKeyboardShowing()) {
            keyboardWindow.dismiss();
        }
        keyboardWindow = null;
    }
}
