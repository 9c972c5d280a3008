package app.ui.login.route;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.login.LoginManager;

import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * The account screen's page routes that a page takes by name: the safety inspection that
 * verifies a phone, and the account page (each host activity opens them its own way: the
 * full-screen one as its pages, the others through the account activity).
 */
public class AccountRouter {

    private AccountRouter() {
    }

    /**
     * Opens the safety inspection of the phone for a business (its page action code, as the
     * inspection page reads it); inspect marks the inspection mode of the login flow.
     */
    public static void jumpToVerifyPhone(PBActivity activity, String token, String phoneNumber, String areaCode,
                                         int bizCode, boolean inspect, String rpage) {
        Bundle args = new Bundle();
        args.putString("token", token);
        args.putString("phoneNumber", phoneNumber);
        args.putString("areaCode", areaCode);
        args.putInt("page_action_vcode", bizCode);
        args.putBoolean("KEY_INSPECT_FLAG", inspect);
        args.putString("rpage", rpage);
        LoginManager.getInstance().setInspectMode(inspect);
        activity.showInspectSafePage(false, false, args);
    }

    /**
     * Back to the account page (the pages opened on the way are dropped); a phone given is handed
     * to it, and fromLeft shows it coming back.
     */
    public static void jumpToAccountPage(PBActivity activity, String phoneNumber, String areaCode, boolean fromLeft) {
        Bundle args = null;
        if (!TextUtils.isEmpty(phoneNumber)) {
            args = new Bundle();
            args.putString("phoneNumber", phoneNumber);
            args.putString("areaCode", areaCode);
        }
        activity.startCodeMinus2(fromLeft, true, args);
    }
}
