/*
 * Most methods here build an HttpRequest2 (from PassportSdk.getApi(), or from AppContext.createApi
 * for the account check), attach an optional parser and a RequestCallback, and enqueue it on
 * AppContext's request manager, so they return at once and results arrive later through the
 * callback. Many read session state at call time: the authcookie from PassportAccountInfo, and the
 * verify and second tokens held by PassportAccountApi. sendSmsCodeV2 can store the second token
 * that verifyCenterVerify later sends. Wrappers such as genQrLoginTokenWithCallback and
 * qrLoginTokenForResult turn the TokenCallback answers of their worker methods into
 * RequestCallback success or failure. JSON answers are judged by their "code" field, and A00000 is
 * handled as success.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.callback.AuthResultCallback;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.account.TokenCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.iface.SimpleResultAdapter;
import com.iqiyi.passportsdk.iface.parser.BindInfoParser;
import com.iqiyi.passportsdk.iface.parser.CheckEnvironmentParser;
import com.iqiyi.passportsdk.iface.parser.VerifyCenterInitParser;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.context.ContextHolder;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has only static methods and no fields, so every piece of state it uses lives in
 * PassportAccountInfo, PassportAccountApi, LoginManager or ContextHolder.
 */
public class PassportApi {


    /**
     * Sends a verification email of type 16; the session's authcookie is only passed when logged in.
     *
     * @return the request url
     */
    public static String sendEmailVerification(String variable, final RequestCallback<Void> callback) {

        // Logged-out users still get the email request, with an empty authcookie.
        String userId = "";
        if (AppContext.isLoggedIn()) {
            userId = PassportAccountInfo.getAuthCookie();
        }

        // The server's JSON answer goes to a SimpleResultAdapter built around the caller's Void
        // callback, not to the caller directly.
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().sendVerifyEmail(16, userId, variable);

        request.setCallback(new SimpleResultAdapter(callback));
        AppContext.getRequestManager().enqueue(request);

        // The url is read after enqueue, and the request runs asynchronously, so the returned
        // string says nothing about the outcome.
        return request.getUrl();
    }

    /**
     * Sends the same arguments as checkEnvironmentWithRetry, but to the retry endpoint. It is
     * given the caller's own callback, so a second failure reaches the caller directly and no
     * third attempt is made.
     */
    private static void retryCheckEnvironment(final String secret, final String areaCode, final String phoneMd5, final int scope, final RequestCallback<AccountInfo> callback) {
        // The timestamp is taken again here in whole seconds (currentTimeMillis / 1000, so 5999 ms
        // gives 5). The retry therefore carries a fresh time, not the first attempt's. The area
        // code is URL-encoded, while the "1.1" and 1 arguments are fixed.
        final HttpRequest2<AccountInfo> request = PassportSdk.getApi().checkEnvironmentRetry(PassportAccountInfo.getAuthCookie(), "1.1", StringUtils2.encodeUrlComponent(areaCode), secret, 1,
                phoneMd5, System.currentTimeMillis() / 1000, scope, ContextHolder.getAppKey(), StringUtils2.getDeviceFingerprint());
        request.setParser(new CheckEnvironmentParser());
        request.setCallback(callback);
        AppContext.getRequestManager().enqueue(request);
    }


    /**
     * Uses the current authcookie as it is at call time; returns the request url.
     */
    public static String fetchBindInfo(RequestCallback<UserBindInfo> callback) {
        // No login check is made here, unlike in fetchAccountNum, so the request is sent with
        // whatever getAuthCookie returns.
        HttpRequest2<UserBindInfo> request = PassportSdk.getApi().getBindInfo(PassportAccountInfo.getAuthCookie());
        request.setParser(new BindInfoParser());
        request.setCallback(callback);
        AppContext.getRequestManager().enqueue(request);
        return request.getUrl();
    }


