/*
 * Shows a centred, long-duration toast built from a custom layout holding an image and a message.
 * A null context returns at once.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.R;

/**
 * 粉粉 Toast
 */

public class FFToast {

    public static void show(Context context, int resId, String msg) {
        if (context == null) {
            return;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_toast_view, null);
        if (layout != null) {
            // The content box is fixed at 100 by 100 dp whatever the message length.
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DeviceUtil.dip2px(100), DeviceUtil.dip2px(100));
            LinearLayout ll_container = layout.findViewById(R.id.ll_container);
            ll_container.setLayoutParams(lParams);

            TextView tv_message = layout.findViewById(R.id.tv_messge);
            ImageView iv_toast_img = layout.findViewById(R.id.iv_toast_img);

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            tv_message.setText(msg);
            // The resource id is set as the image's background, not its source.
            iv_toast_img.setBackgroundResource(resId);

            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
