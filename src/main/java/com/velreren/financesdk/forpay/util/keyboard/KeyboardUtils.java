package com.velreren.financesdk.forpay.util.keyboard;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;
import com.iqiyi.finance.commonforpay.widget.keyboard.OnKeyboardActionListener;

/**
 * Holds the SDK's one pay keyboard window: whether it shows, and closing it when a flow ends.
 * setup opens it under a password input; the entry itself is kept by the page, in a buffer shown
 * as one dot a character.
 */
public class KeyboardUtils {

    private static PopupWindow keyboardWindow;
    /** The digits of the entry as last shown (setInputBuffer): a cleared entry takes keys again. */
    private static int entered;

    public static boolean isKeyboardShowing() {
        return keyboardWindow != null && keyboardWindow.isShowing();
    }

    public static void dismissKeyboard() {
        if (isKeyboardShowing()) {
            keyboardWindow.dismiss();
        }
        keyboardWindow = null;
    }

    /**
     * Closes the keyboard; true when one was showing.
     */
    public static boolean dismiss() {
        boolean showing = isKeyboardShowing();
        dismissKeyboard();
        return showing;
    }

    /**
     * Opens the keyboard for an entry of maxLength digits: a new entry starts (onClear), each key
     * goes to onKeyInput, and the last digit is followed by onSubmit.
     */
    public static void setup(Context context, EditText input, boolean shuffle, final int maxLength,
                             final KeyboardInputListener listener) {
        dismissKeyboard();
        entered = 0;
        listener.onClear();
        FinanceKeyboard keyboard = new FinanceKeyboard(context);
        keyboard.setOnKeyboardActionListener(new OnKeyboardActionListener() {
            @Override
            public void onKeyAction(int action, String content) {
                if (action == 0) {
                    if (entered >= maxLength) {
                        return;
                    }
                    entered++;
                    listener.onKeyInput(0, content);
                    if (entered == maxLength) {
                        listener.onSubmit();
                    }
                } else if (entered > 0) {
                    entered--;
                    listener.onKeyInput(1, null);
                }
            }
        });
        keyboardWindow = new PopupWindow(keyboard, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (input != null && input.getWindowToken() != null) {
            keyboardWindow.showAtLocation(input.getRootView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Applies one key (action 0: the digit, 1: delete) to the entry and redraws its dots.
     */
    public static void handleKeyInput(LinearLayout dots, StringBuilder buffer, int action, Object key) {
        if (buffer == null) {
            return;
        }
        if (action == 0 && key != null) {
            buffer.append(key);
        } else if (action == 1 && buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        setInputBuffer(dots, buffer);
    }

    /**
     * Shows the entry as one dot a character.
     */
    public static void setInputBuffer(LinearLayout dots, StringBuilder buffer) {
        int length = buffer == null ? 0 : buffer.length();
        entered = length;
        if (dots == null) {
            return;
        }
        dots.removeAllViews();
        for (int i = 0; i < length; i++) {
            TextView dot = new TextView(dots.getContext());
            dot.setText("\u25CF");
            dots.addView(dot);
        }
    }
}
