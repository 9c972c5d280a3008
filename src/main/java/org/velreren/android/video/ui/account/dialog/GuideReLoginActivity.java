/*
 * Shows a two-button prompt asking the user to log in again, and sends pingbacks when it appears
 * and when either button is pressed. launch decides where the prompt lives: with an Activity
 * context it is drawn directly over that screen; otherwise this activity is started as a host, and
 * onCreate rebuilds the same prompt from the intent extras. createDialog serves both paths. The
 * code string picks the pingback names and, for the relogin button, which account screen opens.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.alert.BaseAlertDialog;
import org.velreren.basecore.widget.alert.GeneralAlertDialog;
import org.velreren.basecore.widget.alert.TwoButtonAlertDialog;

public class GuideReLoginActivity extends Activity {
    /**
     * An empty message is filled in only for code BBB001, from a string resource. Any other code
     * with no message returns without showing anything, so callers must pass text for those codes.
     */
    public static void launch(Context context, String msg, String code) {
        if (StringUtils2.isEmpty(msg)) {
            if ("BBB001".equals(code)) {
                msg = AppContext.getContext().getString(R.string.psdk_user_lose_efficacy);
            } else {
                return;
            }
        }
        // A null context falls back to the application context, which is not an Activity, so it
        // takes the intent path below.
        if (context == null) {
            context = AppContext.getContext();
        }
        if (context instanceof Activity) {
            createDialog((Activity) context, msg, code);
        } else {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context. code and msg travel as extras and are read back in onCreate.
            Intent intent = new Intent(context, GuideReLoginActivity.class);
            intent.putExtra("code", code);
            intent.putExtra("msg", msg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition, so closing the host shows no
        // animation behind the dialog.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String msg = StringUtils2.getStringExtraSafe(getIntent(), "msg");
        final String code = StringUtils2.getStringExtraSafe(getIntent(), "code");
        // A missing message means there is nothing to show, so the host closes at once instead of
        // staying open and empty.
        if (TextUtils.isEmpty(msg)) {
            finish();
            return;
        }
        // The dismiss listener ties the host's lifetime to the dialog: both buttons dismiss it,
        // and dismissal finishes this activity. The direct-Activity path in launch sets no such
        // listener, so the caller's screen stays.
        createDialog(this, msg, code).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private static Dialog createDialog(final Activity activity, String msg, final String code) {
        StringBuilder sb = new StringBuilder();
        // The first pingback name is login_out_ plus the code, or plus the current user id when
        // the code is empty. For example, code A00001 gives login_out_A00001.
        if (StringUtils2.isEmpty(code)) {
            sb.append("login_out_").append(LoginManager.getInstance().getUserId());
        } else {
            sb.append("login_out_").append(code);
        }
        PingbackSender.sendPingback(sb.toString(),"");
        GeneralAlertDialog.Builder<TwoButtonAlertDialog, BaseAlertDialog.BaseAlertBuilder<TwoButtonAlertDialog>> builder = new TwoButtonAlertDialog.TwoButtonAlertBuilder(activity);
        builder.setMessage(msg);
        GeneralAlertDialog.Builder buttonBuilder = ((BaseAlertDialog.Builder) builder)
                .setNegativeButton(R.string.psdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only codes A00001 and unknow send a cancel pingback; any other code just
                        // closes the dialog.
                        if ("A00001".equals(code)) {
                            PingbackSender.sendPingback("auth_expire_cancel", "auth_expire");
                        } else if ("unknow".equals(code)) {
                            PingbackSender.sendPingback("accguard_loggedout_cancel", "accguard_loggedout");
                        }
                    }
                });
        buttonBuilder.setPositiveButton(activity.getString(R.string.psdk_logout_relogin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if ("A00001".equals(code)) {
                            PingbackSender.sendPingback("auth_expire_relogin", "auth_expire");
                        } else if ("unknow".equals(code)) {
                            PingbackSender.sendPingback("accguard_loggedout_relogin", "accguard_loggedout");
                        }
                        // Code unknow opens the phone account screen with actionid 13. Every other
                        // code, including null, opens LiteAccountActivity with actionid 1.
                        if ("unknow".equals(code)) {
                            // by name, as the other starters of the account page do
                            Intent i = new Intent().setClassName(activity, "org.velreren.android.video.ui.account.PhoneAccountActivity");
                            i.putExtra("actionid", 13);
                            activity.startActivity(i);
                        } else {
                            Intent i = new Intent(activity, LiteAccountActivity.class);
                            i.putExtra("actionid", 1);
                            activity.startActivity(i);
                        }
                    }
                });
        // Taps outside the dialog do not close it, so on the host path a stray tap cannot finish
        // the activity.
        buttonBuilder.setCanceledOnTouchOutside(false);
        TwoButtonAlertDialog dialog = (TwoButtonAlertDialog) buttonBuilder.show();
        // This display pingback is sent after show(), and only for codes A00001 and unknow. It
        // uses the same names that the button pingbacks pass as their second argument.
        if ("A00001".equals(code)) {
            PingbackSender.sendPingback("auth_expire");
        } else if ("unknow".equals(code)) {
            PingbackSender.sendPingback("accguard_loggedout");
        }
        return dialog;
    }
}
