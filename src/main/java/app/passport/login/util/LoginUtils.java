package app.passport.login.util;

import android.app.Activity;

import org.velreren.android.video.ui.account.R;

import passport.ui.dialog.PassportDialogs;

/**
 * Dialogs of the verified password flows.
 */
public class LoginUtils {

    /** The new password could not be set after the verification: the user is told so. */
    public static void showPwdErrorDialog(Activity activity) {
        PassportDialogs.showErrorDialog(activity, activity.getString(R.string.psdk_modify_pwd_apply_fail), null);
    }
}
