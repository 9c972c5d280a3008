/*
 * Shows toasts built from the toast_tips_default layout, with the text placed in its message view.
 * showText drops blank messages and a null context. It also skips a message equal to the last one
 * shown if it arrives within 1000 ms. The last message and its time are static and shared by all
 * callers.
 */
package com.iqiyi.mall.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.mall.common.R;

public class ToastUtils {
    private static long lastTimeMillis;
    private static long currentTimeMillis;
    private static String mLastMsg;


    private static void show(Context context, String msg, int duration) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_tips_default, null);
        ((TextView) view.findViewById(R.id.message)).setText(msg);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }

    /**
     * 弹出toast提示信息
     */
    public static void showText(Context context, String message) {
        showText(context, message, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, String message, int duration) {
        if (TextUtils.isEmpty(message) || message.trim().length() == 0) {
            return;
        }
        if (context == null) {
            return;
        }
        currentTimeMillis = System.currentTimeMillis();
        // For example, the same text at t=0 and t=800 ms shows once, and at t=1200 ms it shows
        // again; a different text is always shown.
        if (message.equals(mLastMsg) && currentTimeMillis - lastTimeMillis <= 1000L) {
            return;
        }
        mLastMsg = message;
        lastTimeMillis = currentTimeMillis;
        try {
            ToastUtils.show(context, message, duration);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }


    public static void showText(Context context, int id) {
        if (context == null) {
            return;
        }
        showText(context, context.getString(id));
    }
}
