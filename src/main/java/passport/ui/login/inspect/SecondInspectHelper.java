package passport.ui.login.inspect;

import com.iqiyi.psdk.base.prefs.PassportLog;

import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * The second inspection: after the SMS code of a sensitive change was accepted for a logged-in
 * account, the account's own phone (hiddenPhone, as shown) is verified again before the change,
 * through the verify page (PBActivity.startInspectWithArgs, marked as a second inspection).
 */
public class SecondInspectHelper {

    public static void startInspect(PBActivity activity, String hiddenPhone, String phoneNumber, String areaCode,
                                    int pageAction, boolean inspectFlag, String rpage) {
        PassportLog.log("SecondInspectHelper", "second inspection of " + rpage + " for action " + pageAction);
        activity.startInspectWithArgs(inspectFlag, true, false, hiddenPhone, phoneNumber, areaCode, pageAction);
    }

    /** The same, for an account whose inspection state (insecure_account) the server has set. */
    public static void startInspectWithState(PBActivity activity, String hiddenPhone, int pageAction, String phoneNumber,
                                             String areaCode, int inspectState, boolean inspectFlag, String rpage) {
        PassportLog.log("SecondInspectHelper", "inspection state " + inspectState);
        startInspect(activity, hiddenPhone, phoneNumber, areaCode, pageAction, inspectFlag, rpage);
    }
}
