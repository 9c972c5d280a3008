package com.velreren.financesdk.forpay.base.toast;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The finance SDK's short toasts. A null context or an empty text shows nothing.
 */
public class ToastUtils2 {

    public static void show(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId));
        }
    }
}
