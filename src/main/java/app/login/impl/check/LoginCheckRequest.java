package app.login.impl.check;

import android.os.Bundle;

import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;

import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The lite screen's login check of a verified phone: asks the server (check_account) whether
 * the phone has an account, then continues the login with that phone on the SMS code page.
 */
public class LoginCheckRequest {
    /** Page action of the SMS code page when it logs in with the code (not a verify step). */
    static final int PAGE_ACTION_LOGIN = 1;

    private boolean registered;

    public void check(String phone, String areaCode, final LoginCheckCallback callback) {
        PassportBusinessApi.checkAccount(areaCode, phone, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                registered = data == null || data;
                callback.onSuccess(String.valueOf(registered));
            }

            @Override
            public void onFailed(Object error) {
                // checkAccount passes the server's code (P00159, P02040) or its message; a
                // Throwable or null is a network failure, reported without a code.
                String text = error instanceof String ? (String) error : null;
                callback.onFailure(text == null ? "" : text, text);
            }
        });
    }

    /** True once check() succeeded for a phone that has an account. */
    public boolean isRegistered() {
        return registered;
    }

    /** Continues the login of the checked phone on the lite screen's SMS code page. */
    public void onCheckSuccess(LiteAccountActivity activity, String phone, String areaCode) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phone);
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", PAGE_ACTION_LOGIN);
        activity.showVerifySmsCodePage(false, false, bundle);
    }
}
