/*
 * Hosts short passport prompts chosen by an integer action in the intent's which extra: a loading
 * indicator, its removal, a phone-verification prompt, a frequent-operation notice, a toast, or a
 * jump to the lite account screen. handleIntent runs for the first intent and for later ones
 * delivered to the same instance, so a loading dialog opened by action 0 can be closed by a later
 * action 1. The dialog and loadingDialog fields persist across intents, and their dismiss
 * listeners decide when the activity finishes.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import passport.ui.dialog.CheckingDialog;
import passport.ui.common.util.DialogUtils;
import app.login.dialog.ConfirmDialog;

public class VerificationPhoneActivity extends Activity {
    private Dialog dialog;
    private CheckingDialog loadingDialog;
    private String message;
    /**
     * Only dismissLoading sets this flag, so the loading dialog's dismiss listener can tell a
     * close requested by action 1 from a user cancel.
     */
    private boolean dismissRequested = false;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed here so they do not outlive the activity that owns their
        // window. The fields are cleared so nothing keeps referring to the destroyed activity.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        message = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // which defaults to -1 when absent, and that value closes the activity at once. message is
        // stored before that check so action 4 can read it.
        int action = StringUtils2.getIntExtraOr(intent, "which", -1);
        message = StringUtils2.getStringExtraSafe(intent, "msg");
        if (action == -1) {
            finish();
            return;
        }
        handleAction(this, action);
        // Listeners are attached after handleAction, so they cover whichever dialogs it created or
        // kept. Closing the confirm dialog from action 2 or 3 finishes the activity.
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
        if (loadingDialog != null) {
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A user cancel finishes the activity. A close from action 1 only clears the
                    // flag and leaves the activity open for later intents.
                    if (!dismissRequested) {
                        finish();
                    } else {
                        dismissRequested = false;
                    }
                }
            });
        }
    }

    public void handleAction(final Activity activity, int action) {
        if (action == 0) {// 加载中
            String waiting = activity.getString(R.string.psdk_loading_wait);
            // 如果实例不为空,不产生新的实例
            if (loadingDialog == null) {
                loadingDialog = new CheckingDialog(activity);
            }
            if (null != loadingDialog.getWindow()) {
                loadingDialog.getWindow().setGravity(Gravity.CENTER);
            }
            loadingDialog.setMessage(waiting);
            // Because the dialog is cancelable, back can close it, and the dismiss listener in
            // handleIntent treats that as a user cancel and finishes the activity.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (!StringUtils2.isEmpty(waiting)) {
                loadingDialog.setLoadingText(waiting);
            }
            loadingDialog.show();
        } else if (1 == action) {// 关闭加载中
            dismissLoading();
        } else if (2 == action) {// 需要校验手机号
            dialog = ConfirmDialog.showOptionalDialog(activity, activity.getString(R.string.psdk_verification_phone_entrance_title),
                    activity.getString(R.string.psdk_verify_phone_by_law),
                    activity.getString(R.string.psdk_phone_my_account_cancel),
                    activity.getString(R.string.psdk_please_verify_phone),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The verify button sets the login state to false with 0 before
                            // calling DialogUtils.startCode with 16.
                            LoginManager.getInstance().setLoginState(false, 0);
                            DialogUtils.startCode(activity, 16, false, -1);
                        }
                    }, true);
        } else if (3 == action) {// 频繁操作
            dialog = ConfirmDialog.showOptionalDialog(activity, activity.getString(R.string.psdk_frequent_operation_tip),
                    activity.getString(R.string.psdk_frequent_operation_try_later),
                    activity.getString(R.string.psdk_btn_OK), null, null, false);
        } else if (4 == action) {// 提示信息
            // Action 4 shows the msg extra as a toast, or the network error text when msg is
            // absent. It then finishes at once, since no dialog remains to hold the activity.
            String desc = message;
            if (desc != null) {
                ToastUtils2.showToast(activity, desc);
            } else {
                ToastUtils2.showToast(activity, activity.getString(R.string.psdk_net_err));
            }
            finish();
        } else if (5 == action) {//关闭后结束此界面
            finish();
        } else if (6 == action) {
            LiteAccountActivity.start(this, 16);
            finish();
        }
    }

    private void dismissLoading() {
        // Only a showing dialog is dismissed. The field is then nulled, so the next action 0
        // builds a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            dismissRequested = true;
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
