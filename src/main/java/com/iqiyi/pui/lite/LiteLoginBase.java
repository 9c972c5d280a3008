/*
 * Shared base for lite login fragments: it gates finger login on the presence of a local account,
 * closes the activity and reports success to the registered login listener, and asks
 * FingerLoginHelper whether finger login should be shown.
 */
package com.iqiyi.pui.lite;

import com.iqiyi.passportsdk.login.LoginListener;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.login.finger.FingerLoginHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import app.smslogin.BaseAccountFragment;

public abstract class LiteLoginBase extends BaseAccountFragment {

    public void loginWithFinger(PBActivity activity) {
        // When no local account exists this does nothing, so it is safe to call on every page
        // show.
        if (hasLocalAccount()) {
            loginWithFingerDialog(activity, true);
        }
    }

    public void startFingerLogin(PBActivity activity) {
        // Without a local account, a toast is shown and no dialog opens; the toast uses the
        // fragment's own activity field, not the parameter.
        if (!hasLocalAccount()) {
            ToastUtils2.showToastRes(this.activity, R.string.psdk_net_err);
            return;
        }
        FingerLoginHelper.showFingerDialogForAccount(activity, true, true);
    }

    public void finishLogin() {
        // The activity is finished before the listener runs; the listener receives null as its
        // success argument.
        finishActivity();
        LoginListener listener = LoginManager.getInstance().getLoginListener();
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    public boolean isFingerAvailable() {
        return FingerLoginHelper.shouldShowFingerLogin(activity);
    }

    private void loginWithFingerDialog(PBActivity activity, boolean headToRegion) {
        FingerLoginHelper.showFingerDialog(activity, headToRegion);
    }

}
