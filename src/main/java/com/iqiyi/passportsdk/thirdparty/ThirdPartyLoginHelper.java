/*
 * Sends third-party logins to the passport server and turns its answer codes into callback calls.
 * oneKeyLogin hands a carrier token to PassportAccountApi and forwards the outcome.
 * loginWithParams and login build a parameter map and pass it to send, which adds the common
 * params and sends it to the rewritten LOGIN_URL; the answer comes back as JSON text.
 * loginWithParams maps the codes for a ThirdPartyCallback, while login and handleLoginResponse,
 * which ThirdpartyWebView also calls, map them for a ThirdpartyLoginCallback with a different
 * split of codes.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.CommonParams;
import com.iqiyi.passportsdk.thirdparty.sns.LoginParser;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Third-party logins at the passport server: a carrier's one-key token, a third party's token or
 * code (WeChat, QQ, Weibo ...), and a Xiaomi open id. The answer is read by the SNS LoginParser,
 * which stores the logged-in user or the token of the step the server asks for next.
 */
public class ThirdPartyLoginHelper {

    /**
     * The address before PassportHost.rewrite, which send applies on every request.
     */
    static final String LOGIN_URL = "https://passport.iqiyi.com/apis/thirdparty/login.action";
    static final int TYPE_XIAOMI = 30;

    /**
     * Only static members, so no instances are made.
     */
    private ThirdPartyLoginHelper() {
    }

    /** One-key login with the carrier's token for this device's number. */
    public static void oneKeyLogin(String token, final AccountCallback callback) {
        // The three nulls fill loginByCarrierToken's other arguments; success and failure are
        // passed on unchanged, while a network error reaches the caller as the no-argument
        // onFailure, with no code.
        PassportAccountApi.getInstance().loginByCarrierToken(token, null, null, null, new AccountCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(String code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onNetworkError() {
                callback.onFailure();
            }
        });
    }

    /** Login with what the third party's authorisation gave (any of the four may be empty). */
    public static void loginWithParams(int loginType, String token, String openId, String authCode,
                                       String accessToken, String extra, final ThirdPartyCallback callback) {
        // Missing values are sent as empty strings, so the server always gets all six keys.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(loginType));
        params.put("token", token == null ? "" : token);
        params.put("openid", openId == null ? "" : openId);
        params.put("code", authCode == null ? "" : authCode);
        params.put("access_token", accessToken == null ? "" : accessToken);
        params.put("extra", extra == null ? "" : extra);
        // Runs before the request is sent, on the caller's thread.
        callback.onLoading();
        send(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                UserInfo.LoginResponse result = new LoginParser().parseLoginResponse(response);
                // A missing code becomes "", which the switch sends to onFail.
                String code = result.code == null ? "" : result.code;
                switch (code) {
                    case "A00000":
                        callback.onSuccess();
                        break;
                    // These three codes share onNeedVerify, which gets the code to tell them
                    // apart; handleLoginResponse gives each of them its own method instead.
                    case "P00807":
                    case "P00801":
                    case "P00803":
                        callback.onNeedVerify(code, result.msg);
                        break;
                    case "P01118":
                        callback.onVerifyFailed(code, result.msg);
                        break;
                    // Both codes reach onProtectFailed with only the message.
                    case "P00223":
                    case "P00908":
                        callback.onProtectFailed(result.msg);
                        break;
                    case "":
                        callback.onFail();
                        break;
                    // Any other non-empty code, such as P00108 or P00950, is reported as a login
                    // error with its code.
                    default:
                        callback.onLoginError(code, result.msg);
                        break;
                }
            }

            @Override
            public void onFailed(Object error) {
                // A transport failure carries no code, and the error object is not passed on.
                callback.onNetError();
            }
        });
    }

    /** Login with the open id that the Xiaomi account gave for its access token. */
    public static void login(String openId, String token, final ThirdpartyLoginCallback callback) {
        // Only three keys here, against six in loginWithParams; openId and token are put as given,
        // with no empty-string fallback.
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(TYPE_XIAOMI));
        params.put("openid", openId);
        params.put("access_token", token);
        // Called before the request, as ThirdpartyWebView does before its own request.
        callback.onLoginStart();
        send(params, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                handleLoginResponse(response, callback);
            }

            @Override
            public void onFailed(Object error) {
                // No answer is reported as onFailed with an empty code and message, the same form
                // that ThirdpartyWebView uses.
                callback.onFailed("", "");
            }
        });
    }

    /** Reports a third-party login answer (the JSON text) to the callback by its code. */
    public static void handleLoginResponse(String response, ThirdpartyLoginCallback callback) {
        UserInfo.LoginResponse result = new LoginParser().parseLoginResponse(response);
        // A missing code becomes "", which has no case and so reaches onFailed("", msg).
        String code = result.code == null ? "" : result.code;
        switch (code) {
            case "A00000":
                callback.onSuccess();
                break;
            // P00807, P00801 and P01118 each call their own method; the interface's defaults route
            // the latter two to onNewDevice unless a page overrides them.
            case "P00807":
                callback.onNewDevice();
                break;
            case "P00801":
                callback.onVerifyPhone();
                break;
            case "P01118":
                callback.onSecondVerify();
                break;
            case "P00950":
            case "P00951":
                callback.onPrimaryDeviceError(code, result.msg);
                break;
            // P00223 and P00908 are split here: P00223 keeps its code, and P00908 passes only msg
            // to onLoginProtect.
            case "P00223":
                callback.onShowError(code, result.msg);
                break;
            // Only this mapping gives P00108 its own branch; loginWithParams reports it as a plain
            // login error.
            case "P00108":
                callback.onNeedRegister(code, result.msg);
                break;
            case "P00908":
                callback.onLoginProtect(result.msg);
                break;
            default:
                callback.onFailed(code, result.msg);
                break;
        }
    }

    private static void send(Map<String, String> params, RequestCallback<String> callback) {
        // Runs on the caller's map before that map becomes the request's params.
        CommonParams.addCommonParams(params);
        HttpRequest2<String> request = HttpRequest2.create(String.class);
        request.setUrl(PassportHost.rewrite(LOGIN_URL)).setMethod(1).setParams(params);
        // The parsed JSON object is turned back into text, so the callbacks get a String, which
        // LoginParser then parses again.
        request.setParser(JSONObject::toString);
        request.setCallback(callback);
        AppContext.getHttpClient().execute(request);
    }
}
