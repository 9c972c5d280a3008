/*
 * Sends the passport requests that keep a session going and hands each answer to an
 * AccountCallback. The two cookie calls both go through sendCodeRequest-style handling in
 * sendCookieRequest: it numbers each request and raises the status to 1. On an "A00000" answer it
 * may write the returned authcookie onto the current user. refreshSelfInfo instead builds a fresh
 * login response from the profile in the answer and saves it with the cookie that was sent. All
 * requests are queued on AppContext's request manager, so the results arrive later through the
 * callbacks.
 */
package com.iqiyi.psdk.base.login;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.context.ContextHolder;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The logged-in session against the passport server: the authcookie renewed or upgraded (the
 * stored user keeps the cookie the server answers with) and the user's profile fetched again
 * for a cookie (the stored user replaced by the server's). Each answers "A00000" with
 * onSuccess, another code with onFail(code, msg), no answer with onNetworkError. The login
 * status is 1 while a cookie request is out.
 */
public class PassportLoginManager {

    private static final PassportLoginManager INSTANCE = new PassportLoginManager();

    /**
     * 1 while a cookie request is out and 0 otherwise; volatile so a read from another thread sees
     * the latest write.
     */
    private volatile int loginStatus;

    /**
     * Each cookie request takes the next number, and only the answer of the newest one drops the
     * status to 0. For example, request 1 gets seq 1 and request 2 gets seq 2. When answer 1
     * arrives second, 1 is not 2, so the status stays 1 until answer 2 comes.
     */
    private final AtomicInteger requestSeq = new AtomicInteger();

    public static PassportLoginManager getInstance() {
        return INSTANCE;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    /** Forgets the cookie request that is out: its answer no longer holds the status. */
    public void cancelPending() {
        // The sequence is not advanced, so the pending request's callback still runs and reports
        // its result; only the status is reset here.
        loginStatus = 0;
    }

    public void refreshCookie(String authCookie, AccountCallback callback) {
        // The upgrade always writes the returned cookie onto the current user.
        sendCookieRequest(AppContext.getPbApi().upgradeAuthcookie(authCookie, null), callback, true);
    }

    /** Renews the authcookie; keepUser stores the cookie the server answers with on the user. */
    public void renewCookie(String authCookie, AccountCallback callback, boolean keepUser) {
        // Sends the device fingerprint and device id along with the cookie.
        HttpRequest2<JSONObject> request = AppContext.getPbApi().renewAuthcookie(authCookie,
                StringUtils2.getDeviceFingerprint(), ContextHolder.getDeviceId(), null);
        sendCookieRequest(request, callback, keepUser);
    }

    /**
     * Fetches the profile of the account the authcookie belongs to and stores it as the
     * logged-in user with that cookie.
     */
    public void refreshSelfInfo(boolean silent, String authCookie, boolean fromLogin, String fields,
                                boolean verifyPhone, boolean saveUser, final AccountCallback callback) {
        // The answer decides the callback: "A00000" gives onSuccess, any other code gives onFail,
        // and no answer gives onNetworkError.
        HttpRequest2<JSONObject> request = AppContext.getPbApi().authTask(authCookie, fields);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null answer reaches onFail with both code and message null.
                String code = json == null ? null : json.optString("code");
                if (!"A00000".equals(code)) {
                    if (callback != null) {
                        callback.onFail(code, json == null ? null : json.optString("msg"));
                    }
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                JSONObject user = data == null ? null : data.optJSONObject("userinfo");
                // Without saveUser, or with no userinfo block, success is still reported but
                // nothing is stored.
                if (saveUser && user != null) {
                    // The new response holds only the fields set here plus the cookie, rather than
                    // being merged into the current user's response.
                    UserInfo.LoginResponse response = new UserInfo.LoginResponse();
                    response.setUserId(user.optString("uid"));
                    response.uname = user.optString("nickname");
                    response.phone = user.optString("phone");
                    response.area_code = user.optString("area_code");
                    // A missing jointime becomes 0. Nickname, phone and area code become "" when
                    // absent, while gender, birthday, self_intro and icon stay null.
                    response.jointime = user.optLong("jointime");
                    response.gender = user.optString("gender", null);
                    response.birthday = user.optString("birthday", null);
                    response.self_intro = user.optString("self_intro", null);
                    response.icon = user.optString("icon", null);
                    // The cookie saved is the one this request was sent with; the answer's data is
                    // not read for a cookie.
                    response.cookie_qencry = authCookie;
                    LoginManager.getInstance().saveLoginResult(response);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    private void sendCookieRequest(HttpRequest2<JSONObject> request, final AccountCallback callback, final boolean keepUser) {
        // The number is taken before the status is raised, so this request counts as the newest
        // from here on.
        final int seq = requestSeq.incrementAndGet();
        loginStatus = 1;
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // The status drops before the code is checked, so an error answer from the newest
                // request also clears it.
                if (seq == requestSeq.get()) {
                    loginStatus = 0;
                }
                String code = json == null ? null : json.optString("code");
                if (!"A00000".equals(code)) {
                    if (callback != null) {
                        callback.onFail(code, json == null ? null : json.optString("msg"));
                    }
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // A missing authcookie gives null, and then the user is left as it is while
                // success is still reported.
                String cookie = data == null ? null : data.optString("authcookie", null);
                UserInfo user = AppContext.getCurrentUser();
                if (keepUser && !StringUtils2.isEmpty(cookie) && user != null && user.getLoginResponse() != null) {
                    // The current user's response is changed in place and then saved, so in-memory
                    // readers see the new cookie at once.
                    user.getLoginResponse().cookie_qencry = cookie;
                    AppContext.saveUserInfo(user);
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(Object error) {
                // A network failure of the newest request clears the status the same way an answer
                // does.
                if (seq == requestSeq.get()) {
                    loginStatus = 0;
                }
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }
}