    /**
     * Checks the environment; when the request fails it is sent once more through the retry endpoint.
     */
    public static void checkEnvironmentWithRetry(final String secret, final String areaCode, final String phoneMd5, final int scope, final RequestCallback<AccountInfo> callback) {
        // This is the first attempt; its arguments match retryCheckEnvironment's one for one, so a
        // change to one call should be made to both.
        HttpRequest2<AccountInfo> request = PassportSdk.getApi().checkEnvironment(PassportAccountInfo.getAuthCookie(), "1.1", StringUtils2.encodeUrlComponent(areaCode), secret, 1,
                phoneMd5, System.currentTimeMillis() / 1000, scope, ContextHolder.getAppKey(), StringUtils2.getDeviceFingerprint());
        request.setParser(new CheckEnvironmentParser());
        // The wrapper passes success through unchanged and turns any failure into a single retry.
        // The first attempt's failure object is dropped and never reaches the caller.
        request.setCallback(new RequestCallback<AccountInfo>() {
            @Override
            public void onSuccess(AccountInfo object) {
                callback.onSuccess(object);
            }

            @Override
            public void onFailed(Object object) {
                retryCheckEnvironment(secret, areaCode, phoneMd5, scope, callback);
            }
        });

        AppContext.getRequestManager().enqueue(request);
    }



    /**
     * Calls back only when the server reports an "ablogin" value of 1 or 2.
     */
    public static String checkStrangeLogin(final AccountCallback callback) {

        // The fixed "ablogin" and "1" arguments go to the server as given, and the app key is
        // URL-encoded before sending.
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().verifyStrangeLogin("ablogin",
                PassportAccountInfo.getAuthCookie(), "1", StringUtils2.encodeUrlComponent(ContextHolder.getAppKey()), ContextHolder.getDeviceId());

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // A null body, a code other than A00000 or a missing data field ends the call
                // silently; the caller is told nothing in these cases.
                if (object == null || !"A00000".equals(object.optString("code")) || !object.has("data")) {
                    return;
                }
                JSONObject data = object.optJSONObject("data");
                if (data != null && data.has("ablogin")) {
                    // The default of -1 makes a missing or non-numeric value count as a no. For
                    // example, ablogin 0 or 3 produces no callback, and only 1 or 2 calls
                    // onSuccess.
                    int aBlogin = data.optInt("ablogin", -1);
                    if (aBlogin == 1 || aBlogin == 2) {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // A transport failure is only logged, so the AccountCallback never hears of it.
                LogBuffer.log("PassportApi", "verifyStrangeLogin failed");
            }
        });

