package app.account.primarydevice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder;
import com.iqiyi.psdk.base.session.SessionCallback;

import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * Handles the login answers that ask for the account's primary device to confirm the login
 * (second verification, P00950/P00951): the user is told and can go to the second-verify page.
 */
public class PrimaryDeviceController {
    private final Activity activity;

    public PrimaryDeviceController(Activity activity) {
        this.activity = activity;
    }

    public boolean handleCode(String code, String msg) {
        return handleCode(code, msg, null);
    }

    /**
     * Returns false for any other code, which the caller then shows itself. When the user declines
     * the verification, the callback (if any) is told.
     */
    public boolean handleCode(String code, String msg, final SessionCallback callback) {
        if (!SecondVerifyHolder.INSTANCE.isVerifyCode(code)) {
            return false;
        }
        if (!(activity instanceof PBActivity) || activity.isFinishing()) {
            return true;
        }
        final PBActivity pbActivity = (PBActivity) activity;
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 6105 opens LOGIN_SECOND_VERIFY.
                        pbActivity.dispatchAction(6105, true, true, new Bundle());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                })
                .show();
        return true;
    }
}
