/*
 * Handles the QQ SDK's IUiListener result for a share: each of the three callbacks first dismisses
 * the given ShareDialog, then shows a short toast in the given FFGuardCardActivity. Success and
 * cancel show fixed texts; the error toast appends UiError.errorMessage to the failure text.
 */
package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import android.widget.Toast;

import com.iqiyi.mall.common.dialog.ShareDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QqShareCallback implements IUiListener {
    final FFGuardCardActivity activity;
    final ShareDialog dialog;

    QqShareCallback(FFGuardCardActivity activity, ShareDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onComplete(Object response) {
        dialog.dismiss();
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError e) {
        dialog.dismiss();
        Toast.makeText(activity, "分享失败 " + e.errorMessage,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
        Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
    }
}
