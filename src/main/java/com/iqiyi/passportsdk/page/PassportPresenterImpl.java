/*
 * Runs the post-login multi-account check and the account switch for a passport screen, using
 * IPassportApi requests added to the shared request queue. start reads the auth cookie, sends
 * isSatisfyMultiAccount and parses the JSON into an IndicatorView. It then hands the page that
 * view, but only when the code is A00000, and null otherwise; execute and a logged-in exitPage go
 * the same way. The switch runs in steps: switchAccount returns a token through showMessage,
 * verifySms trades an SMS code for a token, and submitCode exchanges a token for an authcookie and
 * logs in with it. SmsVerifyPresenter passes a null page and uses verifySms and submitCode, which
 * answer through their own callbacks.
 */
package com.iqiyi.passportsdk.page;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.multiaccount.AccountListData;
import com.iqiyi.passportsdk.multiaccount.IndicatorView;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ends a login on a passport screen: the server is asked whether the logged-in account has
 * others on this device (multi_account), and the screen's PassportPageHelper gets the answer —
 * or null when there is none to offer (no user, a refusal or no network), which lets it close.
 */
public class PassportPresenterImpl implements PassportPresenter {

    /**
     * start, exitPage and switchAccount send every answer to this page; verifySms and submitCode
     * never read it.
     */
    private final PassportPageHelper page;

    public PassportPresenterImpl(PassportPageHelper page) {
        this.page = page;
    }

