/*
 * Shows short text messages as toasts built from the base toast layout, placed bottom-center and
 * 100 dp up. showToastRes resolves a string resource and delegates to showToast, which ignores a
 * null context and empty or "null" text. createToast picks CompatToast on API 25 devices and a
 * plain Toast elsewhere; CompatToast then applies its own target-SDK check.
 */
package com.iqiyi.basepay.toast;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.basepay.R;
import com.iqiyi.basepay.utils.CommonUtils;

public class ToastUtils2 {
    public static void showToastRes(Context context, int res) {
        if (context != null) {
            String msg = context.getString(res);
            if (!CommonUtils.isEmpty(msg)) {
                showToast(context, msg);
            }
        }
    }

    public static void showToast(Context context, String msg) {
        if (context == null || CommonUtils.isEmpty(msg)) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.p_base_toast_layout, null);
        TextView tView = (TextView) contentView.findViewById(R.id.p_common_toast_tv);
        tView.setText(msg);
        Toast toast = createToast(context);
        // Vertical offset of 100 dp, for example 300 px at density 3.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.dpToPx(context, 100f));
        toast.setView(contentView);
        toast.show();
    }


    /**
	 * Android 7.1.1 修复版
	 */
	public static Toast createToast(Context context) {
		Toast toast;
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {// Android 7.1.1
			toast = new CompatToast(context);
		} else {
			toast = new Toast(context);
		}
		return toast;
	}
}
