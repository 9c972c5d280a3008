/*
 * Reacts to a WeChat share result through the app's WXShareCallback. Success, failure and cancel
 * each dismiss the held ShareDialog before showing a short toast on the held FFGuardCardActivity.
 * On failure, the msg passed to onFail is appended to the toast text.
 */
package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import android.widget.Toast;

import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.share.wx.WXShareCallback;

class WxShareListener implements WXShareCallback {
    final FFGuardCardActivity activity;
    final ShareDialog dialog;

    WxShareListener( FFGuardCardActivity activity, ShareDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onSuccess() {
        dialog.dismiss();
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFail(String msg) {
        dialog.dismiss();
        Toast.makeText(activity, "分享失败 " + msg,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT)
                .show();
    }
}
