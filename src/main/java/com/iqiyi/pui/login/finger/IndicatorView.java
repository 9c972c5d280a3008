/*
 * Shows a dialog that cannot be dismissed by back or outside taps while the fingerprint reader
 * runs, and turns the reader's single string result into one listener call. start builds the
 * dialog when the activity can show one, then hands FingerprintAuth the account's auth token and
 * user id along with one callback. Type 0 takes the register path and any other type takes the
 * verify path. The callback closes the dialog, stops the reader and sorts the result into cancel,
 * no match, failure or success; only type 1 stores a successful result as the login token.
 */
package com.iqiyi.pui.login.finger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintAuth;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.video.module.icommunication.Callback;

/**
 * The fingerprint prompt: a dialog asking for the finger while the reader runs. Type 0 registers
 * this device's key for the logged-in account, type 1 answers the login challenge (the answer is
 * kept as the login token). The listener hears the outcome once the prompt closes.
 */
public class IndicatorView {

    /**
     * Each result that reaches the callback in start leads to exactly one of these four calls.
     */
    public interface FingerAuthListener {
        /**
         * start always passes an empty string as jsonData.
         */
        void onAuthSuccess(String result, String jsonData);

        void onFingerInvalid();

        void onCancel();

        void onAuthFailed();
    }

    private final int type;
    private final FingerAuthListener listener;
    /**
     * Stays null when start gets a null or finishing activity, so the result callback checks it
     * before dismissing.
     */
    private AlertDialog dialog;

    private IndicatorView(int type, FingerAuthListener listener) {
        this.type = type;
        this.listener = listener;
    }

    public static IndicatorView createAuth(int type, FingerAuthListener listener) {
        return new IndicatorView(type, listener);
    }

    public void start(Activity activity) {
        // Without a usable activity no dialog is shown, but the reader still starts below and the
        // listener still hears the result.
        if (activity != null && !activity.isFinishing()) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.psdk_login_by_finger)
                    .setNegativeButton(R.string.psdk_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The button notifies no listener itself; onCancel comes only from the
                            // result callback, when the result equals FingerprintAuth.CANCEL.
                            FingerprintAuth.cancel();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        PassportAccountApi api = PassportAccountApi.getInstance();
        Callback<String> answer = new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The reader is stopped for every outcome, before any listener call.
                FingerprintHelper.stopAuth();
                // The constants are compared first, and equals on them tolerates a null result;
                // only after that does a null or empty result count as a failed auth.
                if (FingerprintAuth.CANCEL.equals(result)) {
                    listener.onCancel();
                } else if (FingerprintAuth.NO_MATCH.equals(result)) {
                    listener.onFingerInvalid();
                } else if (result == null || result.isEmpty()) {
                    listener.onAuthFailed();
                } else {
                    // For example, type 0 with result "abc" calls onAuthSuccess("abc", "") without
                    // storing a login token.
                    if (type == 1) {
                        PassportAccountApi.getInstance().setLoginToken(result);
                    }
                    listener.onAuthSuccess(result, "");
                }
            }
        };
        // Any type other than 0, not just 1, goes to verifyFingerprint.
        if (type == 0) {
            FingerprintAuth.registerFingerprint(api.getAuthToken(), api.getUserId(), answer);
        } else {
            FingerprintAuth.verifyFingerprint(api.getAuthToken(), api.getUserId(), answer);
        }
    }
}
