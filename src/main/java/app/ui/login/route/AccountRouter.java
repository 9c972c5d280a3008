package app.ui.login.route;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

import app.login.dialog.ConfirmDialog;
import app.login.thirdparty.LoginCodeMapper;

/**
 * The account screen's page routes that a page takes by name: the SMS verification of a
 * phone, and the account page (each host activity opens them its own way: the
 * full-screen one as its pages, the others through the account activity).
 */
public class AccountRouter {

    private AccountRouter() {
    }

    /**
     * Verifies the phone for a business (its page action code, as the code page reads it): an SMS
     * code is sent to the number, then the code page opens for it and runs the business with the
     * typed code. A page in the inspection mode (inspect) asks this after the inspection was
     * passed, so the code page opens out of it: as an inspection it would only lead back to the
     * page that asked.
     */
    public static void jumpToVerifyPhone(final PBActivity activity, String token, final String phoneNumber, final String areaCode,
                                         final int bizCode, boolean inspect, final String rpage) {
        LoginManager.getInstance().setInspectMode(false);
        activity.showProgressMessage(null);
        PassportAccountApi.getInstance().requestSmsCode(LoginCodeMapper.toLoginCode(bizCode), phoneNumber, areaCode,
                new PassportVcodeCallback() {
                    @Override
                    public void onSuccess() {
                        activity.dismissLoading();
                        Bundle args = new Bundle();
                        args.putString("phoneNumber", phoneNumber);
                        args.putString("areaCode", areaCode);
                        args.putInt("page_action_vcode", bizCode);
                        args.putString("rpage", rpage);
                        activity.showVerifySmsCodePage(false, false, args);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        activity.dismissLoading();
                        ConfirmDialog.showTextDialog(activity, msg, code, rpage);
                    }

                    @Override
                    public void onNetworkFailure(Object error) {
                        activity.dismissLoading();
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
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
