/*
 * Keeps the in-memory state of the current passport session as one process-wide instance, created
 * lazily through a holder class. It holds the account, tokens, login mode flags, verification
 * data, the last login result and the registered logout listeners. Most members are plain getters
 * and setters with no checks. The new-user flag and the security phone are also written to shared
 * preferences, and the security phone is read back from there when the field is empty. Three clear
 * methods reset different subsets, and several has-queries read the logged-in profile from other
 * classes instead of from this object's fields.
 */
package com.iqiyi.psdk.base.session;

import android.text.TextUtils;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.DeviceInfo;
import com.iqiyi.passportsdk.bean.LoginResult;
import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.psdk.base.storage.SpHelper;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class UserSession {
    private String account;
    /**
     * Starts as "", while account, authToken and cookie start as null; their getters turn null or
     * empty into "", but getNickname returns whatever was stored.
     */
    private String nickname = "";
    private String uuid;
    private String sessionId;
    private String passportId;
    private int loginType = 0;
    private String authToken;
    private String cookie;
    private int retryCount;
    private int errorCode;
    private boolean loggedIn;
    private boolean accountVerified = false;
    private boolean agreeProtocol = false;
    private boolean pendingSwitch = false;
    private boolean overseas = false;
    private boolean smsLogin = false;
    private boolean pwdLogin = false;
    private boolean unbindHint = false;
    private boolean needSmsVerify = false;
    private boolean showSmsCode = false;
    private boolean smsLimitState = false;
    private boolean otherPhoneMode = false;
    private boolean mobileBind = false;
    private boolean faceVerify = false;
    private boolean weakAuth = false;
    private boolean autoLogin = false;
    private boolean newUser;
    private String packageName = "com.velreren.video";
    private String securityPhone;
    private String phone;
    private String verifyCode;
    private String tempToken;
    private SportMergeBean mergeBean;
    /**
     * Created eagerly and never replaced by any method here, so getDeviceInfo does not return
     * null.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Null until the first addListener and set back to null by clearListeners, so getListeners can
     * return null.
     */
    private List<LogoutListener> listeners;

    /**
     * Set by setLoginResult and cleared to null by clearLoginState.
     */
    private LoginResult loginResult;
    private LoginCallbackAdapter loginHelper;
    private AccountInfo userInfo;
    /**
     * Starts true; only setInit changes it.
     */
    private boolean init = true;

    private UserSession() {
    }

    public static UserSession getInstance() {
        // The holder class is initialized on first use, which the JVM does once, so every caller
        // gets the same instance without locking.
        return SingletonHolder.instance;
    }

    public boolean isInit() {
        return init;
    }

    public boolean isAgreeProtocol() {
        return agreeProtocol;
    }

    public boolean isUnbindHint() {
        return unbindHint;
    }

    public boolean isFaceVerify() {
        return faceVerify;
    }

    public boolean isShowSmsCode() {
        return showSmsCode;
    }

    public boolean isMobileBind() {
        return mobileBind;
    }

    public boolean isOverseas() {
        return overseas;
    }

    public boolean hasPhone() {
        // True only for a non-empty phone; after clearLoginState sets the phone to null, this
        // returns false.
        return !StringUtils2.isEmpty(phone);
    }

    public boolean isPwdLogin() {
        return pwdLogin;
    }

    public boolean isSmsLogin() {
        return smsLogin;
    }

    public boolean hasPendingSwitch() {
        return pendingSwitch;
    }

    public boolean isWeakAuth() {
        return weakAuth;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * Clears six prompt and verification flags but leaves the login mode flags (pwdLogin,
     * smsLogin, overseas, weakAuth, autoLogin, pendingSwitch) and all account data as they are.
     */
    public void clearFlags() {
        agreeProtocol = false;
        unbindHint = false;
        showSmsCode = false;
        needSmsVerify = false;
        mobileBind = false;
        faceVerify = false;
    }

    /**
     * Drops the pending login result, verify code and phone; tokens, cookie and account stay set.
     */
    public void clearLoginState() {
        loginResult = null;
        verifyCode = null;
        phone = null;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Returns the live list, not a copy, or null when no listener was ever added or after
     * clearListeners.
     */
    public List<LogoutListener> getListeners() {
        return listeners;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setOverseas(boolean overseas) {
        this.overseas = overseas;
    }

    public LoginCallbackAdapter getLoginHelper() {
        return loginHelper;
    }

    public void setPwdLogin(boolean pwdLogin) {
        this.pwdLogin = pwdLogin;
    }

    public void setSmsLogin(boolean smsLogin) {
        this.smsLogin = smsLogin;
    }

    public void setLoginHelper(LoginCallbackAdapter loginHelper) {
        this.loginHelper = loginHelper;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so this getter and the next two never return
     * null.
     */
    public String getAccount() {
        return TextUtils.isEmpty(account) ? "" : account;
    }

    public String getAuthToken() {
        return TextUtils.isEmpty(authToken) ? "" : authToken;
    }

    public String getCookie() {
        return TextUtils.isEmpty(cookie) ? "" : cookie;
    }

    public AccountInfo getUserInfo() {
        return userInfo;
    }

    public String getSecurityPhone() {
        // An empty in-memory value falls back to the "securityphone_key" entry of the default
        // preferences, with "" as the default, so a value written by setSecurityPhone is still
        // found after the field is empty.
        if (StringUtils2.isEmpty(securityPhone)) {
            return SpHelper.getStringFromSp("securityphone_key", "", "default_sharePreference");
        }
        return securityPhone;
    }

    public SportMergeBean getMergeBean() {
        return mergeBean;
    }

    public int getLoginType() {
        return loginType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getPassportId() {
        return passportId;
    }

    public String getUuid() {
        return uuid;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public boolean isAccountVerified() {
        return accountVerified;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void removeListener(LogoutListener listener) {
        // A null listener, or no list yet, makes this a no-op; List.remove drops only the first
        // equal entry, so a listener added twice stays registered once.
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean needsSmsVerify() {
        return needSmsVerify;
    }

    public void setAuthToken(String token) {
        this.authToken = token;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getPhone() {
        return phone;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
        // Also writes the flag to the "psdk_is_new_user" preference.
        SpHelper.putBoolean("psdk_is_new_user", newUser, "default_sharePreference");
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPendingSwitch(boolean pendingSwitch) {
        this.pendingSwitch = pendingSwitch;
    }

    public void setWeakAuth(boolean weakAuth) {
        this.weakAuth = weakAuth;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void addListener(LogoutListener listener) {
        // Null listeners are ignored, but duplicates are not checked, so adding the same listener
        // twice registers it twice.
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setAgreeProtocol(boolean agreeProtocol) {
        this.agreeProtocol = agreeProtocol;
    }

    public void setNeedSmsVerify(boolean needSmsVerify) {
        this.needSmsVerify = needSmsVerify;
    }

    public void setUnbindHint(boolean unbindHint) {
        this.unbindHint = unbindHint;
    }

    public void setFaceVerify(boolean faceVerify) {
        this.faceVerify = faceVerify;
    }

    public void setShowSmsCode(boolean showSmsCode) {
        this.showSmsCode = showSmsCode;
    }

    public void setMobileBind(boolean mobileBind) {
        this.mobileBind = mobileBind;
    }

    public void setSecurityPhone(String phone) {
        securityPhone = phone;
        // The value goes to memory and to the same preference key that getSecurityPhone falls back
        // to.
        SpHelper.putStringToSp("securityphone_key", phone, "default_sharePreference");
    }

    public String getNickname() {
        return nickname;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoginType(int type) {
        this.loginType = type;
    }

    public void setPassportId(String passportId) {
        this.passportId = passportId;
    }

    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    public void clearListeners() {
        if (listeners == null) {
            return;
        }
        // Empties the list before dropping the reference, so anyone still holding the list from
        // getListeners also sees it empty.
        listeners.clear();
        listeners = null;

    }

    /**
     * Clears only the retry count, error code and session id; login flags, tokens and listeners
     * are untouched.
     */
    public void reset() {
        setRetryCount(0);
        setErrorCode(0);
        setSessionId(null);
    }

    public void setUserInfo(AccountInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setAccountVerified(boolean accountVerified) {
        this.accountVerified = accountVerified;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMergeBean(SportMergeBean mergeBean) {
        this.mergeBean = mergeBean;
    }

    private static class SingletonHolder {
        private static UserSession instance = new UserSession();
    }

    /** Whether the SMS sending limit was hit for the current phone number. */
    public void setSmsLimitState(boolean smsLimitState) {
        this.smsLimitState = smsLimitState;
    }

    /** Whether the user chose to log in with another phone number than the suggested one. */
    public void setOtherPhoneMode(boolean otherPhoneMode) {
        this.otherPhoneMode = otherPhoneMode;
    }

    /** Whether the self-info guide was already offered after this login (flag kept by LoginManager). */
    public boolean isSelfInfoFlagSet() {
        return com.iqiyi.passportsdk.login.LoginManager.getInstance().isSelfInfoFlag();
    }

    /** Whether the logged-in account has a nickname on its profile. */
    public boolean hasNickname() {
        // Reads the profile nickname through PassportAccountInfo, not the nickname field of this
        // object.
        return !TextUtils.isEmpty(com.iqiyi.psdk.base.PassportAccountInfo.getNickname());
    }

    /** Whether the logged-in account has an avatar (icon url) on its profile. */
    public boolean hasAvatar() {
        return !TextUtils.isEmpty(com.iqiyi.psdk.base.PassportAccountInfo.getUserIcon());
    }

    /** Whether the logged-in account has a gender on its profile. */
    public boolean hasGender() {
        return !TextUtils.isEmpty(com.iqiyi.passportsdk.VipUtils.getGender());
    }

    /** Whether the logged-in account has a birthday on its profile. */
    public boolean hasBirthday() {
        com.iqiyi.passportsdk.model.UserInfo user = com.iqiyi.psdk.base.AppContext.getCurrentUser();
        // A missing current user, a missing login response or an empty birthday string all count
        // as no birthday.
        com.iqiyi.passportsdk.model.UserInfo.LoginResponse response = user != null ? user.getLoginResponse() : null;
        return response != null && !TextUtils.isEmpty(response.birthday);
    }
}
