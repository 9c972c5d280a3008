package com.iqiyi.psdk.base.login;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.account.SmsVerifyCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;

/**
 * Checks the SMS code typed on a verify page by logging in with it (cellphone_authcode_login):
 * the answer's authcookie and new-user flag go to the page, which then logs that session in.
 */
public class SmsLoginManager {

    private static final SmsLoginManager INSTANCE = new SmsLoginManager();

    public static SmsLoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The verify type is the page's; the server's SMS login needs only the phone, the code and the
     * token of the flow (when there is one).
     */
    public void verifySmsCode(int verifyType, String areaCode, String phone, String token, String smsCode,
                              final SmsVerifyCallback callback) {
        HttpRequest2<JSONObject> request = AppContext.createApi(PassportAccountApi.Requests.class)
                .smsLogin(areaCode, phone, smsCode, token == null || token.isEmpty() ? null : token);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                String code = answer == null ? null : answer.optString("code");
                JSONObject data = answer == null ? null : answer.optJSONObject("data");
                String authcookie = data == null ? null : data.optString("authcookie", null);
                if ("A00000".equals(code) && authcookie != null && !authcookie.isEmpty()) {
                    callback.onVerified(authcookie, "1".equals(data.optString("isNewUser")));
                } else {
                    callback.onError(code, answer == null ? null : answer.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }
}
