/*
 * Exposes account and login operations to the rest of the app by forwarding each call to the
 * shared account stores (PassportAccountInfo, PassportPrefs, VipUtils), the LoginManager
 * singletons, request APIs, or the extra module looked up by name through ModuleManager.
 * Asynchronous methods wrap the SDK's AccountCallback, DataCallback or RequestCallback and turn
 * each outcome into the module's Callback. Most of them check the caller's callback for null, and
 * several drop network errors without answering. Two flows keep state in fields:
 * openLoginForMiniProgram and sendGroupKey each register a local broadcast receiver and store the
 * caller's callback, and the matching inner receiver reads that field, delivers the broadcast's
 * data and unregisters itself. The webview cookie check runs from sendRemoveKey through a re-login
 * to handleCookieCheckResult and reports a JSON status string.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.CookieManager;

import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.account.DataCallback;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.data.PassportDataApi;
import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;
import com.iqiyi.passportsdk.zalvofen.api.ZalvofenLoginHelper;
import com.iqiyi.passportsdk.interflowclient.InterflowSdk;
import com.iqiyi.passportsdk.interflowclient.callback.GetTokenCallback;
import com.iqiyi.passportsdk.http.ListenerHolder;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.login.LoginListener;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.CommonParams;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.passportsdk.utils.AuthChecker;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.StatisticsLogger;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.LoginPingback2;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackContext;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.session.CookieSyncer;
import com.iqiyi.psdk.base.session.SessionCallback;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.external.passport.PassportExtApi;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

import java.util.LinkedList;
import java.util.TreeMap;

import passport.ui.common.util.DialogUtils;

public class PassportModuleV22 extends PassportCommunication {
    /**
     * Receiver registered by the latest openLoginForMiniProgram call. Each call unregisters the
     * previous one before replacing it, and the receiver only delivers while this field is
     * non-null.
     */
    private MiniProgramLoginReceiver miniProgramReceiver;
    /**
     * Caller callback for the mini-program login, stored after its receiver is registered. The
     * receiver hands it the broadcast's KEY_LOGIN_TYPE extra, and nothing resets it to null
     * afterwards.
     */
    private Callback miniProgramCallback = null;
    /**
     * Caller callback for sendGroupKey. It is stored only when a callback was given and the
     * subscription request was accepted, and the receiver hands it a JSON string.
     */
    private Callback<String> wxSubscribeCallback = null;
    /**
     * Receiver for the BROADCAST_FOR_WX_SUBSCRIBE_CALLBACK action. sendGroupKey unregisters the
     * previous one before creating a new one, so this object keeps at most one registered.
     */
    private WxSubscribeReceiver wxSubscribeReceiver = null;

    /**
     * Looks the extra module up by the "passport_extra" name on every call, without caching it.
     * The forwarding methods call straight into the result, so they rely on that module being
     * registered with ModuleManager.
     */
    private PassportExtApi getPassportExtraModule() {
        return ModuleManager.getModule("passport_extra", PassportExtApi.class);
    }

    /**
     * No-op: callers get no effect from this method.
     */
    @Override
    public void clearBindInfo() {
    }

    @Override
    public String getAuthCookie() {
        // Returns the stored auth cookie. getEmail and logoutLocal read the same value.
        return PassportAccountInfo.getAuthCookie();
    }

    /**
     * Delegates to clearSession, so it clears the UserSession listeners rather than any account
     * data.
     */
    @Override
    @Deprecated
    public void clearOldState() {
        clearSession();
    }

    /**
     * Answers from isBoundLegacy, the last-login-way check, so both methods always return the same
     * value.
     */
    @Override
    public boolean isLegacyStrategy() {
        return isBoundLegacy();
    }

    /**
     * Same answer as isFieldSet: whether the app router reports it is initialized.
     */
    @Override
    public boolean isInitialized() {
        return isFieldSet();
    }

    /**
     * Same as getWeight: the VIP type parsed to an int.
     */
    @Override
    public int getExtraVersion() {
        return getWeight();
    }

    /**
     * Same as getTimestamp: the stored VIP timestamp.
     */
    @Override
    public long getUpdateTime() {
        return getTimestamp();
    }

    /**
     * Forwards to prefetchMobileNumber, which prefetches with the application context.
     */
    @Override
    public void fetchHashString(Callback<String> callback) {
        prefetchMobileNumber(callback);
    }

    /**
     * Forwards to checkAccountStatus. The callback is told only on success, and failures and
     * network errors produce no answer.
     */
    @Override
    public void clearExtraAll(Callback<Void> callback) {
        checkAccountStatus(callback);
    }

    @Override
    public long getZeroTime() {
        // Returns the VIP expiry time as VipUtils reports it.
        return VipUtils.getVipExpireTime();
    }

    @Override
    public void fetchExtraJson(Callback<String> callback) {
        // The extra module is resolved fresh on each call, so a module registered later is picked
        // up.
        PassportExtApi passportExtApi = getPassportExtraModule();
        passportExtApi.fetchExtraJson(callback);
    }

    /**
     * isDeleted returns true while a user is logged in. A logged-out user therefore gets 0, and a
     * logged-in one gets the helper's count.
     */
    @Override
    public int getCount() {
        if (!isDeleted()) {
            return 0;
        }
        return PassportLoginModuleHelper.countUnsupportedFeatures();
    }

    @Override
    public void clearSession() {
        // Clears the UserSession listeners, which include those added through addListener.
        UserSession.getInstance().clearListeners();
    }

    @Override
    public long getLastLoginTime() {
        // Returns the last login time kept in PassportAccountInfo.
        return PassportAccountInfo.getLastLoginTime();
    }

    @Override
    public void switchAccount() {
        // Clears only the cached user data in VipUtils and starts no login.
        VipUtils.clearUserCache();
    }

    /**
     * Copies the login response's insecure_account into UserSession's weak-auth flag, and is
     * skipped when logged out so getUserInfo is never read then. Only a value of 1 sets true:
     * insecure_account 1 gives true, while 0 or any other value gives false.
     */
    @Override
    public void resetKeys() {
        if (AppContext.isLoggedIn()) {
            UserSession.getInstance().setWeakAuth(AppContext.getUserInfo().getLoginResponse().insecure_account == 1);
        }
    }

    @Override
    public int getWeight() {
        // parseIntSafe turns the VipUtils type string into an int. checkVipStatus compares the
        // same parsed value with 1.
        return StringUtils2.parseIntSafe(VipUtils.getVipType());
    }

    /**
     * With an incomplete nickname, page 3 opens through the page navigator. Otherwise the finger
     * auto-show pref is turned off before the lite account page starts with 1, so that page starts
     * with the pref already cleared.
     */
    @Override
    public void onSessionStart() {
        if (PassportPrefs.isNickIncomplete()) {
            AppContext.getPageNavigator().openPage(AppContext.getContext(), 3);
        } else {
            PassportPrefs.setFingerAutoShowDialog(false);
            LiteAccountActivity.start(AppContext.getContext(), 1);
        }
    }

    @Override
    public boolean isBoundLegacy() {
        // The decision uses the last login way from the pingback store. Empty gives false, finger
        // or SMS gives true, and any other way gives the value of
        // PasswordVisibilityPrefs.isVisible.
        String legPre = LoginPingback2.getLastLoginWay();
        if (StringUtils2.isEmpty(legPre)) {
            LogBuffer.log("PassportModuleV2-->", "lastLoginway is empty");
            return false;
        }
        // Example: "LoginBySMSUI" skips this branch and returns true. A way such as a third-party
        // login name enters it and returns true only when the visibility pref is set.
        if (!"login_last_by_finger".equals(legPre) && !"LoginBySMSUI".equals(legPre)) {
            if (PasswordVisibilityPrefs.isVisible()) {
                LogBuffer.log("PassportModuleV2-->", "lastLoginway is reThirdLogin way");
                return true;
            }
            LogBuffer.log("PassportModuleV2-->", "last login way is empty");
            return false;
        }
        LogBuffer.log("PassportModuleV2-->", "lastLoginway is finger or sms");
        return true;
    }

    /**
     * No-op.
     */
    @Override
    public void clearLegacyData() {
    }

    /**
     * Flushes statistics only for a logged-in user. refreshUser calls this method too.
     */
    @Override
    public void saveUser() {
        if (AppContext.isLoggedIn()) {
            StatisticsLogger.flush();
        }
    }

    @Override
    public void logoutLocal() {
        // Runs the auth-cookie login again with the stored cookie and a null callback, so its
        // outcome is not reported here.
        LoginManager.getInstance().loginByAuthCookie(PassportAccountInfo.getAuthCookie(), null);
    }

    @Override
    public void resetPassword() {
        // Asks InterflowSdk for a token. Success logs in through loginLastByAuth with no callback,
        // and failure is only written to the log buffer.
        InterflowSdk.bindForToken(new GetTokenCallback() {
            @Override
            public void onSuccess(String token) {
                ZalvofenLoginHelper.loginLastByAuth(token, null);
            }

            @Override
            public void onFail() {
                LogBuffer.log("PassportModuleV2-->", "silent login: no token from the authorising app");
            }
        });
    }

    @Override
    public String getUid() {
        // Without an app context, an empty stored uid falls back to VipUtils.getVipTypeCodes. With
        // a context the stored uid is returned as it is, empty or not.
        if (AppContext.getContext() == null) {
            String uid = PassportAccountInfo.getUid();
            if (StringUtils2.isEmpty(uid)) {
                return VipUtils.getVipTypeCodes();
            }
            return uid;
        }
        return PassportAccountInfo.getUid();
    }

    @Override
    public void refreshGroup() {
        // Tells the listeners held in ListenerHolder to refresh, with no arguments.
        ListenerHolder.notifyListener();
    }

    @Override
    public int getLoginType() {
        // Returns the login mode stored in PassportAccountInfo.
        return PassportAccountInfo.getLoginMode();
    }

    /**
     * Returns the live login state, so true means a user is logged in. getCount, getAvatarUrl,
     * isQqBound and requestString all use it as their logged-in test.
     */
    @Override
    public boolean isDeleted() {
        boolean isLoginSign = AppContext.isLoggedIn();
        LogBuffer.log("PassportModuleV2-->", "user login status is : " + isLoginSign);
        return isLoginSign;
    }

    @Override
    public String getEmail() {
        // Returns the stored auth cookie, the same value as getAuthCookie.
        return PassportAccountInfo.getAuthCookie();
    }

    @Override
    public boolean isNewUser() {
        // Reads the new-user flag from LoginManager. getAvatarUrl reads a separate pref for the
        // same idea.
        return LoginManager.getInstance().isNewUserFlag();
    }

    @Override
    public boolean isLoggedIn() {
        // Answers whether mobile login is available for the app context, not whether a session
        // exists. isDeleted gives the session state.
        return LoginPingbackUtils.isMobileLoginAvailable(AppContext.getContext());
    }

    @Override
    public void clearState() {
        // Clears the UserSession flags, leaving its listeners in place.
        UserSession.getInstance().clearFlags();
    }

    @Override
    public String getEnvironment() {
        // Returns the mode from the app config.
        return AppContext.getAppConfig().getMode();
    }

    @Override
    public boolean isSmsEnabled() {
        // Returns the finger-login-enabled pref. fetchPathString, fetchUserString and sendUserKey
        // gate on the same pref.
        return PassportPrefs.getFingerLoginEnable();
    }

    @Override
    public String getSecret() {
        // A logged-out user gets an empty string without reading any user info.
        if (!AppContext.isLoggedIn()) {
            return "";
        }
        UserInfo mUserInfo = AppContext.getUserInfo();
        String phoneNumber = mUserInfo.getUserPhoneNum();
        String areaCode = mUserInfo.getAreaCode();
        // The phone is formatted only when the area code is non-empty and isValidPhone accepts the
        // pair. Any other case falls through to an empty string.
        if (!StringUtils2.isEmpty(areaCode) && StringUtils2.isValidPhone(areaCode, phoneNumber)) {
            return DialogUtils.formatPhone(areaCode, phoneNumber);
        }
        return "";
    }

    @Override
    public boolean isQqBound() {
        // A set login-sign pref answers true on its own. Otherwise the answer is the live login
        // state, so either source can make it true.
        boolean isLoginFromSp = PassportPrefs.getPsdkLoginSign();
        LogBuffer.log("PassportModuleV2-->", "isLoginFromSp result is : " + isLoginFromSp);
        if (!isLoginFromSp) {
            return isDeleted();
        }
        return true;
    }

    @Override
    public LinkedList<String> getDeviceIds() {
        // Returns a snapshot list from the shared LogBuffer. removeKey appends to that buffer and
        // getFingerprint dumps it.
        return LogBuffer.getInstance().snapshot();
    }

    /**
     * No-op.
     */
    @Override
    public void resetState() {
    }

    @Override
    public String getFingerprint() {
        // Returns the LogBuffer dump as one string.
        return LogBuffer.getInstance().dump();
    }

    @Override
    public boolean isFieldSet() {
        // Returns whether the router behind AppContext is initialized.
        return AppContext.getRouter().isInitialized();
    }

    @Override
    public void fetchFieldValue(Context context, Callback<String> resultCallback) {
        // With a callback the page opens with type 17 and a login callback is added first, before
        // the page starts. Without one it opens with type 1. Success reaches the caller as "" and
        // failure as null.
        int type;
        if (resultCallback != null) {
            type = 17;
            LoginManager.getInstance().addCallback(new LoginCallbackAdapter() {
                @Override
                public void onFail() {
                    resultCallback.onFail(null);
                }

                @Override
                public void onSuccess() {
                    resultCallback.onSuccess("");
                }
            });
        } else {
            type = 1;
        }
        // A null context falls back to the application context. The last argument is always true
        // on this path, while requestValue passes false.
        LiteAccountActivity.start(context == null ? AppContext.getContext() : context, "", type, true);
    }

    @Override
    public long getTimestamp() {
        // Returns the VIP timestamp stored in PassportAccountInfo.
        return PassportAccountInfo.getVipTimestamp();
    }

    // Reports "1" on success, "2" on failure and "3" on a network error.
    protected <V> void queryLoginStatus(Callback<V> resultCallback) {
        // Every outcome goes through onSuccess and never onFail, so callers must tell success,
        // failure and network error apart by the string.
        PassportAccountApi.getInstance().requestAccount(new AccountCallback() {
            @Override
            public void onSuccess() {
                // Copying into the raw Callback type lets a String reach a Callback<V> whatever V
                // is. Any cast error would surface only inside the caller's code.
                Callback callback = resultCallback;
                if (callback != null) {
                    callback.onSuccess("1");
                }
            }

            @Override
            public void onNetworkError() {
                Callback callback = resultCallback;
                if (callback != null) {
                    callback.onSuccess("3");
                }
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                Callback callback = resultCallback;
                if (callback != null) {
                    callback.onSuccess("2");
                }
            }
        });
    }

    protected void waitForLoginWithListener(Callback resultCallback) {
        // Sets a LoginManager listener that answers the caller with null on login success and then
        // resets the listener to null. fetchZeroFlag installs the same kind of listener.
        LoginManager.getInstance().setListener(new LoginListener() {
            @Override
            public void onSuccess(Object data) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
                // Resetting to null after the first success keeps later logins from calling this
                // caller back again through this listener.
                LoginManager.getInstance().setListener((LoginListener) null);
            }
        });
    }

    @Override
    public void unbindPhone(final Callback resultCallback) {
        // Wraps unbindMobile. A network error gets no answer, and a failure reports errorDesc,
        // which is the server's msg.
        unbindMobile(new AccountCallback() {
            @Override
            public void onSuccess() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
            }
        });
    }

    /**
     * Unbinds this device from the account's phone (the unbind_mdevice request, type 52 as the
     * device pages send it). Code A00000 is success; any other code fails with its msg.
     */
    private void unbindMobile(final AccountCallback callback) {
        // The request carries the auth cookie, type 52, 1, the stored area code, an empty string
        // and the stored phone. The callback is attached before the request is enqueued.
        HttpRequest2<JSONObject> request = AppContext.createApi(IMdeviceApi.class).unbindMdeviceNew(
                PassportAccountInfo.getAuthCookie(), 52, 1, PassportAccountInfo.getAreaCode(), "",
                PassportAccountInfo.getUserPhone());
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null response gives a null code, which fails the A00000 test and reports
                // onFail with both code and message null.
                String code = json == null ? null : json.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess();
                } else {
                    // Any code other than A00000, even an empty one from a missing "code" key,
                    // takes this path with the server's msg.
                    callback.onFail(code, json == null ? null : json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                // Every transport failure becomes onNetworkError, and unbindPhone drops that
                // outcome without answering.
                callback.onNetworkError();
            }
        });
        // The request is only sent once it is enqueued here. Building it alone does nothing.
        AppContext.getRequestManager().enqueue(request);
    }

    @Override
    public void revokeAuth(final Callback resultCallback) {
        // Adds a login callback that forwards only success, as null. Login failures never reach
        // the caller through this method.
        LoginManager.getInstance().addCallback(new LoginCallbackAdapter<Object>() {
            @Override
            public void onSuccess() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }
        });
    }

    @Override
    public String getAvatarUrl() {
        // A logged-out user gets an empty string instead of JSON.
        if (!isDeleted()) {
            return "";
        }
        // reg_time stays 0 unless the new-registration pref is set and a login response exists.
        // Example: an existing user gets {"is_new_user":false,"reg_time":0}.
        boolean isNewUser = PassportPrefs.getIsNewRegUser();
        long regTime = 0;
        if (isNewUser) {
            UserInfo userInfo = AppContext.getUserInfo();
            if (userInfo != null && userInfo.getLoginResponse() != null) {
                // jointime is copied as it is from the login response.
                regTime = userInfo.getLoginResponse().jointime;
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("is_new_user", isNewUser);
            json.put("reg_time", regTime);
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }
        // String.valueOf gives the JSONObject's compact toString form.
        return String.valueOf(json);
    }

    @Override
    public UserInfo getUserInfo() {
        // Returns the live user info, which is null when AppContext holds none.
        return AppContext.getUserInfo();
    }

    @Override
    public UserInfo getCachedUserInfo() {
        // Returns the cached user info, which is kept apart from getUserInfo.
        return AppContext.getCachedUserInfo();
    }

    @Override
    public String getVipLevel() {
        // Returns the raw VIP type string. getWeight parses the same string.
        return VipUtils.getVipType();
    }

    @Override
    public void resetIdentifier() {
        // Runs only when the finger-available-with-uid pref is set, which setEnvFlag writes. The
        // state sent is 1 when a finger is registered and 2 otherwise, with no callback.
        if (PassportPrefs.getFingerAvailedWithUid()) {
            int state = PassportAccountApi.getInstance().isFingerRegistered() ? 1 : 2;
            PassportAccountApi.getInstance().updateFingerState(state, null);
        }
    }

    @Override
    public void clearCache() {
        // Clears the PassportAccountInfo cache.
        PassportAccountInfo.clearCache();
    }

    @Override
    public boolean isVipValid() {
        // Returns VipUtils' answer on whether the VIP is active.
        return VipUtils.isVipActive();
    }

    @Override
    public boolean isLocked() {
        // True only when the login response msg is exactly "A00301". Missing user info or a
        // missing login response gives false.
        UserInfo userInfo = AppContext.getUserInfo();
        if (userInfo != null && userInfo.getLoginResponse() != null) {
            return "A00301".equals(userInfo.getLoginResponse().msg);
        }
        return false;
    }

    @Override
    public boolean isExtraReady() {
        // Each boolean getter from here on returns one VipUtils or PassportAccountInfo check
        // directly, with no caching in this class.
        return VipUtils.isGoldVip();
    }

    @Override
    public String getUserIcon() {
        return PassportAccountInfo.getUserIcon();
    }

    @Override
    public String getUserName() {
        return PassportAccountInfo.getUserName();
    }

    @Override
    public JSONObject fetchKeysJson() {
        // Returns the helper's JSON object directly, which may be the helper's own instance.
        return PassportLoginModuleHelper.getPendantJson();
    }

    @Override
    public boolean isStateSet() {
        return VipUtils.isVipType6();
    }

    @Override
    public String getSessionKey() {
        // Returns the login source, which setHash writes.
        return LoginManager.getInstance().getLoginSource();
    }

    @Override
    public String getLoginName() {
        // Returns the current account string from VipUtils.
        return VipUtils.getCurrentUserAccount();
    }

    @Override
    public boolean isExtraSet() {
        return VipUtils.isVipType16();
    }

    @Override
    public String getHashId() {
        // Returns the pendant URL from PassportLoginModuleHelper.
        return PassportLoginModuleHelper.getPendantUrl();
    }

    @Override
    public String getBirthday() {
        // Returns the VIP deadline string from VipUtils.
        return VipUtils.getVipDeadline();
    }

    @Override
    public boolean isExtraSynced() {
        return VipUtils.isVipCategoryA();
    }

    @Override
    public boolean isEnvReady() {
        return VipUtils.isSpecialSportVip();
    }

    @Override
    public boolean isWeiboBound() {
        return VipUtils.isTennisVipActive();
    }

    @Override
    public boolean isPhoneBound() {
        // Returns the phone-bound flag stored in PassportAccountInfo.
        return PassportAccountInfo.isPhoneBound();
    }

    @Override
    public boolean isSecureLogin() {
        // Returns the same visibility pref that isBoundLegacy consults for other login ways.
        return PasswordVisibilityPrefs.isVisible();
    }

    @Override
    public boolean isSportVip() {
        return VipUtils.isSportVipActive();
    }

    @Override
    public String getLoginToken() {
        // String.valueOf turns LoginManager's login action into text, so a null action would come
        // back as "null".
        return String.valueOf(LoginManager.getInstance().getLoginAction());
    }

    @Override
    public boolean isMessageEnabled() {
        return VipUtils.isFunVipActive();
    }

    @Override
    public boolean isVipExpired() {
        return VipUtils.isVipInactive();
    }

    @Override
    public boolean isZeroSet() {
        return VipUtils.isFunVip13();
    }

    @Override
    public boolean isAuthorized() {
        // the login pages' protocol box (isAgreeProtocol holds a profile-guide jump flag)
        return UserSession.getInstance().hasPendingSwitch();
    }

    @Override
    public boolean isSportAutoRenew() {
        return VipUtils.isSportAutoRenew();
    }

    @Override
    public boolean isTokenValid() {
        return VipUtils.isTennisVip7();
    }

    @Override
    public boolean isAutoLogin() {
        return VipUtils.hasPromoVip();
    }

    @Override
    public String getMessageValue() {
        // Returns the stored user email.
        return PassportAccountInfo.getUserEmail();
    }

    @Override
    public String getEnvName() {
        // Returns the agent id from the app config.
        return AppContext.getAppConfig().getAgentId();
    }

    @Override
    public boolean isIdentifierReady() {
        return VipUtils.isFunVipInactive();
    }

    @Override
    public boolean isSupported() {
        // Asks FingerLoginHelper whether the device supports finger login.
        return FingerLoginHelper.isFingerSupported();
    }

    @Override
    public boolean isActive() {
        return VipUtils.isSpecialTennisVip();
    }

    @Override
    public String getTipText(boolean large) {
        // Returns a URL prefix from VipUtils, with large choosing the variant. getGroupText,
        // getStatusText and getDisplayText follow the same pattern.
        return VipUtils.getPassportUrlPrefix(large);
    }

    @Override
    public UserInfo.VipListBean getGroupVip() {
        // Returns the current VIP bean from VipUtils.
        return VipUtils.getCurrentVipBean();
    }

    @Override
    public int getRequestCode() {
        // Returns the request code held by LoginManager.
        return LoginManager.getInstance().getRequestCode();
    }

    @Override
    public String getUserId() {
        return PassportAccountInfo.getUserId();
    }

    @Override
    public String getIdentifier() {
        // Returns the stored phone. getCountryCode returns the stored user phone, and getBindPhone
        // the bind phone.
        return PassportAccountInfo.getPhone();
    }

    @Override
    public String getCountryCode() {
        return PassportAccountInfo.getUserPhone();
    }

    @Override
    public String getClientId() {
        // Returns the stored icon URL.
        return PassportAccountInfo.getIconUrl();
    }

    @Override
    public boolean isIdentifierSynced() {
        return VipUtils.isTennisVipInactive();
    }

    @Override
    public boolean isSportVipExpired() {
        return VipUtils.isSportVipInactive();
    }

    @Override
    public boolean isExpired() {
        return VipUtils.isVipType3();
    }

    @Override
    public String getFieldValue(String vipType) {
        // Looks up the VIP extra value for the given VIP type key.
        return VipUtils.getVipExtraByKey(vipType);
    }

    @Override
    public boolean isBound() {
        // Returns the email-bound flag from PassportAccountInfo.
        return PassportAccountInfo.isEmailBound();
    }

    @Override
    public JSONObject getUserJson() {
        // Returns the last-login JSON from PassportHelper.
        return PassportHelper.getLastLoginInfo();
    }

    @Override
    public boolean isStateReady() {
        return VipUtils.isVipType2();
    }

    @Override
    public String getHashValue() {
        // Returns the pendant info string from PassportLoginModuleHelper.
        return PassportLoginModuleHelper.getPendantInfo();
    }

    @Override
    public String getDefaultName() {
        // Returns the rpage set through setPingbackParams.
        return LoginManager.getInstance().getLoginRpage();
    }

    @Override
    public String getOwner() {
        // Returns the sport VIP info string from VipUtils.
        return VipUtils.getSportVipInfo();
    }

    @Override
    public boolean isExtraRegionSet() {
        return VipUtils.isFunVipType3();
    }

    @Override
    public String getExtraValue(String url) {
        // Returns the URL with the common query parameters appended.
        return CommonParams.appendCommonParamsForGet(url);
    }

    @Override
    public boolean isDeviceVerified() {
        return VipUtils.isSportVipType3();
    }

    @Override
    public boolean isPending() {
        return VipUtils.isTennisVipType3();
    }

    @Override
    @Deprecated
    public void fetchRegion(Callback resultCallback) {
        // A logged-out user gets onFail(null) at once. resultCallback is used with no null check,
        // so callers must pass one.
        if (!AppContext.isLoggedIn()) {
            resultCallback.onFail(null);
            return;
        }
        UserInfo.LoginResponse loginResponse = AppContext.getUserInfo().getLoginResponse();
        // Logs in again with the response's cookie_qencry. Failures and network errors give no
        // answer to the caller.
        LoginManager.getInstance().loginByAuthCookie(loginResponse.cookie_qencry, new AccountCallback() {
            @Override
            public void onSuccess() {
                // The codes are read from the response captured before this request. Either vip or
                // tennisVip carrying "A00301" fails with that code, and otherwise the caller gets
                // success.
                if (!"A00301".equals(loginResponse.vip.code) && !"A00301".equals(loginResponse.tennisVip.code)) {
                    resultCallback.onSuccess(null);
                } else {
                    resultCallback.onFail("A00301");
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
            }
        });
    }

    @Override
    public String getRegionName() {
        // Returns the stored bind email.
        return PassportAccountInfo.getBindEmail();
    }

    @Override
    public void prefetchMobileNumber(Callback<String> callback) {
        // Prefetches with the application context, whatever context the caller holds.
        LoginPingbackUtils.prefetchPhone(AppContext.getContext(), callback);
    }

    @Override
    public boolean isAvailable() {
        // Returns VipUtils' fun-VIP type check.
        return VipUtils.isFunVipType2();
    }

    @Override
    public void fetchNameJson(Callback<JSONObject> resultCallback) {
        // A server failure reports errorDesc and a transport error reports the error object. Both
        // reach the caller through onFail.
        PassportDataApi.requestUserData(new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
            }

            @Override
            public void onError(Object error) {
                if (resultCallback != null) {
                    resultCallback.onFail(error);
                }
            }
        });
    }

    @Override
    public boolean isDebugMode() {
        // Returns VipUtils' degraded flag.
        return VipUtils.isDegraded();
    }

    @Override
    public void requestBindInfo(Callback resultCallback) {
        // Passes the UserBindInfo or the error object straight through.
        PassportApi.fetchBindInfo(new RequestCallback<UserBindInfo>() {
            @Override
            public void onSuccess(UserBindInfo info) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(info);
                }
            }

            @Override
            public void onFailed(Object error) {
                if (resultCallback != null) {
                    resultCallback.onFail(error);
                }
            }
        });
    }

    @Override
    public void clearLegacyState() {
        // Starts the modify-password flow with ModifyPwdCall.create(5) and reports nothing back.
        PassportAccountApi.getInstance().startModifyPwd(ModifyPwdCall.create(5));
    }

    /**
     * Forced variant of fetchUserBean (sync flag true). The error code is stored in LoginManager
     * before the failure is forwarded. A network error gives no answer, and resultCallback must be
     * non-null.
     */
    @Override
    public void fetchExtraJsonList(Callback<PassportExBean> resultCallback) {
        // The arguments match fetchUserBean except the first flag. The auth cookie is read at call
        // time.
        PassportLoginManager.getInstance().refreshSelfInfo(true, PassportAccountInfo.getAuthCookie(), false, "", false, true, new AccountCallback() {
            @Override
            public void onFail(String errorCode, String errorDesc) {
                LoginManager.getInstance().setLastErrorCode(errorCode);
                resultCallback.onFail(errorDesc);
            }

            @Override
            public void onSuccess() {
                resultCallback.onSuccess(null);
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    @Override
    public boolean isSyncEnabled() {
        // Returns VipUtils' sport VIP check.
        return VipUtils.isSportVip14();
    }

    @Override
    public Bundle getCmccAppInfo() {
        // The pair's parts are cast to String. The Bundle comes back only when both the app id and
        // the key are non-empty, and null otherwise.
        Pair pair = VipUtils.getCmccAppIdAndKey();
        if (!StringUtils2.isEmpty((String) pair.first) && !StringUtils2.isEmpty((String) pair.second)) {
            Bundle bundle = new Bundle();
            bundle.putString("cmcc_appId", (String) pair.first);
            bundle.putString("cmcc_appKey", (String) pair.second);
            return bundle;
        }
        return null;
    }

    @Override
    public void checkSecurityStatus(Callback<Boolean> resultCallback) {
        // Success carries the Boolean result. Failures report errorDesc or the error object.
        PassportDataApi.checkSecurityStatus(new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
            }

            @Override
            public void onError(Object error) {
                if (resultCallback != null) {
                    resultCallback.onFail(error);
                }
            }
        });
    }

    @Override
    public void refreshUser() {
        // Same as saveUser: flushes statistics only when logged in.
        saveUser();
    }

    @Override
    public boolean isAdultVerified() {
        // Returns VipUtils' tennis entry check.
        return VipUtils.canShowTennisEntry();
    }

    @Override
    public boolean isRegionSet() {
        return VipUtils.isSportFeatureEnabled();
    }

    @Override
    public String getUserType() {
        // Returns the gender string from VipUtils.
        return VipUtils.getGender();
    }

    @Override
    public String getNickname() {
        // Returns the stored nickname.
        return PassportAccountInfo.getNickname();
    }

    @Override
    public boolean isVerified() {
        // Returns the always-enabled pref.
        return PassportPrefs.isAlwaysEnabled();
    }

    @Override
    public String getBindPhone() {
        return PassportAccountInfo.getBindPhone();
    }

    @Override
    public void sendExtraKey(String account, Callback callback) {
        // Forwards the account and callback to the extra module unchanged.
        getPassportExtraModule().sendExtraKey(account, callback);
    }

    /**
     * Inverse mapping: canceling the guide stores false in the finger guide auto-show pref.
     */
    @Override
    public void setGroupFlag(boolean canceled) {
        PassportPrefs.setFingerAutoShowDialog(!canceled);
    }

    @Override
    public void refreshSession() {
    }

    @Override
    public void removePath(String token) {
        // Cancels the QR-scan authorization for the token, then writes a log entry.
        PassportApi.cancelAuthFromScan2(token);
        LogBuffer.log("passportModule", "cancel auth from QR scan");
    }

    @Override
    public void fetchExtraRegion(Callback callback) {
        // Forwards to the extra module with the callback unchanged.
        getPassportExtraModule().fetchExtraRegion(callback);
    }

    @Override
    public void fetchUserString(Callback<String> resultCallback) {
        if (!PassportPrefs.getFingerLoginEnable() && resultCallback != null) {
            resultCallback.onFail("");
        }
        // The callback is set on LoginManager before the finger page starts. Failures pass
        // errorCode, not errorDesc, and success passes the result string as it is.
        LoginManager.getInstance().setFingerLoginCallback(new LoginManager.FingerLoginCallback() {
            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorCode);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
        // The finger login page opens on the application context with request code 1002.
        PassportFingerLoginActivity.launch(AppContext.getContext(), 1002);
    }

    @Override
    public int getGroupCount() {
        // Returns the carrier operator value that LoginPingbackUtils derives from the app context.
        return LoginPingbackUtils.getOperator(AppContext.getContext());
    }

    @Override
    public void clearKeys(Callback resultCallback) {
        PassportLog.log("PassportModuleV2-->", "setOnLoginSuccessListener: set callback");
        // Adds a login callback and logs whether a caller callback was present once login
        // succeeds. Only success is forwarded, as null.
        LoginManager.getInstance().addCallback(new LoginCallbackAdapter<Object>() {
            @Override
            public void onSuccess() {
                if (resultCallback != null) {
                    PassportLog.log("PassportModuleV2-->", "setOnLoginSuccessListener: callback success");
                    resultCallback.onSuccess(null);
                } else {
                    PassportLog.log("PassportModuleV2-->", "setOnLoginSuccessListener: callback is null");
                }
            }
        });
    }

    @Override
    public boolean isClientKey(String vipType) {
        // Returns VipUtils' auto-renew check for the given VIP type key.
        return VipUtils.isAutoRenewByKey(vipType);
    }

    @Override
    public void handleKey(String authCookie, Callback resultCallback) {
        // Without a callback the login runs with a null callback and nothing is reported.
        if (resultCallback == null) {
            LoginManager.getInstance().loginByAuthCookie(authCookie, null);
        } else {
            LoginManager.getInstance().loginByAuthCookie(authCookie, new AccountCallback() {
                @Override
                public void onFail(String code, String msg) {
                    // A server failure wraps code and msg in a fresh LoginResponse on a default
                    // PassportExBean, so the caller can read them from bean.loginResponse.
                    PassportExBean bean = PassportExBean.obtainDefault();
                    UserInfo.LoginResponse response = new UserInfo.LoginResponse();
                    response.code = code;
                    response.msg = msg;
                    bean.loginResponse = response;
                    resultCallback.onFail(bean);
                }

                @Override
                public void onSuccess() {
                    // On success the caller gets the LoginResponse read from AppContext after the
                    // login.
                    resultCallback.onSuccess(AppContext.getUserInfo().getLoginResponse());
                }

                @Override
                public void onNetworkError() {
                    // A network error gives the default bean with no login response attached,
                    // which is how callers can tell it from a server failure.
                    PassportExBean bean = PassportExBean.obtainDefault();
                    resultCallback.onFail(bean);
                }
            });
        }
    }

    @Override
    public void setUserKey(String token) {
        // Hands the token to PassportAccountApi to save.
        PassportAccountApi.getInstance().saveToken(token);
    }

    @Override
    public boolean isUserBeanSet() {
        return VipUtils.isSportVipType2();
    }

    @Override
    public void fetchZeroFlag(Callback<Void> resultCallback) {
        // Behaves like waitForLoginWithListener, keeping one manager reference so the same
        // instance gets the listener and the reset.
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setListener(new LoginListener() {
            @Override
            public void onSuccess(Object data) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
                loginManager.setListener((LoginListener) null);
            }
        });
    }

    @Override
    public boolean isFirstLogin() {
        // The negation of the login-sign pref that isQqBound reads.
        return !PassportPrefs.getPsdkLoginSign();
    }

    @Override
    public void resetFlag() {
        // Queries the authorized app list with the stored auth cookie and a null callback.
        PassportBusinessApi.queryUserAuthAppList(PassportAccountInfo.getAuthCookie(), null);
    }

    /**
     * Non-forced variant (sync flag false). It otherwise behaves exactly like
     * fetchExtraJsonList.
     */
    @Override
    public void fetchUserBean(Callback<PassportExBean> resultCallback) {
        // The auth cookie is read at call time. A missing cookie is passed on as it is.
        PassportLoginManager.getInstance().refreshSelfInfo(false, PassportAccountInfo.getAuthCookie(), false, "", false, true, new AccountCallback() {
            @Override
            public void onFail(String errorCode, String errorDesc) {
                LoginManager.getInstance().setLastErrorCode(errorCode);
                resultCallback.onFail(errorDesc);
            }

            @Override
            public void onSuccess() {
                resultCallback.onSuccess(null);
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    @Override
    public void checkAccountStatus(Callback resultCallback) {
        // Only success is forwarded, as null. Failures and network errors produce no answer.
        PassportApi.checkStrangeLogin(new AccountCallback() {
            @Override
            public void onSuccess() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onNetworkError() {
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
            }
        });
    }

    @Override
    public String getGroupText(boolean large) {
        return VipUtils.getDeviceUrlPrefix(large);
    }

    @Override
    public String getStatusText(boolean large) {
        return VipUtils.getLoginRedirectUrlPrefix(large);
    }

    @Override
    public void fetchEnvValue(Context context, Callback callback) {
        // The cached phone answers at once only when the cache flag is set, the phone is non-empty
        // and a callback was given. Example: the flag set with an empty phone falls through to
        // fetchMobilePhone.
        if (LoginPingbackUtils.hasCachedPhone()) {
            String phone = LoginManager.getInstance().getCachedPhone();
            if (!StringUtils2.isEmpty(phone) && callback != null) {
                callback.onSuccess(phone);
                return;
            }
        }
        // Also reached with a null callback, which is passed on to fetchMobilePhone.
        LoginPingbackUtils.fetchMobilePhone(context, callback);
    }

    @Override
    public void clearExtraKey(String account, Callback callback) {
        // Forwards the account and callback to the extra module.
        getPassportExtraModule().clearExtraKey(account, callback);
    }

    @Override
    public void fetchClientValueFor(String appId, Callback<String> callback) {
        // Forwards the app id to the extra module's sendExtraToken.
        getPassportExtraModule().sendExtraToken(appId, callback);
    }

    @Override
    public boolean isExists(String scene) {
        // Calling this starts the subscription request itself. Unlike sendGroupKey, it sets no
        // subscribing flag and registers no receiver.
        return PassportLoginModuleHelper.launchWechatSubscription(scene);
    }

    @Override
    public void requestUserProfile(String key, Callback<JSONObject> resultCallback) {
        // A server failure reports errorDesc and a transport error reports the error object.
        PassportDataApi.requestUserProfile(key, new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
            }

            @Override
            public void onError(Object error) {
                if (resultCallback != null) {
                    resultCallback.onFail(error);
                }
            }
        });
    }

    @Override
    public void fetchMessageJson(Callback<JSONObject> callback) {
        // The raw cast lets the Callback<JSONObject> be passed to fetchPhoneNumber whatever
        // callback type that method declares.
        LoginPingbackUtils.fetchPhoneNumber(AppContext.getContext(), (Callback) callback);
    }

    @Override
    public void loginByToken(String token, Callback resultCallback) {
        // A failure reports a Pair of errorCode and errorDesc, success reports null, and a network
        // error gives no answer.
        ZalvofenLoginHelper.loginLastByAuth(token, new AccountCallback() {
            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(Pair.create(errorCode, errorDesc));
                }
            }

            @Override
            public void onSuccess() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onNetworkError() {
            }
        });
    }

    @Override
    public void fetchPathString(Callback callback) {
        // With finger login enabled the answer is "1", "2" or "3" from queryLoginStatus. Otherwise
        // the callback gets onSuccess(null) at once.
        if (PassportPrefs.getFingerLoginEnable()) {
            queryLoginStatus(callback);
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public boolean isExtraKey(String account) {
        // Asks the extra module whether the account qualifies.
        return getPassportExtraModule().isExtraKey(account);
    }

    @Override
    public void sendEnvKey(String appId, Callback callback) {
        getPassportExtraModule().sendExtraField(appId, callback);
    }

    @Override
    public String getDisplayText(boolean large) {
        // Returns the verification-code URL from VipUtils, with large choosing the variant.
        return VipUtils.getVcodeUrl(large);
    }

    @Override
    public void fetchExtraValue(Callback<String> callback) {
        getPassportExtraModule().fetchExtraValue(callback);
    }

    @Override
    public void fetchExtraName(Callback<String> callback) {
        getPassportExtraModule().fetchExtraName(callback);
    }

    @Override
    public void fetchStringAsync(Callback<String> callback) {
        // Forwards to PassportLoginModuleHelper.requestStatusA. fetchFieldString, fetchKeysValue
        // and fetchEnvString use the other status requests in the same way.
        PassportLoginModuleHelper.requestStatusA(callback);
    }

    @Override
    public void sendRemoveKey(String webviewCookie, Callback<String> resultCallback) {
        PassportLog.log("PassportModuleV2-->", "checkWebviewCookie start");
        // Every answer is a JSON string with login_status, authCookie_status and authCookie.
        // Before any request, both early exits report "2", "2" and an empty cookie.
        JSONObject result = new JSONObject();
        // A logged-out user gets no request at all. With a null callback the method returns
        // silently.
        if (!AppContext.isLoggedIn()) {
            PassportLog.log("PassportModuleV2-->", "checkWebviewCookie is logout ,so return");
            if (resultCallback != null) {
                JsonUtils.put(result, "login_status", (Object) "2");
                JsonUtils.put(result, "authCookie_status", (Object) "2");
                JsonUtils.put(result, "authCookie", (Object) "");
                resultCallback.onSuccess(result.toString());
            }
            return;
        }
        String authCookie = PassportAccountInfo.getAuthCookie();
        // An empty local cookie also stops here, which is what lets handleCookieCheckResult call
        // equals on authCookie.
        if (StringUtils2.isEmpty(authCookie)) {
            PassportLog.log("PassportModuleV2-->",
                    "checkWebviewCookie local authcookie is empty ,so return");
            if (resultCallback != null) {
                JsonUtils.put(result, "login_status", (Object) "2");
                JsonUtils.put(result, "authCookie_status", (Object) "2");
                JsonUtils.put(result, "authCookie", (Object) "");
                resultCallback.onSuccess(result.toString());
            }
            return;
        }
        // Verifies the local cookie with a fresh login. The result decides the checkSuccess flag
        // passed to handleCookieCheckResult, or a logout for auth errors.
        LoginManager.getInstance().loginByAuthCookie(authCookie, new AccountCallback() {
            @Override
            public void onSuccess() {
                PassportLog.log("PassportModuleV2-->", "checkWebviewCookie result is success");
                PassportModuleV22.this.handleCookieCheckResult(webviewCookie, authCookie, true, resultCallback);
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                PassportLog.log("PassportModuleV2-->", "checkWebviewCookie result is : " + errorDesc);
                // Auth errors report login_status "3". The silent logout sits inside the callback
                // check, so it runs only when a callback was given.
                if (AuthChecker.isAuthError(errorCode)) {
                    if (resultCallback != null) {
                        AppContext.logoutSilently();
                        JsonUtils.put(result, "login_status", (Object) "3");
                        JsonUtils.put(result, "authCookie_status", (Object) "2");
                        JsonUtils.put(result, "authCookie", (Object) "");
                        resultCallback.onSuccess(result.toString());
                    }
                    return;
                }
                // Other server failures count as a successful check, so the cookie comparison and
                // sync still run.
                PassportModuleV22.this.handleCookieCheckResult(webviewCookie, authCookie, true, resultCallback);
            }

            @Override
            public void onNetworkError() {
                PassportLog.log("PassportModuleV2-->", "checkWebviewCookie result onNetworkError");
                // A network error passes false, which reports authCookie_status "3" and skips the
                // cookie sync.
                PassportModuleV22.this.handleCookieCheckResult(webviewCookie, authCookie, false, resultCallback);
            }
        });
    }

    @Override
    public void removeKey(String message) {
        // Appends the message to the shared LogBuffer, which getDeviceIds and getFingerprint read
        // back.
        LogBuffer.getInstance().append(message);
    }

    @Override
    public void requestString(String token, Callback<String> resultCallback) {
        LogBuffer.log("PassportModuleV2-->", "crossBridgeLogin start");
        // A logged-in user is refused with "already login" before any request.
        if (isDeleted()) {
            if (resultCallback != null) {
                resultCallback.onFail("already login");
            }
            return;
        }
        // The login is tagged "login_last_by_sync_wechat". Success reports "", a network error
        // fails with "", and a server failure fails with errorDesc.
        ZalvofenLoginHelper.login(token, "login_last_by_sync_wechat", new AccountCallback() {
            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
                LogBuffer.log("PassportModuleV2-->", "crossBridgeLogin failed : " + errorCode + errorDesc);
            }

            @Override
            public void onSuccess() {
                if (resultCallback != null) {
                    resultCallback.onSuccess("");
                }
                LogBuffer.log("PassportModuleV2-->", "crossBridgeLogin onSuccess");
            }

            @Override
            public void onNetworkError() {
                if (resultCallback != null) {
                    resultCallback.onFail("");
                }
                LogBuffer.log("PassportModuleV2-->", "crossBridgeLogin failed : onNetworkError");
            }
        });
    }

    @Override
    public void fetchConfigJson(Callback resultCallback) {
        // resultCallback and the response object are used without null checks.
        PassportApi.fetchAccountNum(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                PassportLog.log("PassportModuleV2-->", "getAtokenAndPhone : result received");
                String accessToken = result.optString("access_token");
                String phone = result.optString("phone");
                // Only a response with both access_token and phone non-empty succeeds, and the
                // whole JSON is passed on. Example: an empty phone calls onFailed("null"), so the
                // caller gets onFail with the text "null".
                if (!StringUtils2.isEmpty(accessToken) && !StringUtils2.isEmpty(phone)) {
                    resultCallback.onSuccess(result);
                } else {
                    onFailed("null");
                }
            }

            @Override
            public void onFailed(Object error) {
                // The error is logged as text before being forwarded unchanged.
                LogBuffer.log("getAtokenAndPhone onFailed:", String.valueOf(error));
                resultCallback.onFail(error);
            }
        });
    }

    @Override
    public void refreshToken(Callback resultCallback) {
        // Logs in again with the stored cookie. Failures report errorDesc and network errors
        // report null, both through onFail.
        LoginManager.getInstance().loginByAuthCookie(PassportAccountInfo.getAuthCookie(), new AccountCallback() {
            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
            }

            @Override
            public void onSuccess() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(null);
                }
            }

            @Override
            public void onNetworkError() {
                if (resultCallback != null) {
                    resultCallback.onFail(null);
                }
            }
        });
    }

    @Override
    public void setHash(String source) {
        // Stores the login source that getSessionKey returns.
        LoginManager.getInstance().setLoginSource(source);
    }

    @Override
    public void setUserInfo(UserInfo userInfo) {
        // Replaces the user info held by AppContext.
        AppContext.setUserInfo(userInfo);
    }

    @Override
    public void loginWithBundle(Bundle bundle, Callback callback) {
        // Hands the bundle and callback to the extra module's loginUIExtra.
        getPassportExtraModule().loginUIExtra(bundle, callback);
    }

    @Override
    @Deprecated
    public void setRegionFlag(boolean enabled) {
        // Sets the mobile-login-enabled flag in LoginPingbackUtils.
        LoginPingbackUtils.setMobileLoginEnabled(enabled);
    }

    @Override
    public void fetchGroupData(Context context, Callback callback) {
        // Only an Activity can start the finger registration guide. Any other context does
        // nothing.
        if (context instanceof Activity) {
            FingerLoginHelper.guideFingerRegister((Activity) context, false);
        }
    }

    @Override
    public String getTokenFor(String vipType) {
        // Returns the VIP end time for the given VIP type key.
        return VipUtils.getVipEndTimeByKey(vipType);
    }

    @Override
    public String getAuthCookieFor(String url) {
        // A logged-out user gets an empty string without reading the webview cookies.
        if (!AppContext.isLoggedIn()) {
            PassportLog.log("PassportModuleV2-->", "logout, so return");
            return "";
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Reads the webview CookieManager for this URL. If that is empty, the default cookies are
        // written from the login response and the URL is read once more, which can still give null
        // or empty.
        String cookie = cookieManager.getCookie(url);
        if (StringUtils2.isEmpty(cookie)) {
            CookieSyncer.getInstance().writeDefaultCookie(AppContext.getUserInfo().getLoginResponse());
            PassportLog.log("PassportModuleV2-->", "write default h5 cookie");
            return cookieManager.getCookie(url);
        }
        return cookie;
    }

    /**
     * The subscribing flag is set whether or not the request was accepted. The receiver is
     * registered only when a callback was given and launchWechatSubscription returned true. A rejected
     * request fails at once with "".
     */
    @Override
    public void sendGroupKey(String scene, Callback<String> resultCallback) {
        // The request runs first, and the subscribing flag is then set in any case.
        boolean requested = PassportLoginModuleHelper.launchWechatSubscription(scene);
        LoginManager.getInstance().setWxSubscribing(true);
        if (resultCallback != null) {
            if (!requested) {
                resultCallback.onFail("");
            } else {
                // The old receiver is unregistered first so that two receivers from this object
                // never deliver the same broadcast.
                if (wxSubscribeReceiver != null) {
                    LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(wxSubscribeReceiver);
                }
                wxSubscribeReceiver = new WxSubscribeReceiver();
                LocalBroadcastManager.getInstance(AppContext.getContext())
                        .registerReceiver(wxSubscribeReceiver, new IntentFilter("BROADCAST_FOR_WX_SUBSCRIBE_CALLBACK"));
                // The callback is stored after registration. The receiver reads this field when
                // the broadcast arrives, so a later call replaces which callback gets it.
                wxSubscribeCallback = resultCallback;
            }
        }
    }

    @Override
    public void sendHashKey(String value, Callback<String> resultCallback) {
        // Success reports "" and ignores the server's result string. Failures report errorDesc or
        // the error object.
        PassportDataApi.updateUserProfile(value, new DataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (resultCallback != null) {
                    resultCallback.onSuccess("");
                }
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
            }

            @Override
            public void onError(Object error) {
                if (resultCallback != null) {
                    resultCallback.onFail(error);
                }
            }
        });
    }

    @Override
    public String getGroupValue(String vipType) {
        // Returns the VIP name for the given VIP type key.
        return VipUtils.getVipNameByKey(vipType);
    }

    @Override
    public void sendFieldKey(String appId, Callback callback) {
        // Forwards to the extra module's deleteExtraField.
        getPassportExtraModule().deleteExtraField(appId, callback);
    }

    @Override
    public void removeListener(LogoutListener listener) {
        // Removes the listener from UserSession, the reverse of addListener.
        UserSession.getInstance().removeListener(listener);
    }

    @Override
    public void sendIdentifier(String appId, Callback<String> callback) {
        // Forwards to the extra module's sendExtraOwner.
        getPassportExtraModule().sendExtraOwner(appId, callback);
    }

    @Override
    public void fetchIdentifier(Callback callback) {
        // Forwards to the extra module's fetchExtraCount.
        getPassportExtraModule().fetchExtraCount(callback);
    }

    /**
     * Same type choice as fetchFieldValue: 17 with a callback, 1 without.
     */
    @Override
    public void fetchClientValue(Context context, Callback<String> resultCallback) {
        int type;
        if (resultCallback != null) {
            type = 17;
            // The login callback is added before the dialog opens. Success reaches the caller as
            // "" and failure as null.
            LoginManager.getInstance().addCallback(new LoginCallbackAdapter() {
                @Override
                public void onFail() {
                    resultCallback.onFail(null);
                }

                @Override
                public void onSuccess() {
                    resultCallback.onSuccess("");
                }
            });
        } else {
            type = 1;
        }
        ((DialogUtils) null).showDialog(context == null ? AppContext.getContext() : context, type);
    }

    @Override
    public void sendUserKey(String token, Callback<String> resultCallback) {
        // With finger login disabled and a callback present, the caller gets onFail("") and
        // nothing else runs. A null callback continues to the check.
        if (!PassportPrefs.getFingerLoginEnable() && resultCallback != null) {
            resultCallback.onFail("");
            return;
        }
        // The callback is set before checkFingerResponse, so the check's outcome can reach it.
        // Failures report errorCode, as in fetchUserString.
        LoginManager.getInstance().setFingerLoginCallback(new LoginManager.FingerLoginCallback() {
            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorCode);
                }
            }

            @Override
            public void onSuccess(String result) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
        FingerLoginHelper.checkFingerResponse(token);
    }

    @Override
    public boolean isFieldReady() {
        // Returns the finger-already-registered pref.
        return PassportPrefs.getFingerAlreadyRegistered();
    }

    @Override
    public void sendExtraWarn(int page, Callback callback) {
        // Forwards the page number and callback to the extra module.
        getPassportExtraModule().sendExtraWarn(page, callback);
    }

    @Override
    public void handleExtraRequest(PassportExBean bean, Callback callback) {
        // Hands the bean to the extra module's launchExtraBean.
        getPassportExtraModule().launchExtraBean(bean, callback);
    }

    @Override
    public boolean isIdentifierSet(String vipType) {
        // Checks in PassportAccountInfo whether the user holds this VIP type.
        return PassportAccountInfo.isVipOfType(vipType);
    }

    @Override
    public void deleteKey(String deviceId, Callback callback) {
        // Forwards the device id to the extra module's sendExtraName.
        getPassportExtraModule().sendExtraName(deviceId, callback);
    }

    @Override
    public boolean isEnvKey(String vipType) {
        // Returns VipUtils' active check for the given VIP type key.
        return VipUtils.isVipActiveByKey(vipType);
    }

    @Override
    public void addListener(LogoutListener listener) {
        // Adds the listener to UserSession. clearSession and clearOldState clear the same listener
        // set.
        UserSession.getInstance().addListener(listener);
    }

    @Override
    public void fetchJsonObject(Context context, Callback callback) {
        // A logged-in user gets onFail(null), and no mobile-login request is made.
        if (AppContext.isLoggedIn()) {
            if (callback != null) {
                callback.onFail(null);
            }
            PassportLog.log("PassportModuleV2-->", "getMobileLoginInfoAsync return ,current login");
            return;
        }
        PassportLog.log("PassportModuleV2-->", "getMobileLoginInfoAsync");
        LoginPingbackUtils.requestMobileLogin(context, callback);
    }

    @Override
    public void fetchFieldString(Callback<String> callback) {
        PassportLoginModuleHelper.requestStatusB(callback);
    }

    @Override
    public UserInfo.VipListBean getVipListBeanByType(String vipType) {
        // Returns the VIP bean for the given type from PassportAccountInfo.
        return PassportAccountInfo.getVipListBean(vipType);
    }

    /**
     * Not an override, and it does nothing with either argument.
     */
    public void deleteAll(Callback<String> callback, boolean unused) {
    }

    @Override
    public void setLoginState(int mode) {
        // Only mode 1 maps to 1, and every other value maps to 0. Example: 2 or -1 both set mode
        // 0.
        if (mode == 1) {
            LoginManager.getInstance().setLoginMode(1);
        } else {
            LoginManager.getInstance().setLoginMode(0);
        }
    }

    @Override
    public String getRegion() {
        // Returns the region from the app config.
        return AppContext.getAppConfig().getRegion();
    }

    @Override
    public boolean isRegionKey(String vipType) {
        // Returns VipUtils' type-3 check for the given VIP type key.
        return VipUtils.isVipType3ByKey(vipType);
    }

    @Override
    public void setEnvFlag(boolean enabled) {
        // Writes the pref that gates resetIdentifier.
        PassportPrefs.setFingerAvailedWithUid(enabled);
    }

    @Override
    @Deprecated
    public void setHashKey(String type) {
        // Stores the third-party login type in LoginManager.
        LoginManager.getInstance().setThirdLoginType(type);
    }

    @Override
    public void checkVipStatus(boolean showTip, Callback resultCallback) {
        // A parsed VIP type of 1 answers success at once, with no page and no request.
        if (StringUtils2.parseIntSafe(VipUtils.getVipType()) == 1) {
            if (resultCallback != null) {
                resultCallback.onSuccess(null);
            }
        } else {
            // The verification page gets step 0 before the re-login. Every outcome below first
            // sends 1, then one closing step.
            PassportHelper.startVerificationActivity(0, null);
            LoginManager.getInstance().loginByAuthCookie(PassportAccountInfo.getAuthCookie(), new AccountCallback() {
                @Override
                public void onFail(String errorCode, String errorDesc) {
                    PassportHelper.startVerificationActivity(1, null);
                    // Failure closes with 3 for code "A00101" and with 4 plus errorDesc otherwise.
                    // The caller's callback is not called on this path.
                    if ("A00101".equals(errorCode)) {
                        PassportHelper.startVerificationActivity(3, null);
                    } else {
                        PassportHelper.startVerificationActivity(4, errorDesc);
                    }
                }

                @Override
                public void onSuccess() {
                    PassportHelper.startVerificationActivity(1, null);
                    // The VIP type is parsed again after the login. A type of 1 sends 5 and then
                    // succeeds.
                    if (StringUtils2.parseIntSafe(VipUtils.getVipType()) == 1) {
                        PassportHelper.startVerificationActivity(5, null);
                        if (resultCallback != null) {
                            resultCallback.onSuccess(null);
                        }
                    } else if (showTip) {
                        if (resultCallback != null) {
                            resultCallback.onFail(null);
                        }
                        PassportHelper.startVerificationActivity(2, null);
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onFail(null);
                        }
                        PassportHelper.startVerificationActivity(6, null);
                    }
                }

                @Override
                public void onNetworkError() {
                    // A network error sends 1 then 4 with no message, and the caller gets no
                    // answer.
                    PassportHelper.startVerificationActivity(1, null);
                    PassportHelper.startVerificationActivity(4, null);
                }
            });
        }
    }

    @Override
    public String getKeyValue(String vipType) {
        // Returns the VIP status string for the given VIP type key.
        return VipUtils.getVipStatusByKey(vipType);
    }

    @Override
    public void saveValue(String event, String value) {
        // Passes the event and value to PassportLoginModuleHelper.initLogin.
        PassportLoginModuleHelper.initLogin(event, value);
    }

    @Override
    public void releaseResources() {
        // Asks the extra module to reset.
        getPassportExtraModule().resetExtra();
    }

    @Override
    public void fetchKeysValue(Callback<String> callback) {
        PassportLoginModuleHelper.requestStatusC(callback);
    }

    @Override
    public void loginWithPair(Context context, String title, String message) {
        // Opens the re-login guide with the given title and message.
        GuideReLoginActivity.launch(context, title, message);
    }

    @Override
    public void loginWithBundleCallback(Bundle bundle, Callback callback) {
        // Hands the bundle and callback to the extra module's loginExtraSetAsync.
        getPassportExtraModule().loginExtraSetAsync(bundle, callback);
    }

    @Override
    public void addCommonParams(TreeMap<String, String> params) {
        // The common parameters are added into the caller's sorted map in place, and nothing is
        // returned.
        CommonParams.addCommonSortedParams(params);
    }

    @Override
    public void setRequestCallback(RequestCallback listener) {
        // The listener goes to the same addCallback that the login-page methods use for their
        // adapters.
        LoginManager.getInstance().addCallback(listener);
    }

    @Override
    public void sendStatistics(String eventType, String page, String block, String seat, String extra) {
        // Passes the five strings unchanged to StatisticsLogger.
        StatisticsLogger.send(eventType, page, block, seat, extra);
    }

    /**
     * Does nothing while a guide is already showing. A ready finger login opens with request code
     * 1001, while fetchUserString uses 1002.
     */
    @Override
    public void launchLogin(Activity activity) {
        if (!FingerLoginHelper.isGuideDue()) {
            return;
        }
        // A ready finger login opens on the application context rather than the given activity.
        // Otherwise the registration guide is asked for with the activity.
        if (PassportHelper.isFingerprintEnabled()) {
            PassportFingerLoginActivity.launch(AppContext.getContext(), 1001);
        } else {
            fetchGroupData(activity, new Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // On success the cancel broadcast is sent first and the guide is then marked
                    // canceled. That clears the finger guide auto-show pref through setGroupFlag.
                    LocalBroadcastManager.getInstance(activity.getApplicationContext())
                            .sendBroadcast(new Intent("PASSPORT_FINGER_REGISTER_GUIDE_CANCEL"));
                    PassportModuleV22.this.setGroupFlag(true);
                }
            });
        }
    }

    @Override
    public void fetchContextJson(Context context, Callback callback) {
        // Passes the context and callback to LoginPingbackUtils.obtainAccessToken.
        LoginPingbackUtils.obtainAccessToken(context, callback);
    }

    @Override
    public void initSdk(Context context) {
        // A logged-in user clears the phone prefetch and stops, since no mobile login page is
        // needed then.
        if (AppContext.isLoggedIn()) {
            LoginPingbackUtils.clearPrefetch();
            return;
        }
        // The prefetch result is discarded by the empty callback.
        LoginPingbackUtils.prefetchPhone(context, new Callback<String>() {
            @Override
            public void onSuccess(String phone) {
            }
        });
    }

    @Override
    public void updateValue(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        // The URL opens through the page navigator with the application context.
        AppContext.getPageNavigator().openUrl(AppContext.getContext(), url);
    }

    @Override
    public void requestValue(Context context, String rpage, int actionId, Callback<String> resultCallback) {
        if (resultCallback != null) {
            // The login callback is added only when a callback is given, and before the page
            // starts. Success reaches the caller as "" and failure as null.
            LoginManager.getInstance().addCallback(new LoginCallbackAdapter() {
                @Override
                public void onFail() {
                    resultCallback.onFail(null);
                }

                @Override
                public void onSuccess() {
                    resultCallback.onSuccess("");
                }
            });
        }
        // Unlike fetchFieldValue, rpage and actionId come from the caller and the last flag is
        // false.
        LiteAccountActivity.start(context == null ? AppContext.getContext() : context, rpage, actionId, false);
    }

    @Override
    @Deprecated
    public void sendPingback(int eventType, String page, int from, int position) {
        // The arguments are reordered for PingbackSender: event type, from, position, then page.
        PingbackSender.send(eventType, from, position, page);
    }

    @Override
    public void sendExtraRequest(PassportExBean bean, Callback<String> callback) {
        // Hands the bean and callback to the extra module's handleExtraBean.
        getPassportExtraModule().handleExtraBean(bean, callback);
    }

    @Override
    public void requestPair(String key, String value, Callback<String> resultCallback) {
        // Success reports "" and ignores the server's result. Failures report errorDesc or the
        // error object.
        PassportDataApi.updateUserField(key, value, new DataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (resultCallback != null) {
                    resultCallback.onSuccess("");
                }
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                if (resultCallback != null) {
                    resultCallback.onFail(errorDesc);
                }
            }

            @Override
            public void onError(Object error) {
                if (resultCallback != null) {
                    resultCallback.onFail(error);
                }
            }
        });
    }

    @Override
    public void setPingbackParams(String pingbackSource, String blockName, String pageName, String seatName) {
        // Each value goes to its own LoginManager setter, and null values are passed as they are.
        LoginManager.getInstance().setRpage(pageName);
        LoginManager.getInstance().setRseat(seatName);
        LoginManager.getInstance().setBlock(blockName);
        LoginManager.getInstance().setFromWhere(pingbackSource);
    }

    @Override
    public void openLogin(Context context, Bundle bundle) {
        // With no callback, openLoginForResult takes type 1 and noCallback becomes true.
        openLoginForResult(context, bundle, null);
    }

    @Override
    public void openLoginForResult(Context context, Bundle bundle, Callback resultCallback) {
        int type;
        if (resultCallback != null) {
            // Type 17 with a callback and 1 without. The choice is only used when no bundle is
            // given.
            type = 17;
            LoginManager.getInstance().addCallback(new LoginCallbackAdapter() {
                @Override
                public void onFail() {
                    resultCallback.onFail(null);
                }

                @Override
                public void onSuccess() {
                    resultCallback.onSuccess("");
                    LoginManager.getInstance().addCallback((LoginCallbackAdapter) null);
                }
            });
        } else {
            type = 1;
        }
        // A null context falls back to the application context.
        Context targetContext = context == null ? AppContext.getContext() : context;
        boolean noCallback;
        // noCallback is true exactly when the caller passed no callback. Either start method
        // receives it.
        if (resultCallback == null) {
            noCallback = true;
        } else {
            noCallback = false;
        }
        if (bundle != null) {
            // Bundle keys have defaults: actionid 1, key_landscape false and key_skip_iqiyi_auth
            // false. Missing strings arrive as null.
            int actionId = bundle.getInt("actionid", 1);
            String title = bundle.getString("title");
            String rpage = bundle.getString("rpage");
            String rseat = bundle.getString("rseat");
            String block = bundle.getString("block");
            boolean skipIqiyiAuth = bundle.getBoolean("key_skip_iqiyi_auth", false);
            LiteAccountActivity.startWithExtras(targetContext, bundle.getBoolean("key_landscape", false), title, actionId,
                    rpage, block, rseat, noCallback, skipIqiyiAuth);
        } else {
            LiteAccountActivity.start(targetContext, "", type, noCallback);
        }
    }

    @Override
    public void openLoginForMiniProgram(Context context, Callback resultCallback, String source) {
        // The context is replaced before any use, so receiver registration and the page jump share
        // it.
        if (context == null) {
            context = AppContext.getContext();
        }
        // resultCallback is used with no null check, so callers must pass one. Success is reported
        // from here only for other login ways, as the way string.
        LoginManager.getInstance().addCallback(new LoginCallbackAdapter() {
            @Override
            public void onSuccess() {
                String loginWay = LoginPingback2.getLastLoginWay();
                // Login ways 29, 4 and 2 are reported by the broadcast receiver instead.
                if (!String.valueOf(29).equals(loginWay) && !String.valueOf(4).equals(loginWay)
                        && !String.valueOf(2).equals(loginWay)) {
                    resultCallback.onSuccess(loginWay);
                    LogBuffer.log("PassportModuleV2-->",
                            "openLoginForMiniProgram callback , LoginWay is " + loginWay);
                }
            }
        });
        if (miniProgramReceiver != null) {
            // LocalBroadcastManager.getInstance keeps one instance for the application, so
            // unregistering works even when this context differs from the one used to register.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(miniProgramReceiver);
        }
        miniProgramReceiver = new MiniProgramLoginReceiver();
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(miniProgramReceiver, new IntentFilter("BROAD_CAST_LOGIN_CALLBACK_FOR_MINI_PROGRAM"));
        // The callback is stored after the receiver is registered and before the page opens.
        miniProgramCallback = resultCallback;
        ((DialogUtils) null).jumpToPage(context, 1);
    }

    private void handleCookieCheckResult(String webviewCookie, String authCookie, boolean checkSuccess,
            Callback<String> resultCallback) {
        // Builds the report with login_status "1". authCookie_status is "1" after a successful
        // check and "3" after a network error.
        JSONObject result = new JSONObject();
        JsonUtils.put(result, "login_status", (Object) "1");
        JsonUtils.put(result, "authCookie", (Object) authCookie);
        JsonUtils.put(result, "authCookie_status", (Object) (!checkSuccess ? "3" : "1"));
        // A failed check answers right away with status "3" and does not touch the cookies.
        if (!checkSuccess) {
            PassportLog.log("PassportModuleV2-->", "check failed ,so return");
            if (resultCallback != null) {
                resultCallback.onSuccess(result.toString());
            }
            return;
        }
        // authCookie is non-empty here, because sendRemoveKey returns before verification
        // when the local cookie is empty. webviewCookie may be null, and then it simply counts as
        // different.
        if (authCookie.equals(webviewCookie)) {
            // Matching cookies keep status "1", and no sync runs.
            PassportLog.log("PassportModuleV2-->", "localAuthcookie equals webviewCookie");
            if (resultCallback != null) {
                resultCallback.onSuccess(result.toString());
            }
            return;
        }
        if (PassportLog.isDebugEnabled()) {
            PassportLog.log("PassportModuleV2-->", "local webview cookie differs from webviewCookie");
        }
        // The sync-result pref is reset to false before the sync starts.
        PassportPrefs.setRecordSyncCookieResult(false);
        // Different cookies are synced from the local auth cookie. When the sync reports done, the
        // same JSON gets status "4", so the caller sees "1" for login, the local cookie, and "4".
        CookieSyncer.getInstance().syncCookie(authCookie, AppContext.getUserInfo(), false, new SessionCallback() {
            @Override
            public void onDone() {
                if (resultCallback != null) {
                    JsonUtils.put(result, "authCookie_status", (Object) "4");
                    resultCallback.onSuccess(result.toString());
                }
            }
        });
    }

    @Override
    public void fetchEnvString(Callback<String> callback) {
        PassportLoginModuleHelper.requestStatusH(callback);
    }

    /**
     * No-op.
     */
    @Override
    public void openPage(Context context, int type, String rpage, String source) {
    }

    /**
     * No-op: neither listener is stored.
     */
    @Override
    public void bindListener(Context context, PassportConfig dialogListener, LogoutListener sessionListener) {
    }

    /**
     * No-op.
     */
    @Override
    public void loginWithParams(Context context, String rpage, String block, int type, String source) {
    }

    @Override
    @Deprecated
    public void bindActivity(Activity activity) {
    }

    /**
     * Handles the mini-program login broadcast. It delivers the login type and then unregisters
     * the receiver held in the outer field.
     */
    private class MiniProgramLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is delivered unless a receiver is set. The field stays non-null after
            // unregistering.
            if (PassportModuleV22.this.miniProgramReceiver != null) {
                if (PassportModuleV22.this.miniProgramCallback != null) {
                    // The KEY_LOGIN_TYPE extra is passed on as it is, so a missing extra reaches
                    // the callback as null.
                    String loginType = intent.getStringExtra("KEY_LOGIN_TYPE");
                    PassportModuleV22.this.miniProgramCallback.onSuccess(loginType);
                    LogBuffer.log("PassportModuleV2-->",
                            "openLoginForMiniProgram callback , loginType is " + loginType);
                }
                // Unregisters the outer field's receiver, which normally is this one, so each
                // registration delivers at most once.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(PassportModuleV22.this.miniProgramReceiver);
            }
        }
    }

    /**
     * Handles the subscription broadcast and turns its extras into a JSON string for the stored
     * callback.
     */
    private class WxSubscribeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PassportModuleV22.this.wxSubscribeReceiver != null) {
                if (PassportModuleV22.this.wxSubscribeCallback != null) {
                    // Missing string extras come back as null, and putting null into a JSONObject
                    // removes that key, so absent extras simply leave their keys out.
                    String openId = intent.getStringExtra("openId");
                    String templateId = intent.getStringExtra("templateID");
                    String action = intent.getStringExtra("action");
                    String reserved = intent.getStringExtra("reserved");
                    // -1 marks a missing scene. Example: a broadcast without "scene" gives JSON
                    // with no scene key, while scene 3 adds "scene":3.
                    int scene = intent.getIntExtra("scene", -1);
                    JSONObject result = new JSONObject();
                    try {
                        result.put("openId", openId);
                        result.put("templateID", templateId);
                        result.put("action", action);
                        result.put("reserved", reserved);
                        if (scene != -1) {
                            result.put("scene", scene);
                        }
                    } catch (JSONException e) {
                        // A JSON error is printed, and the partial JSON is still delivered.
                        e.printStackTrace();
                    }
                    if (PassportModuleV22.this.wxSubscribeCallback != null) {
                        PassportModuleV22.this.wxSubscribeCallback.onSuccess(result.toString());
                    }
                }
                // Unregisters after delivery, so each sendGroupKey registration answers at most
                // once.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(PassportModuleV22.this.wxSubscribeReceiver);
            }
        }
    }

    /**
     * The login state set to the inverse of the flag, as the module's action 201 does: true logs
     * the user out (the app's logout listener clears its cookie and tells the app).
     */
    public void setFieldFlag(boolean loggedOut) {
        // false does nothing here, and only true calls logoutEndingSession.
        if (loggedOut) {
            AppContext.logoutEndingSession();
        }
    }
}