    @Override
    public void start() {
        String authCookie = PassportAccountInfo.getAuthCookie();
        IPassportApi api = AppContext.createApi(IPassportApi.class);
        // Without a cookie or an API instance, no request is sent and the page is told at once
        // with null, the same as for a refusal.
        if (authCookie == null || authCookie.isEmpty() || api == null) {
            page.handleLoginResult(null);
            return;
        }
        HttpRequest2<IndicatorView> request = api.isSatisfyMultiAccount(authCookie);
        // Missing keys become empty strings through optString, or false and no accounts; for
        // example, data {"hasMultiAccount":true,"accounts":[{"uid":"1"},5]} gives one account,
        // because optJSONObject returns null for the non-object entry and that entry is skipped.
        request.setParser(json -> {
            JSONObject answer = json;
            IndicatorView view = new IndicatorView();
            view.code = answer == null ? null : answer.optString("code");
            view.msg = answer == null ? null : answer.optString("msg");
            JSONObject data = answer == null ? null : answer.optJSONObject("data");
            view.hasMultiAccount = data != null && data.optBoolean("hasMultiAccount");
            view.tip = data == null ? null : data.optString("tip");
            JSONArray accounts = data == null ? null : data.optJSONArray("accounts");
            // The condition rechecks the null array on every pass, so an absent list leaves
            // accounts empty.
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject one = accounts.optJSONObject(i);
                if (one != null) {
                    AccountListData.AccountItem item = new AccountListData.AccountItem();
                    item.uid = one.optString("uid");
                    item.name = one.optString("name");
                    item.phone = one.optString("phone");
                    item.areaCode = one.optString("area_code");
                    view.accounts.add(item);
                }
            }
            return view;
        });
        request.setCallback(new RequestCallback<IndicatorView>() {
            @Override
            public void onSuccess(IndicatorView view) {
                // Any code other than A00000 reaches the page as null, so the page handles a
                // refusal the same way as no answer.
                page.handleLoginResult(view != null && "A00000".equals(view.code) ? view : null);
            }

            @Override
            public void onFailed(Object error) {
                page.handleLoginResult(null);
            }
        });
        AppContext.getRequestQueue().add(request);
    }

    @Override
    public void execute() {
        // Sends the same request as start, with no state that differs between the two.
        start();
    }

    /** Leaving the login: a logged-in user still gets the check, otherwise the screen just closes. */
    @Override
    public void exitPage() {
        // Login is checked through AppContext rather than through the cookie; if the cookie is
        // empty, start still sends null to the page.
        if (AppContext.isLogin()) {
            start();
        } else {
            page.handleLoginResult(null);
        }
    }

    // The account switch (rec/switch_account), its SMS check (rec/verify_login), the
    // switch login with the token (reglogin/switch_login) and turning the offer off (rec/disable_tips)
    private static final int SERVICE_ID = 1;
    /**
     * Passed as the int request type to switchLogin and as a string to verifyLogin, so both calls
     * carry the same value, as SERVICE_ID does.
     */
    private static final int REQUEST_SWITCH = 9;

    /**
     * Returns null, not an empty string, when data or its token is absent, because of the explicit
     * null default; verifySms relies on this to detect a missing token.
     */
    private static String token(JSONObject answer) {
        JSONObject data = answer == null ? null : answer.optJSONObject("data");
        return data == null ? null : data.optString("token", null);
    }

    @Override
    public void switchAccount(String uid) {
        IPassportApi api = AppContext.createApi(IPassportApi.class);
        HttpRequest2<JSONObject> request = api.switchAccount(PassportAccountInfo.getAuthCookie(), uid, null);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                // Code, message and token fill showMessage's three slots as they come, so the page
                // can tell a failed request (all three null) from a refusal, which carries a code
                // string.
                page.showMessage(answer == null ? null : answer.optString("code"),
                        answer == null ? null : answer.optString("msg"), token(answer));
            }

            @Override
            public void onFailed(Object error) {
                page.showMessage(null, null, null);
            }
        });
        AppContext.getRequestQueue().add(request);
    }

    @Override
    public void disableReminder() {
        // No callback is set, so neither the page nor any caller hears whether the request
        // succeeded.
        AppContext.getRequestQueue().add(AppContext.createApi(IPassportApi.class)
                .disableTip(PassportAccountInfo.getAuthCookie(), null));
    }

    @Override
    public void submitCode(String token, final com.iqiyi.passportsdk.callback.AccountCallback callback) {
        HttpRequest2<com.iqiyi.passportsdk.model.UserInfo.LoginResponse> request = AppContext.createApi(IPassportApi.class).switchLogin(
                token, SERVICE_ID, null, null, null, null, REQUEST_SWITCH, PassportAccountInfo.getAuthCookie());
        // The parser runs before the callback and can only return a LoginResponse, so it keeps the
        // refusal's code in slot 0 and its message in slot 1 for onSuccess to report.
        final String[] refusal = new String[2];
        request.setParser(answer -> {
            JSONObject data = answer == null ? null : answer.optJSONObject("data");
            if (answer == null || !"A00000".equals(answer.optString("code")) || data == null) {
                refusal[0] = answer == null ? null : answer.optString("code");
                refusal[1] = answer == null ? null : answer.optString("msg");
                return null;
            }
            com.iqiyi.passportsdk.model.UserInfo.LoginResponse response = new com.iqiyi.passportsdk.model.UserInfo.LoginResponse();
            // Only the authcookie is taken from data; the other response fields stay at their
            // defaults, and loginByAuthCookie logs in with the cookie alone.
            response.cookie_qencry = data.optString("authcookie");
            return response;
        });
        request.setCallback(new RequestCallback<com.iqiyi.passportsdk.model.UserInfo.LoginResponse>() {
            @Override
            public void onSuccess(com.iqiyi.passportsdk.model.UserInfo.LoginResponse response) {
                // A null from the parser or an empty cookie ends in onFail with the saved refusal;
                // an A00000 answer whose authcookie is missing gives onFail(null, null), because
                // the parser filled no slot.
                if (response == null || response.cookie_qencry == null || response.cookie_qencry.isEmpty()) {
                    callback.onFail(refusal[0], refusal[1]);
                } else {
                    com.iqiyi.passportsdk.login.LoginManager.getInstance().loginByAuthCookie(response.cookie_qencry, callback);
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        });
        AppContext.getRequestQueue().add(request);
    }

    @Override
    public void verifySms(String uid, String code, String areaCode, String phone, final RequestCallback callback) {
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportApi.class).verifyLogin(
                PassportAccountInfo.getAuthCookie(), uid, code, areaCode, phone,
                String.valueOf(SERVICE_ID), String.valueOf(REQUEST_SWITCH), null);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject answer) {
                String switchToken = token(answer);
                // Success needs both A00000 and a token; an A00000 answer without data.token fails
                // with the server's msg, or with null when msg is absent, because of the explicit
                // null default.
                if (answer != null && "A00000".equals(answer.optString("code")) && switchToken != null) {
                    callback.onSuccess(switchToken);
                } else {
                    callback.onFailed(answer == null ? null : answer.optString("msg", null));
                }
            }

            @Override
            public void onFailed(Object error) {
                // The raw error object is passed on to the caller, unlike the page paths, which
                // reduce a failure to null.
                callback.onFailed(error);
            }
        });
        AppContext.getRequestQueue().add(request);
    }
}
