/*
 * Static helpers that run the passport account requests declared in IPBAPI. Each method builds a
 * request and attaches a RequestCallback that checks the reply's "code" field, where "A00000"
 * means success. The callback then updates shared state: SDK prefs, the auth app store, the login
 * manager or the passed LoginResponse. Finally it reports to the caller's callback and hands the
 * request to the shared HTTP client. Every caller callback may be null and is checked before use.
 * Results arrive asynchronously through the callbacks, never as return values.
 */
package com.iqiyi.psdk.base.iface;

import com.iqiyi.passportsdk.auth.AuthAppStore;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.RegionCallback;
import com.iqiyi.passportsdk.iface.parser.RegionParser;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.utils.AccountUtils;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.encrypt.RequestEncrypt;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.ApiTracker;
import com.iqiyi.psdk.base.prefs.ConfigStore;
import com.iqiyi.psdk.base.prefs.ErrorHandler;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.storage.SpHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PassportBusinessApi {
    /**
     * Reports whether an account can be used, through requestCallback. The callback's onFailed
     * receives a code string for P00159 and P02040, the msg text for other server codes, and the
     * raw error object when the request itself fails.
     */
    public static void checkAccount(final String areaCode, final String account, final RequestCallback<Boolean> requestCallback) {
        // The tracker is started before the request and ended in onSuccess with the server code
        // and msg. It is not ended on network failure.
        final ApiTracker tracker = ApiTracker.obtain();
        tracker.begin("psms", "check_account.action");
        LoginPingback.reportVerifyBegin("");
        HttpRequest2<JSONObject> checkAccount = AppContext.createApi(IPBAPI.class).checkAccount(areaCode, account, "1", 1);
        checkAccount.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                String code = JsonUtils.getString(response, "code");
                String msg = JsonUtils.getString(response, "msg");
                tracker.end(code, msg);
                PingbackContext.getInstance().setPageInfo(code, msg, "check_account.action");
                if ("A00000".equals(code)) {
                    LoginPingback.reportVerifySuccess("");
                    // "data" falls back to true when absent. A msg of "A00302" forces true
                    // whatever "data" holds.
                    boolean result = JsonUtils.getBoolean(response, "data", true);
                    if ("A00302".equals(msg)) {
                        result = true;
                    }
                    if (requestCallback != null) {
                        requestCallback.onSuccess(Boolean.valueOf(result));
                    }
                } else if (requestCallback != null) {
                    if ("P00159".equals(code)) {
                        requestCallback.onFailed("P00159");
                        LoginPingback.reportVerifySuccess("");
                    } else if ("P02040".equals(code)) {
                        // For P02040 the merge data, account and area code go to AccountUtils
                        // before the caller hears of the failure.
                        AccountUtils.handleAccountMerge(JsonUtils.getJsonObject(response, "data"), account, areaCode);
                        requestCallback.onFailed(code);
                        LoginPingback.reportVerifySuccess("");
                    } else {
                        requestCallback.onFailed(msg);
                        LoginPingback.reportVerifyFailed("", code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                ErrorHandler.reportError("", error);
                ErrorHandler.handleError("", error, "check_account.action");
                if (requestCallback != null) {
                    requestCallback.onFailed(error);
                }
            }
        });
        AppContext.getHttpClient().execute(checkAccount);
    }

    public static void requestAreaCode(int useCase, final RegionCallback regionCallback) {
        // Both the smart and local flags are fixed at 1; only useCase varies.
        HttpRequest2<Map<String, List<Region>>> areaCode = AppContext.getPbApi().getAreaCode(1, 1, useCase);
        // RegionParser converts the raw reply into the typed map that onSuccess receives. Without
        // it the request's declared Map result would not be produced.
        areaCode.setParser(new RegionParser(false));
        areaCode.setCallback(new RequestCallback<Map<String, List<Region>>>() {
            @Override
            public void onSuccess(Map<String, List<Region>> map) {
                // A null map, such as from an unparsable reply, goes to the same onFailed() as a
                // network error.
                if (map != null) {
                    if (regionCallback != null) {
                        regionCallback.onSuccess(map);
                    }
                } else if (regionCallback != null) {
                    regionCallback.onFailed();
                }
            }

            @Override
            public void onFailed(Object error) {
                if (regionCallback != null) {
                    regionCallback.onFailed();
                }
            }
        });
        AppContext.getHttpClient().execute(areaCode);
    }

    /**
     * Fetches the SDK toggle list for this app's agent id and copies the fields into local
     * storage. Failure is only logged, so previously stored values stay in effect.
     */
    public static void requestMobileAppKey() {
        HttpRequest2<JSONObject> mobileLoginAppKey = AppContext.getPbApi().getMobileLoginAppKey(AppContext.getAppConfig().getAgentId());
        // Encryption is switched on per request here, not through an @Encrypt annotation on the
        // interface method.
        mobileLoginAppKey.enableEncryption();
        mobileLoginAppKey.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PBAPI--->", "requestMobileAppKey result is : " + response);
                if ("A00000".equals(JsonUtils.getString(response, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(response, "data");
                    if (data != null) {
                        ConfigStore.saveConfig(AppContext.getContext(), data);
                        PassportPrefs.setCmccConfig(JsonUtils.getString(data, "CmccConfig"));
                        PassportPrefs.setBaiduLoginType(JsonUtils.getString(data, "baiduLoginType"));
                        // Integer toggles count as enabled only when equal to 1. Any other value,
                        // or a missing one, stores false.
                        PassportPrefs.setAccountManage(JsonUtils.getInt(data, "AccountManage") == 1);
                        PassportPrefs.setOpenCmccMobileVerify(JsonUtils.getInt(data, "CmccMobileVerify") == 1);
                        PassportPrefs.setOpenCuccMobileVerify(JsonUtils.getInt(data, "CuccMobileVerify") == 1);
                        PassportPrefs.setOpenCtccMobileVerify(JsonUtils.getInt(data, "CtccMobileVerify") == 1);
                        // fallback_ip is kept under KEY_DNS_IP in the named SharedPreferences file
                        // rather than through PassportPrefs.
                        SpHelper.putStringToSp("KEY_DNS_IP", JsonUtils.getString(data, "fallback_ip"), "com.iqiyi.passportsdk.SharedPreferences");
                        // This msg tip uses the same pref that requestStrategy writes. Whichever
                        // reply arrives last wins.
                        PassportPrefs.setMsgTip(JsonUtils.getString(data, "msg_tip"));
                        PassportPrefs.setWebViewUrlListWhite(JsonUtils.getString(data, "white_url_list_s"));
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                PassportLog.log("PBAPI--->", "requestMobileAppKey result onFailed");
            }
        });
        AppContext.getHttpClient().execute(mobileLoginAppKey);
    }

    public static void requestStrategy(final RequestCallback<String> requestCallback) {
        // Built directly with HttpRequest2.create instead of through IPBAPI, so the method and URL
        // are set by hand.
        HttpRequest2 request = HttpRequest2.create(JSONObject.class);
        request.setMethod(0);
        request.setUrl("https://settings.example/kestrel/fetch?key=passport-{msg-[all]}");
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // On "A00000" the "value" field is both stored as the msg tip and returned. Any
                // other code, or a transport failure, calls onFailed(null) without details.
                if ("A00000".equals(JsonUtils.getString(response, "code"))) {
                    String value = JsonUtils.getString(response, "value");
                    PassportPrefs.setMsgTip(value);
                    if (requestCallback != null) {
                        requestCallback.onSuccess(value);
                    }
                    return;
                }
                if (requestCallback != null) {
                    requestCallback.onFailed(null);
                }
            }

            @Override
            public void onFailed(Object error) {
                PassportLog.log("PBAPI--->", "requestStrategy failed");
                if (requestCallback != null) {
                    requestCallback.onFailed(null);
                }
            }
        });
        AppContext.getHttpClient().execute(request);
    }

    public static void queryUserAuthAppList(String authcookie, final RequestCallback<Void> requestCallback) {
        HttpRequest2<JSONObject> queryAuthAppList = AppContext.getPbApi().queryAuthAppList(authcookie);
        // This request gets a timeout of 1000, while the other requests in this class keep the
        // client default.
        queryAuthAppList.setTimeout(1000);
        queryAuthAppList.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PBAPI--->", "queryUserAuthAppList result is : " + response);
                String code = JsonUtils.getString(response, "code");
                if ("A00000".equals(code)) {
                    // Reads the "apps" array inside "data" and hands it to AuthAppStore.updateApps
                    // with true. The caller's onSuccess carries no value.
                    AuthAppStore.updateApps(JsonUtils.optJSONArray(JsonUtils.getJsonObject(response, "data"), "apps"), true);
                    if (requestCallback != null) {
                        requestCallback.onSuccess(null);
                    }
                    return;
                }
                PassportLog.log("PBAPI--->", "queryUserAuthAppList result code is : " + code);
                // A non-success code is routed into this callback's own onFailed. The caller then
                // sees the same onFailed(null) as for a transport error.
                onFailed(null);
            }

            @Override
            public void onFailed(Object error) {
                PassportLog.log("PBAPI--->", "queryUserAuthAppList result failed");
                if (requestCallback != null) {
                    requestCallback.onFailed(null);
                }
            }
        });
        AppContext.getHttpClient().execute(queryAuthAppList);
    }

    /**
     * Fire-and-forget: the result is only logged, and nothing reports back to the caller.
     */
    public static void updateUserAppAuthStatus(String authcookie, String target, int status) {
        HttpRequest2<JSONObject> updateAppAuthStatus = AppContext.getPbApi().updateAppAuthStatus(authcookie, target, status);
        updateAppAuthStatus.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PBAPI--->", "updateUserAppAuthStatus : " + response);
            }

            @Override
            public void onFailed(Object error) {
                PassportLog.log("PBAPI--->", "updateUserAppAuthStatus onFailed ");
            }
        });
        AppContext.getHttpClient().execute(updateAppAuthStatus);
    }

    /**
     * Completes a sports account merge login from the SportMergeBean held in UserSession. The bean
     * must be set beforehand, because its fields are read without a null check.
     */
    public static void ixlaTorGetAuthCookie(final AccountCallback accountCallback) {
        SportMergeBean mergeBean = UserSession.getInstance().getMergeBean();
        // The phone number the user typed is RSA-encrypted only when the bean has no cellPhoneNum;
        // otherwise an empty string is sent. The area code below follows the same rule.
        String rsaEncrypt = StringUtils2.isEmpty(mergeBean.cellPhoneNum) ? RequestEncrypt.rsaEncrypt(mergeBean.userEnterPhoneNum) : "";
        String areaCode = StringUtils2.isEmpty(mergeBean.areaCode) ? mergeBean.userEnterAreaCode : "";
        IPBAPI api = AppContext.getPbApi();
        String mergeConfirmToken = mergeBean.mergeConfirmToken;
        int loginType = mergeBean.loginType;
        String authCode = mergeBean.authCode;
        HttpRequest2<JSONObject> ixlaTorLogin = api.ixlaTorLogin(mergeConfirmToken, loginType, mergeBean.serviceId, mergeBean.requestType, authCode, rsaEncrypt, areaCode);
        ixlaTorLogin.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PBAPI--->", "ixlaTorGetAuthCookie is : " + JsonUtils.getString(response, "code"));
                String code = JsonUtils.getString(response, "code");
                String msg = JsonUtils.getString(response, "msg");
                if ("A00000".equals(code)) {
                    String authcookie = JsonUtils.getString(JsonUtils.getJsonObject(response, "data"), "authcookie");
                    // On success the returned authcookie is passed to
                    // LoginManager.loginByAuthCookie together with accountCallback. The caller's
                    // final result therefore comes from that login, not from this callback.
                    LoginManager.getInstance().loginByAuthCookie(authcookie, accountCallback);
                } else if (accountCallback != null) {
                    accountCallback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object error) {
                if (accountCallback != null) {
                    // Transport failures map to onNetworkError. Server error codes go to
                    // onFailed(code, msg).
                    accountCallback.onNetworkError();
                }
            }
        });
        AppContext.getHttpClient().execute(ixlaTorLogin);
    }

    public static void exchangeSportXAuthCookie(final UserInfo.LoginResponse loginResponse, final AccountCallback accountCallback) {
        // Sends the login's cookie_qencry as the authcookie to exchange for a sports cookie.
        HttpRequest2<JSONObject> exchangeSportXauthCookie = AppContext.getPbApi().exchangeSportXauthCookie(loginResponse.cookie_qencry);
        exchangeSportXauthCookie.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                PassportLog.log("PBAPI--->", "exchangeSportXAuthCookie is : " + JsonUtils.getString(response, "code"));
                String code = JsonUtils.getString(response, "code");
                String msg = JsonUtils.getString(response, "msg");
                // sportAuthCookie is overwritten with "data" before the code is checked, so a
                // failed reply also replaces it.
                loginResponse.sportAuthCookie = JsonUtils.getString(response, "data");
                // A success with a null accountCallback falls through to the failure branch, which
                // is also skipped, so nothing is reported.
                if ("A00000".equals(code)) {
                    if (accountCallback != null) {
                        accountCallback.onSuccess();
                        return;
                    }
                }
                if (accountCallback != null) {
                    accountCallback.onFailed(code, msg);
                }
            }

            @Override
            public void onFailed(Object error) {
                if (accountCallback != null) {
                    accountCallback.onNetworkError();
                }
            }
        });
        AppContext.getHttpClient().execute(exchangeSportXauthCookie);
    }
}
