/*
 * Implements the extra-module operations of the passport layer. It forwards most calls to
 * PassportExtraApi, DeviceAuthHelper, MdeviceApiNew or the login UI, and reports results through
 * the caller's Callback. Third-party sign-in follows one path: obtainWxCodeWithOptions or
 * authorizeThirdParty gets a code or token, and requestLoginInfo exchanges it for profile JSON.
 * When binding is asked for, syncUserInfo then copies icon and nickname into the account through
 * updateUserIcon and sendExtraToken. Successful updates rewrite the cached UserInfo through
 * AppContext and clear the matching PassportPrefs incomplete flags. Results that arrive later are
 * routed through shared singletons: the LoginManager listener, the ThirdLoginHolder listener and
 * the MdeviceCache callback.
 */
package com.iqiyi.passportsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import account.editinfo.ui.AvatarUploader;
import account.selfinfo.ui.SelfInfoShowHelper;
import passport.ui.common.util.DialogUtils;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.interflowclient.InterflowHelper;
import com.iqiyi.passportsdk.login.DeviceAuthHelper;
import com.iqiyi.passportsdk.login.LoginListener;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.MdeviceApiNew;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.MdeviceCallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.login.third.LoginResultListener;
import com.iqiyi.pui.login.third.QQAuthActivity;
import com.iqiyi.pui.login.third.ThirdLoginHolder;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.exui.R;

import java.lang.ref.SoftReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.Callback;

public class PassportModule extends PassportExtraModule {

    /**
     * Installs a one-shot LoginManager listener. On the first login success it reports null to
     * successCallback, if there is one, then clears itself so later logins do not call it again.
     */
    protected void notifyLoginSuccess(final Callback successCallback) {
        LoginManager.getInstance().setLoginListener(new LoginListener() {
            @Override
            public void onSuccess(Object returnMsg) {
                if (successCallback != null) {
                    successCallback.onSuccess(null);
                }
                LoginManager.getInstance().setLoginListener(null);
            }
        });
    }

    @Override
    public void loginUIExtra(Bundle bundle, Callback callback) {

    }

    @Override
    public void loginExtraSetAsync(Bundle bundle, Callback<PassportExBean> callback) {

    }

    /**
     * Delegates to DeviceAuthHelper.isAuthorizationAllowed with the key exactly as given.
     */
    @Override
    public boolean isExtraKey(String checkKey) {
        return DeviceAuthHelper.isAuthorizationAllowed(checkKey);
    }