        AppContext.getRequestManager().enqueue(request);
        return request.getUrl();
    }


    /**
     * Turns the TokenCallback answers into RequestCallback calls: the token on success, the
     * server's msg on an error code, and the throwable on an exception. With a null callback the
     * request still runs and its answer is discarded.
     */
    public static void genQrLoginTokenWithCallback(final String key, final String phoneMd5, String qrOrigin, final RequestCallback<String> callback) {
        genQrLoginToken(key, phoneMd5, qrOrigin, new TokenCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String code, String message) {
                if (callback != null) {
                    // Only the message is passed on; the error code is lost at this point.
                    callback.onFailed(message);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                if (callback != null) {
                    callback.onFailed(throwable);
                }
            }
        });
    }

    /**
     * Any value that StringUtils2.isEmpty accepts is replaced by an empty secret before the
     * request is built.
     */
    public static void genQrLoginToken(final String key, final String value, String qrOrigin, final TokenCallback<String> callback) {
        String secret = "";
        if (!StringUtils2.isEmpty(value)) {
            secret = value;
        }

        final HttpRequest2<JSONObject> request = PassportSdk.getApi().qrGenLoginToken(key, secret, qrOrigin);

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                PassportLog.log("PassportApi", "genQrloginToken: " + object);

                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                // Only A00000 leads to the token being read from data.token; every other code
                // reaches onError with the code and msg taken from the body.
                if ("A00000".equals(code)) {
                    JSONObject jsonData = JsonUtils.getJsonObject(object, "data");
                    String token = JsonUtils.getString(jsonData, "token");
                    if (callback != null) {
                        callback.onSuccess(token);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                PassportLog.log("PassportApi", String.valueOf(object));
                if (callback != null) {
                    // A transport failure reaches the TokenCallback as onException(null), so
                    // genQrLoginTokenWithCallback ends up calling onFailed with null.
                    callback.onException(null);
                }
            }
        });

        AppContext.getRequestManager().enqueue(request);
    }

    /**
     * Error code P01006 is passed on as the failure message itself.
     */
    public static void qrLoginTokenForResult(final String key, final RequestCallback<String> callback) {
        isQrTokenLogin(key, new TokenCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String code, String message) {
                // Only for P01006 does the code itself replace the message, so the caller can tell
                // this case apart by the string alone; every other code is reduced to its msg.
                if ("P01006".equals(code)) {
                    message = "P01006";
                }
                if (callback != null) {
                    callback.onFailed(message);
                }
            }

            @Override
            public void onException(Throwable e) {
                if (callback != null) {
                    // isQrTokenLogin only ever calls onException with null, so dropping the
                    // throwable here loses nothing.
                    callback.onFailed(null);
                }
            }
        });

    }

    /**
     * On A00000 it reports a verify-success pingback with an empty argument, then hands on
     * data.authcookie. Other codes go to onError, and transport failures go to onException(null).
     */
    public static void isQrTokenLogin(final String key, final TokenCallback<String> callback) {
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().qrIsTokenLogin(key);

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                PassportLog.log("PassportApi", "isQrTokenLogin " + object);

                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                if ("A00000".equals(code)) {
                    LoginPingback.reportVerifySuccess("");
                    JSONObject jsonData = JsonUtils.getJsonObject(object, "data");
                    String authCookie = JsonUtils.getString(jsonData, "authcookie");
                    if (callback != null) {
                        callback.onSuccess(authCookie);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                PassportLog.log("PassportApi", String.valueOf(object));
                if (callback != null) {
                    callback.onException(null);
                }
            }
        });

        AppContext.getRequestManager().enqueue(request);
    }

    /**
     * Confirms the key on behalf of the signed-in session (its authcookie).
     */
    public static void qrTokenLoginConfirm2(final String key, String appKey, final RequestCallback<Void> callback) {
        // Uses the appKey passed in rather than ContextHolder's, together with the current
        // session's authcookie.
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().qrTokenLoginConfirm(key, PassportAccountInfo.getAuthCookie(), appKey);

        // Unlike in sendEmailVerification, the adapter here is built with three extra empty
        // strings.
        request.setCallback(new SimpleResultAdapter(callback, "", "", ""));
        AppContext.getRequestManager().enqueue(request);
    }

    public static void checkEnvironmentSimple(String secondToken, int scope, final RequestCallback<AccountInfo> callback) {
        // Delegates with an empty area code and phone hash, so the same one-retry rule of
        // checkEnvironmentWithRetry applies.
        PassportApi.checkEnvironmentWithRetry(secondToken, "", "", scope, callback);
    }


    public static void verifyCenterCode(String key, String value, final AccountCallback callback) {
        // The timestamp here is in milliseconds, whereas checkEnvironment sends seconds. A clock
        // value of 5999 ms is therefore sent as 5999 here, but as 5 there.
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().verifyCenterSendEmailCode(System.currentTimeMillis(),
                StringUtils2.getDeviceFingerprint(), ContextHolder.getAppKey(), key, value,
                StringUtils2.getClientIp(AppContext.getAppContext()), "android_native");

        // Of the requests built here, only the two verifyCenterCode methods set a User-Agent
        // header explicitly.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", PsdkNetUtils.getUserAgent());
        request.setHeaders(headers);
        // A00000 calls onSuccess, any other code calls onFailed with the code and msg, and a
        // transport failure calls onNetworkError.
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                String code = object.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = object.optString("msg");
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object t) {
                callback.onNetworkError();
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    public static void initVerifyCenter(String phoneNumber, String value, final RequestCallback<VerifyCenterInitBean> callback) {
        JSONObject requestBody = new JSONObject();
        String body = "";
        // If building the JSON throws, body stays empty and the request is still sent with it.
        // sendSmsCodeV2 builds its body in the same way.
        try {
            requestBody.put("cellphoneNumber", StringUtils2.encodeUrlComponent(phoneNumber));
            requestBody.put("areaCode", value);
            body = requestBody.toString();
        } catch (JSONException e) {
            LogBuffer.logFormat("PassportApi", "verifyCenterInit:%s", e.getMessage());
        }

        // The verify token is read from PassportAccountApi at call time, so whatever value it
        // holds then is the one sent.
        HttpRequest2<VerifyCenterInitBean> request = PassportSdk.getApi().verifyCenterInit(System.currentTimeMillis(),
                body, StringUtils2.getDeviceFingerprint(),
                ContextHolder.getAppKey(), "android_native", PassportAccountApi.getInstance().getVerifyToken(),
                StringUtils2.getClientIp(AppContext.getAppContext()));
        request.setParser(new VerifyCenterInitParser());
        request.setCallback(callback);
        AppContext.getRequestManager().enqueue(request);
    }


    /**
     * Fails with a null reason when no session (authcookie) is available.
     */
    public static void fetchAccountNum(final RequestCallback<JSONObject> callback) {
        String uid = PassportAccountInfo.getAuthCookie();
        if (StringUtils2.isEmpty(uid)) {
            if (callback != null) {
                callback.onFailed(null);
            }
            return;
        }

        // No request is made without a session; see the empty check above.
        HttpRequest2<JSONObject> request = PassportSdk.getApi().getAccountNum(uid);
        request.setCallback(callback);
        AppContext.getRequestManager().enqueue(request);
    }


    /**
     * Has the same code, data and authcookie handling as isQrTokenLogin, but reports no pingback
     * and logs the raw answer.
     */
    public static void loginBySwitchToken2(String key, final TokenCallback<String> callback) {
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().loginBySwitchToken(key);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                LogBuffer.log("PassportApi", " loginBySwitchToken result is : " + object);
                String code = JsonUtils.getString(object, "code");
                String msg = JsonUtils.getString(object, "msg");
                if ("A00000".equals(code)) {
                    JSONObject jsonData = JsonUtils.getJsonObject(object, "data");
                    String authCookie = JsonUtils.getString(jsonData, "authcookie");
                    if (callback != null) {
                        callback.onSuccess(authCookie);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                if (callback != null) {
                    callback.onException(null);
                }
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    public static void deleteSwitchToken2(String key) {
        // Fire-and-forget: there is no callback, and success and failure are logged the same way.
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().deleteSwitchToken(key);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                LogBuffer.log("PassportApi", " deleteSwitchToken result is : " + object);
            }

            @Override
            public void onFailed(Object object) {
                LogBuffer.log("PassportApi", " deleteSwitchToken result is : " + object);
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }


    /**
     * On B00023 a non-empty secondToken is stored and reported through onError.
     */
    public static void sendSmsCodeV2(String key, String value, String code, String source, final AuthResultCallback callback) {
        // Here key is the phone number and source is the area code; value and code go to the
        // request as separate arguments.
        JSONObject requestBody = new JSONObject();
        String body = "";
        try {
            requestBody.put("cellphoneNumber", StringUtils2.encodeUrlComponent(key));
            requestBody.put("areaCode", source);
            body = requestBody.toString();
        } catch (JSONException e) {
            LogBuffer.logFormat("PassportApi", "verifyCenterSendSmsV2:%s", e.getMessage());
        }

        HttpRequest2<JSONObject> request = PassportSdk.getApi().verifyCenterSendSmsV2(System.currentTimeMillis(),
                StringUtils2.getDeviceFingerprint(), ContextHolder.getAppKey(), value, code,
                StringUtils2.getClientIp(AppContext.getAppContext()), "android_native", body);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // This local code shadows the method's code parameter, which has already been
                // sent; from here on only the server's code is seen.
                String code = object.optString("code");
                String msg = JsonUtils.getString(object, "msg");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else if ("P00174".equals(code)) {
                    callback.onSmsOverLimit(code, msg);
                } else if ("B00023".equals(code)) {
                    // B00023 with a non-empty data.secondToken stores the token, which
                    // verifyCenterVerify sends later, and reports onError. B00023 with an absent
                    // or empty secondToken falls back to onFailed, the same as any unknown code.
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.has("secondToken")) {
                        String secondToken = data.optString("secondToken");
                        if (!StringUtils2.isEmpty(secondToken)) {
                            PassportAccountApi.getInstance().setSecondToken(secondToken);
                            callback.onError(code, msg);
                        } else {
                            callback.onFailed(code, msg);
                        }
                    } else {
                        callback.onFailed(code, msg);
                    }
                } else {
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object t) {
                callback.onNetworkError();
            }
        });

        AppContext.getRequestManager().enqueue(request);
    }

    public static void verifyCenterVerify(String key, final AccountCallback callback) {
        // The authcookie, the verify token and the second token are all read at call time, so a
        // second token stored earlier by sendSmsCodeV2 is sent here.
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().verifyCenterVerify(System.currentTimeMillis(),
                StringUtils2.getDeviceFingerprint(), PassportAccountInfo.getAuthCookie(), key,
                ContextHolder.getAppKey(), "android_native", PassportAccountApi.getInstance().getVerifyToken(),
                PassportAccountApi.getInstance().getSecondToken(), StringUtils2.getClientIp(AppContext.getAppContext()));
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                String code = object.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    String msg = object.optString("msg");
                    callback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object t) {
                callback.onNetworkError();
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    public static void cancelAuthFromScan2(String key) {
        // Fire-and-forget: both outcomes are only logged, and the caller gets no result.
        HttpRequest2<JSONObject> request = PassportSdk.getApi().cancelAuthFromScan(ContextHolder.getAppKey(), key);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                LogBuffer.logFormat("PassportApi", "cancelAuthFromScan : onSuccess : ", object.toString());
            }

            @Override
            public void onFailed(Object failedObject) {
                LogBuffer.log("PassportApi", "cancelAuthFromScan : onFailed");
            }
        });

        AppContext.getRequestManager().enqueue(request);
    }

    /**
     * The token is only sent when logged in.
     */
    public static void fetchUpSmsInfo(int type, String appId, String userId, String imsi, final RequestCallback<JSONObject> callback) {
        // The token stays empty unless LoginManager reports a login.
        String token = "";
        if (LoginManager.getInstance().isLoggedIn()) {
            token = LoginManager.getInstance().getToken();
        }

        // The authcookie is sent whether or not LoginManager reports a login.
        String uid = PassportAccountInfo.getAuthCookie();

        // The int type becomes a string by concatenation, so 3 is sent as "3"; appId is
        // URL-encoded.
        HttpRequest2<JSONObject> request = PassportSdk.getApi().getUpSmsInfo(type + "",
                StringUtils2.encodeUrlComponent(appId), userId, "1", token, uid, imsi);

        // Retries are capped at 1 for this request only.
        request.setMaxRetries(1);
        request.setCallback(callback);
        AppContext.getRequestManager().enqueue(request);
    }


    /**
     * Calls back with the auth code only on A00000; other codes are ignored.
     */
    public static void pollUpSmsAuthCode(String key, String value, String code, String source, String validity_period, final RequestCallback<String> callback) {
        final HttpRequest2<JSONObject> request = PassportSdk.getApi().checkUpSmsStatus(key, value, code, source, validity_period);

        // The timeout of 3000 is set on this request only.
        request.setTimeout(3000);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                String code = JsonUtils.getString(object, "code");
                // Any code other than A00000 ends with no callback at all, while a transport
                // failure calls onFailed(null). A caller that waits on this call therefore hears
                // only of a success or of a network failure.
                if ("A00000".equals(code)) {
                    JSONObject jsonData = JsonUtils.getJsonObject(object, "data");
                    String authCode = JsonUtils.getString(jsonData, "authCode");

                    if (callback != null) {
                        callback.onSuccess(authCode);
                    }
                }
            }

            @Override
            public void onFailed(Object t) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });

        AppContext.getRequestManager().enqueue(request);
    }

    // the verify centre's check of a value (the entered code, or the phone whose upstream SMS is awaited) under the
    // session's tokens: the verify pages' second inspection calls it with one key
    public static void verifyCenterCode(String key, final AccountCallback callback) {
        // Has the same name as the three-argument verifyCenterCode, which sends an email code
        // instead; this overload checks the key through verifyCenterVerify.
        verifyCenterVerify(key, callback);
    }

    /**
     * Checks the phone's account again (check_account) for the tokens of its next step: the
     * answer's code with the token and auth_token of its data.
     */
    public static void checkPhoneAccount(String phone, String areaCode, final RequestCallback<com.iqiyi.passportsdk.bean.LoginResult> callback) {
        // Goes through the IPBAPI interface made by AppContext.createApi rather than
        // PassportSdk.getApi, with fixed "1" and 1 arguments.
        HttpRequest2<JSONObject> request = AppContext.createApi(com.iqiyi.psdk.base.iface.IPBAPI.class).checkAccount(areaCode, phone, "1", 1);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Every answer goes to onSuccess, whatever its code, so the caller must check the
                // LoginResult's code. Only a transport failure reaches onFailed.
                JSONObject data = json == null ? null : json.optJSONObject("data");
                callback.onSuccess(new com.iqiyi.passportsdk.bean.LoginResult(JsonUtils.getString(json, "code"),
                        JsonUtils.getString(data, "auth_token"), JsonUtils.getString(data, "token")));
            }

            @Override
            public void onFailed(Object error) {
                callback.onFailed(error);
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }
}