    /**
     * Forwards the PassportExtraApi result to callback unchanged. Here, as in
     * fetchExtraJsonObject, callback is dereferenced directly, so callers must pass a non-null
     * one.
     */
    @Override
    public void requestExtraSix(String nick, String icon, String fansDou, String sex, String sexStr, String signature, Callback<String> callback) {
        PassportExtraApi.updatePaopaoInfo(nick, icon, fansDou, sex, sexStr, signature, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(Object obj) {
                callback.onFail(obj);
            }
        });
    }

    @Override
    public void fetchExtraJsonObject(Callback<JSONObject> callback) {
        PassportExtraApi.getCityList2(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(Object obj) {
                callback.onFail(obj);
            }
        });
    }

    /**
     * Opens the lite account page only when SelfInfoShowHelper says the self-info page is needed.
     * It first arms notifyLoginSuccess, so the callback fires once login succeeds from that page.
     * Otherwise it reports success at once with null.
     */
    protected void launchLiteAccount(PassportExBean passportExBean, Callback callback) {
        if (SelfInfoShowHelper.needSelfInfoPage()) {
            notifyLoginSuccess(callback);
            // These defaults stay as empty strings and false when passportExBean is null. When the
            // bean exists but extras2 is null, the four strings become null instead.
            String title = "", rpage = "", block = "", rseat = "";
            boolean donotAllowJumpNick = false, donotAllowJumpIcon = false,
                donotAllowJumpGender = false, donotAllowJumpSelf = false,
                donotAllowJumpDN = false, donotAllowJumpEdit = false;
            if (passportExBean != null) {
                title = passportExBean.extras2 != null ? passportExBean.extras2.getString("psdk_key_title") : null;
                rpage = passportExBean.extras2 != null ? passportExBean.extras2.getString("rpage") : null;
                block = passportExBean.extras2 != null ? passportExBean.extras2.getString("block") : null;
                rseat = passportExBean.extras2 != null ? passportExBean.extras2.getString("rseat") : null;

                donotAllowJumpNick = passportExBean.extras2 != null && passportExBean.extras2.getBoolean("psdk_key_jump_nick");
                donotAllowJumpIcon= passportExBean.extras2 != null && passportExBean.extras2.getBoolean("psdk_key_jump_icon");
                donotAllowJumpGender= passportExBean.extras2 != null && passportExBean.extras2.getBoolean("pskd_key_jump_gender");
                donotAllowJumpSelf= passportExBean.extras2 != null && passportExBean.extras2.getBoolean("psdk_key_jump_birth");
                donotAllowJumpDN= passportExBean.extras2 != null && passportExBean.extras2.getBoolean("pskd_key_jump_default_nick");
                donotAllowJumpEdit = passportExBean.extras2 != null && passportExBean.extras2.getBoolean("psdk_key_lite_jump_from_paopao");

                // Each flag read from extras2 is copied into the UserSession singleton through the
                // setter shown; for example, psdk_key_jump_nick goes to setShowSmsCode. The bundle
                // keys, including the pskd_ spellings, must match exactly what callers put in.
                UserSession.getInstance().setShowSmsCode(donotAllowJumpNick);
                UserSession.getInstance().setAgreeProtocol(donotAllowJumpSelf);
                UserSession.getInstance().setUnbindHint(donotAllowJumpGender);
                UserSession.getInstance().setNeedSmsVerify(donotAllowJumpDN);
                UserSession.getInstance().setMobileBind(donotAllowJumpEdit);
                UserSession.getInstance().setFaceVerify(donotAllowJumpIcon);

            }
            LiteAccountActivity.start(AppContext.getContext(), false, title,
                34, rpage, block, rseat, true);
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void deleteExtraField(String key, Callback callback) {

    }

    /**
     * Each isExtra* check below returns one PassportPrefs incomplete flag for the profile field
     * named in that call.
     */
    @Override
    public boolean isExtraEnabled() {
        return PassportPrefs.isSelfIntroIncomplete();
    }

    @Override
    public boolean isExtraBound() {
        return PassportPrefs.isNickIncomplete();
    }

    @Override
    public boolean isExtraVerified() {
        return PassportPrefs.isIconIncomplete();
    }

    @Override
    public boolean isExtraActive() {
        return PassportPrefs.isGenderIncomplete();
    }

    @Override
    public boolean isExtraPending() {
        // Reports pending when either the province or the city is still marked incomplete.
        return PassportPrefs.isProvinceIncomplete() || PassportPrefs.isCityIncomplete();
    }

    @Override
    public boolean isExtraValid() {
        return PassportPrefs.isBirthdayIncomplete();
    }

    @Override
    public void resetExtra() {
        // 华为手机不调用generate_opt接口
        if (AppContext.isBaiduPlatform() && AppContext.isLogin()) {
            // The token_tobd value is overwritten with an empty string, and only then is the
            // generated key passed to the account service. A failure is only logged.
            InterflowHelper.generateOptKey(1, new GetTokenCallback() {
                @Override
                public void onSuccess(String token) {
                    PingbackSender.saveValue("token_tobd", "");
                    LogBuffer.log("sendBaiduAtoken", "调用了SapiAccountManager.getInstance().getAccountService().setIqiyiAccessToken");
                    AppContext.getAccountManager().getAccountService().setAccessToken(token);
                }

                @Override
                public void onFail() {
                    LogBuffer.log("sendBaiduAtoken", "generate_opt onFail");
                }
            });
        } else {
            LogBuffer.log("sendBaiduAtoken", "华为手机不调generate_opt接口");
        }
    }

    @Override
    public void handleExtraBean(PassportExBean passportExBean, Callback<String> callback) {
        // A missing extras2 yields 0. Zero skips the freeze-window check below and goes straight
        // to the self-info decision.
        int freezeTime = passportExBean.extras2 != null ? passportExBean.extras2.getInt("psdk_key_freeze_time") : 0;
        // Every outcome is reported through onSuccess, never onFail. The codes are: P90 for a
        // negative freeze time, P91 inside the freeze window, P92 when the page is shown, and P93
        // when it is not needed.
        if (freezeTime < 0) {
            notifySuccessDirect(callback, "P90");
            return;
        }
        long now = System.currentTimeMillis();
        // freezeTime is in hours, so 24 gives 24 * 60 * 60 * 1000 = 86,400,000 ms since the stored
        // time. The product is computed in long, so large hour values do not overflow.
        if (freezeTime > 0 && now - PassportSpUtils.getFreezeTime() <= freezeTime * 60L * 60 * 1000) {
            notifySuccessDirect(callback, "P91");
            return;
        }
        // In the P92 branch the callback first receives P92. Because launchLiteAccount arms the
        // login listener with the same callback, it can later also receive onSuccess(null) after
        // login. The freeze time is stamped with now, so with freezeTime 24 any call within the
        // next 24 hours returns P91.
        if (SelfInfoShowHelper.needSelfInfoPage()) {
            notifySuccessDirect(callback, "P92");
            PassportSpUtils.setFreezeTime(now);
            LoginManager.getInstance().setLoginFlag(false);
            launchLiteAccount(passportExBean, callback);
        } else {
            notifySuccessDirect(callback, "P93");
        }
    }

    /**
     * Both notify helpers tolerate a null callback. The receiver below relies on this, because it
     * passes SoftReference.get() results that may be null.
     */
    private static void notifySuccess(Callback<String> callback, String code) {
        notifySuccessDirect(callback, code);
    }

    private static void notifyFailure(Callback<String> callback, Object result) {
        if (callback != null) {
            callback.onFail(result);
        }
    }

    /**
     * Handles one GET_WX_CODE local broadcast. The callback is held through a SoftReference, so if
     * it has been collected, the outcome is silently dropped by the null-tolerant notify helpers.
     */
    private class WxCodeReceiver extends BroadcastReceiver {
        SoftReference<Callback<String>> cb;
        boolean returnJson;
        boolean bindAccountFlag;

        WxCodeReceiver(Callback<String> cb, boolean returnJson, boolean bindAccountFlag) {
            this.cb = new SoftReference<>(cb);
            this.returnJson = returnJson;
            this.bindAccountFlag = bindAccountFlag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before handling, so the receiver runs at most once per registration even
            // if the broadcast is sent again.
            LocalBroadcastManager.getInstance(AppContext.getContext())
                .unregisterReceiver(this);
            if (intent != null) {
                String wxCode = intent.getStringExtra("code");
                String errorCode = intent.getStringExtra("wx_error_code");
                String errorMsg = intent.getStringExtra("wx_error_msg");
                // In JSON mode the code and the WeChat error fields come back as a JSON string via
                // onSuccess. This happens even when the code is empty or the intent carried an
                // error.
                if (returnJson) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", wxCode);
                        json.put("wx_error_code", errorCode);
                        json.put("wx_error_msg", errorMsg);
                    } catch (JSONException e) {
                        ErrorReporter.report(e);
                    }
                    String data = String.valueOf(json);
                    LogBuffer.log("passport_extraModule", "obtain wxAuthInfo  Success");
                    notifySuccess(cb.get(), data);
                    return;
                }
                // Outside JSON mode, a non-empty code is exchanged for profile data with mode 29.
                // An empty code falls through to the failure handling below.
                if (!StringUtils2.isEmpty(wxCode)) {
                    LogBuffer.log("passport_extraModule", "GetWxCodeReceiver wxCode received");
                    requestLoginInfo(29, "", "", wxCode, bindAccountFlag, cb.get());
                    return;
                }
            }

            LogBuffer.log("passport_extraModule", "intent is null or wxCode is null");
            // With no intent in JSON mode, success is still reported, with an empty string. In
            // plain mode the user sees the auth-error toast, and the callback fails with that same
            // text.
            if (returnJson) {
                LogBuffer.log("passport_extraModule", "obtain wxAuthInfo failed");
                notifySuccess(cb.get(), "");
                return;
            }

            String msg = AppContext.getContext().getString(R.string.psdk_auth_err);
            ToastUtils2.showToast(AppContext.getContext(), msg);
            notifyFailure(cb.get(), msg);
        }
    }

    /**
     * The receiver is registered before loginWithWeixin is called, so a quick reply cannot arrive
     * unheard. If the request cannot start, the receiver is removed and the callback fails with
     * null.
     */
    private void obtainWxCodeWithOptions(final Callback<String> cb, boolean returnJson, boolean bindAccountFlag) {
        //regist local broadcast
        BroadcastReceiver br = new WxCodeReceiver(cb, returnJson, bindAccountFlag);
        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(br, new IntentFilter("IPassportAction.BroadCast.GET_WX_CODE"));
        boolean reqResult = PassportHelper.loginWithWeixin();
        if (!reqResult) {
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(br);
            if (cb != null) {
                cb.onFail(null);
            }
        }
        LogBuffer.log("passport_extraModule", "obtainInfoFromWx, authResult : " + reqResult);
    }

    private void obtainWxCode(final Callback<String> cb, boolean bindAccountFlag) {
        obtainWxCodeWithOptions(cb, false, bindAccountFlag);
    }

    /**
     * Callers pass mode 29 with a WeChat code, or mode 4 with a uid and access token from
     * handleAuthResult. With bindAccountFlag, the fetched icon and nickname are pushed into the
     * account through syncUserInfo. Without it, the whole response is returned as a string.
     */
    private void requestLoginInfo(int mode, String requestedUid,
                                  String accessToken, String wxCode,
                                  boolean bindAccountFlag, final Callback<String> callback) {
        PassportExtraApi.getThirdExtInfo(mode, requestedUid, accessToken, wxCode, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // A null response body counts as a failure with an empty message.
                if (data == null) {
                    notifyFailure(callback, "");
                    return;
                }
                String icon = JsonUtils.getJsonString(data, "icon");
                String nickname = JsonUtils.getJsonString(data, "nickname");

                if (bindAccountFlag) {
                    syncUserInfo(icon, nickname, callback);
                } else {
                    String iconJson = String.valueOf(data);
                    notifySuccess(callback, iconJson);
                }
            }

            @Override
            public void onFailed(Object result) {
                notifyFailure(callback, result);
            }
        });
    }

    /**
     * Compares the fetched icon and nickname with the logged-in user's values; an empty fetched
     * value counts as unchanged. Example: a fetched icon of "" and nickname "a" against a current
     * name of "b" gives isIconSame true and isNickSame false, so only sendExtraToken("a") runs.
     */
    private void syncUserInfo(final String obtainedUserIcon, final String obtainedNickName,
                              final Callback<String> callback
    ) {
        UserInfo.LoginResponse user = AppContext.getCurrentUser()
                .getLoginResponse();
        String currentUserIcon = user.icon;
        String currentUserName = user.uname;

        boolean isIconSame = true;
        boolean isNickSame = true;

        final String userIcon = obtainedUserIcon;
        final String userName = obtainedNickName;
        if (!StringUtils2.isEmpty(obtainedUserIcon)) {
            isIconSame = obtainedUserIcon.equals(currentUserIcon);
        }
        if (!StringUtils2.isEmpty(obtainedNickName)) {
            isNickSame = obtainedNickName.equals(currentUserName);
        }

        // When both values differ, the icon is updated first and the nickname only after the icon
        // succeeds. A failed icon update therefore leaves the nickname untouched.
        if (!isIconSame && !isNickSame) {
            updateUserIcon(userIcon, userName, new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    PassportPrefs.setIconIncompleteFlag(false);
                    sendExtraToken(userName, callback);
                }

                @Override
                public void onFail(Object failResult) {
                    // On icon failure, the login user entry for the fetched nickname is removed
                    // and the error is forwarded.
                    LoginManager.getInstance().removeLoginUser(userName);
                    notifyFailure(callback, failResult);
                }
            });
        } else if (isIconSame && isNickSame) {
            notifySuccess(callback, "");
        } else if (isIconSame) {
            sendExtraToken(userName, callback);
        } else {
            updateUserIcon(userIcon, userName, callback);
        }
    }

    /**
     * Sends the new icon URL through PassportExtraApi.clearIcon. On success it clears the
     * icon-incomplete flag and replaces and saves the cached UserInfo's icon, so later comparisons
     * see the new value.
     */
    private void updateUserIcon(final String userIcon, final String userName, final Callback<String> callback) {
        PassportExtraApi.clearIcon(userIcon, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                PassportPrefs.setIconIncompleteFlag(false);
                UserInfo info = AppContext.getCachedUserInfo();
                info.getLoginResponse().icon = userIcon;
                AppContext.saveUserInfo(info);
                notifySuccess(callback, "");
            }


            @Override
            public void onFailed(Object result) {
                // userName is null when the call comes from sendExtraOwner.
                LoginManager.getInstance().removeLoginUser(userName);
                if (result instanceof String) {
                    String errResult = (String) result;
                    // P00181 errors carry a readable message after '#': "P00181#text" yields
                    // "text". If there is no '#', indexOf returns -1, so substring(0) keeps the
                    // whole string.
                    if (errResult.startsWith("P00181")) {
                        String msg = errResult.substring(errResult.indexOf("#") + 1);
                        notifyFailure(callback, msg);
                        return;
                    }
                }
                notifyFailure(callback, result);
            }
        });
    }



    /**
     * Turns a third-party auth Bundle into a result. A null bundle fails: outside JSON mode it
     * shows the auth-error toast and fails with that text, and in JSON mode it fails with an empty
     * message.
     */
    private void handleAuthResult(Bundle result, boolean returnJson,
                                  Callback<String> callback,
                                  boolean bindAccountFlag
    ) {
        if (result == null) {
            String msg = "";
            if (!returnJson) {
                msg = AppContext.getContext().getString(R.string.psdk_auth_err);
                ToastUtils2.showToast(AppContext.getContext(), msg);
            }
            notifyFailure(callback, msg);
            return;
        }
        String uid = result.getString("uid");
        String accessToken = result.getString("access_token");
        String expiresIn = result.getString("expires_in");

        // JSON mode returns uid, access_token and expires_in as a JSON string. Otherwise they are
        // exchanged for profile data with mode 4.
        if (returnJson) {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("access_token", accessToken);
                json.put("expires_in", expiresIn);
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }

            String data = String.valueOf(json);
            LogBuffer.log("passport_extraModule", "obtainInfoFromQQ");
            notifySuccess(callback, data);
            return;
        }

        requestLoginInfo(4, uid, accessToken, "", bindAccountFlag, callback);
    }

    
    /**
     * Uses QQAuthActivity when PassportHelper reports QQ login available, and the account
     * service's requestLogin otherwise. Both paths end in handleAuthResult with the same flags.
     */
    private void authorizeThirdParty(final Callback<String> callback, final boolean returnJson, final boolean bindAccountFlag) {
        if (PassportHelper.isQqLoginAvailable()) {
            // The listener is stored in a shared singleton field, so a second request started
            // before the first returns replaces the first caller's handler.
            ThirdLoginHolder.getInstance().listener = new LoginResultListener() {
                @Override
                public void onResult(Bundle result) {
                    handleAuthResult(result, returnJson, callback, bindAccountFlag);
                }
            };
            Context mContext = AppContext.getContext();
            Intent intent = new Intent(mContext, QQAuthActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return;
        }

        AppContext.getAccountManager().getAccountService().requestLogin(AppContext.getContext(), new RequestCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                handleAuthResult(data, returnJson, callback, bindAccountFlag);
            }

            @Override
            public void onFailed(Object result) {
                // This failure path mirrors the null-bundle case: the toast and message appear
                // only outside JSON mode.
                String msg = "";
                if (!returnJson) {
                    msg = AppContext.getContext().getString(R.string.psdk_auth_err);
                    ToastUtils2.showToast(AppContext.getContext(), msg);
                }
                notifyFailure(callback, msg);
            }
        });
    }

    private void authorizeThird(final Callback<String> callback, boolean bindAccountFlag) {
        authorizeThirdParty(callback, false, bindAccountFlag);
    }

    /**
     * fetchExtraToken binds the fetched profile to the account. fetchExtraRegion only returns the
     * profile JSON, and fetchExtraInfo returns the raw auth fields as JSON.
     */
    @Override
    public void fetchExtraToken(Callback<String> callback) {
        authorizeThird(callback, true);
    }

    @Override
    public void fetchExtraName(final Callback<String> callback) {
        // The MdeviceCache callback is set before the dialog opens, so the dialog's later result
        // reaches this caller. Only success is forwarded.
        MdeviceCache.getInstance().setCallback(new MdeviceCallback() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
        DialogUtils.showDialog(AppContext.getContext(), 43);
    }

    @Override
    public void launchExtraBean(PassportExBean passportExBean, Callback<Void> callback) {
        launchLiteAccount(passportExBean, callback);
    }

    /**
     * The three WeChat entry points differ only in their flags. fetchExtraOwner binds icon and
     * nickname, fetchExtraValue returns the profile JSON, and fetchExtraJson returns the raw code
     * and error fields.
     */
    @Override
    public void fetchExtraOwner(Callback<String> callback) {
        obtainWxCode(callback, true);
    }

    @Override
    public void fetchExtraValue(Callback<String> callback) {
        obtainWxCode(callback, false);
    }

    @Override
    public void fetchExtraJson(Callback<String> callback) {
        obtainWxCodeWithOptions(callback, true, false);
    }

    @Override
    public void sendExtraWarn(int code, Callback callback) {
        DeviceAuthHelper.handleAuthorizationResult(code, callback);
    }

    @Override
    public void fetchExtraStatus(final Callback callback) {
        MdeviceApiNew.fetchMdevice(new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (callback != null) {
                    callback.onFail(obj);
                }
            }
        });
    }

    /**
     * This and the neighbouring DeviceAuthHelper calls pass the key or body and the callback
     * through unchanged.
     */
    @Override
    public void clearExtraKey(String key, Callback callback) {
        DeviceAuthHelper.checkDeviceThrottled(key, callback);
    }

    @Override
    public void sendExtraField(String key, Callback callback) {
        DeviceAuthHelper.requestVerification(key, callback);
    }

    /**
     * Null-safe success report, used for the P9x status codes and by notifySuccess.
     */
    private static void notifySuccessDirect(Callback callback, String code) {
        if (callback != null) {
            callback.onSuccess(code);
        }
    }

    @Override
    public void sendExtraName(String jsonBody, Callback callback) {
        DeviceAuthHelper.scanAccountGuard(jsonBody, callback);
    }

    /**
     * Uploads a local image as the new avatar, which needs a non-empty auth cookie. The icon
     * update is skipped when the uploaded URL equals the current icon.
     */
    @Override
    public void sendExtraOwner(final String iconPath, final Callback<String> callback) {
        final String authCookie = PassportAccountInfo.getAuthCookie();
        if (StringUtils2.isEmpty(authCookie)) {
            LogBuffer.log("passportModule", "authCookie is null");
            notifyFailure(callback, "authCookie is null, need login");
            return;
        }
        AvatarUploader.requestUpload(iconPath, authCookie, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                String iconUrl = AvatarUploader.parsePicUrl(String.valueOf(data));
                if (StringUtils2.isEmpty(iconUrl)) {
                    notifyFailure(callback, "upload failed");
                    LogBuffer.log("passportModule", "upload return iconUrl is empth");
                    return;
                }
                if (iconUrl.equals(PassportSdkInitializer.getUserInfo().getLoginResponse().icon)) {
                    notifySuccess(callback, null);
                    LogBuffer.log("passportModule", "iconUrl is the same with the user");
                    return;
                }
                // No nickname is known here, so updateUserIcon receives null for userName.
                updateUserIcon(iconUrl, null, callback);
            }

            @Override
            public void onFailed(Object result) {
                notifyFailure(callback, null);
            }
        });
    }

    /**
     * Changes the nickname unless it is empty, which fails, or equal to the current one, which
     * succeeds without any request.
     */
    @Override
    public void sendExtraToken(final String nickname, final Callback<String> callback) {
        if (StringUtils2.isEmpty(nickname)) {
            notifyFailure(callback, "userName is null");
            return;
        }
        if (nickname.equals(PassportSdkInitializer.getUserInfo().getLoginResponse().uname)) {
            notifySuccess(callback, "");
            LogBuffer.log("passportModule", "userName is equal with the User");
            return;
        }
        PassportExtraApi.updateNickname(nickname, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty reply fails with an empty message. "success" updates the cached
                // nickname, clears the nick-incomplete flag and saves. Any other reply is an
                // error, and its P00181 form is trimmed to the text after '#'.
                if (StringUtils2.isEmpty(result)) {
                    notifyFailure(callback, "");
                    return;
                } else if ("success".equals(result)) {
                    UserInfo info = AppContext.getCachedUserInfo();
                    info.getLoginResponse().uname = nickname;
                    PassportPrefs.setNickIncompleteFlag(false);
                    AppContext.saveUserInfo(info);
                    notifySuccess(callback, "");
                } else {
                    String errMag = "";
                    if (result.startsWith("P00181")) {
                        errMag = result.substring(result.indexOf("#") + 1);
                    } else {
                        errMag = result;
                    }
                    notifyFailure(callback, errMag);
                }
            }

            @Override
            public void onFailed(Object result) {
                // Only this transport-failure path removes the login user entry for the nickname;
                // the error replies above do not.
                LoginManager.getInstance().removeLoginUser(nickname);
                notifyFailure(callback, result);
            }
        });
    }

    @Override
    public void fetchExtraRegion(Callback<String> callback) {
        authorizeThird(callback, false);
    }

    @Override
    public void sendExtraKey(String key, Callback callback) {
        PassportExtraApi.importContacts2(key, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailed(Object o) {
                if (callback != null) {
                    callback.onFail(o);
                }
            }
        });
    }

    /**
     * Returns the cached mdeviceId when MdeviceCache holds data. Otherwise it fetches the info and
     * caches the response only when its code is A00000. It fails with null on any other code, on
     * missing data, or on request failure.
     */
    @Override
    public void fetchExtraCount(final Callback callback) {
        if (MdeviceCache.getInstance().getMdeviceInfo() != null
            && MdeviceCache.getInstance().getMdeviceInfo().data != null) {
            callback.onSuccess(MdeviceCache.getInstance().getMdeviceInfo().data.mdeviceId);
        } else {
            MdeviceApiNew.getMdeviceInfo(new RequestCallback<MdeviceInfoNew>() {
                @Override
                public void onSuccess(MdeviceInfoNew info) {
                    if ("A00000".equals(info.code)) {
                        MdeviceCache.getInstance().setMdeviceInfo(info);
                        // The response is cached even when its data is null. The next call still
                        // refetches, because the cache check at the top requires data.
                        if (info == null || info.data == null) {
                            callback.onFail(null);
                        } else {
                            callback.onSuccess(MdeviceCache.getInstance().getMdeviceInfo().data.mdeviceId);
                        }
                    } else {
                        callback.onFail(null);
                    }
                }

                @Override
                public void onFailed(Object o) {
                    callback.onFail(null);
                }
            });
        }
    }

    @Override
    public void fetchExtraInfo(Callback<String> callback) {
        authorizeThirdParty(callback, true, false);
    }
}
