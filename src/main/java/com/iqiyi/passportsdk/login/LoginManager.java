/*
 * Holds the state of one login flow in a single object shared by every login screen, together with
 * the callbacks waiting for that flow to end. Screens write what the user typed (phone, area code,
 * email) and each step's tokens through setters, and later screens read them back. Many getters
 * are aliases that return the same field. Values tied to the device, such as the SIM's operator
 * and the prefetched number, are read live from LoginPingbackUtils each time rather than kept
 * here. The network methods first store the typed phone and area code, then call the account APIs
 * and turn the answers into the caller's callback. addCallback registers the waiting
 * LoginCallbackAdapter as UserSession's login helper, dismissHelper tells it onDismiss, and
 * resetState clears the typed input and step tokens between flows.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import passport.ui.common.util.DialogUtils;

/**
 * The login flow's state between the screens of one login (what was typed in, where the flow
 * came from, which verify step runs) and the callbacks that wait for its end.
 */
public class LoginManager {

    /**
     * Created once when the class loads; a value one page sets here is what the next page reads
     * until it is overwritten or cleared by resetState.
     */
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Told the result of a login started from outside the login screens. */
    public interface LoginCallback {
        /**
         * Within LoginManager the simple name LoginCallback means this nested type, not the
         * package's screen interface of the same name, which is why login() spells out that
         * interface's package. LoginCallbackAdapter implements this one, mapping onSuccess(String)
         * to onSuccess() and onFailure to onFail().
         */
        void onSuccess(String result);

        void onFailure(String code, String msg);
    }

    /**
     * A separate result channel for fingerprint login, kept by setFingerLoginCallback and read
     * back by getFingerLoginCallback.
     */
    public interface FingerLoginCallback {
        void onSuccess(String result);

        void onFail(String errorCode, String errorDesc);
    }

    private boolean verifyScene;
    private int verifySceneType;
    /**
     * Written as a pair by setLoginState; isLoggedIn answers from AppContext instead of these two
     * fields.
     */
    private boolean loginState;
    private int loginStateType;
    /**
     * saveLoginToken writes this and loginTokenSaved, and copies the same token into token, which
     * is the field getToken returns.
     */
    private String loginToken;
    private boolean loginTokenSaved;

    private AccountInfo accountInfo;

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    /**
     * Same field as getAccountInfo.
     */
    public AccountInfo getCurrentAccount() {
        return accountInfo;
    }
    private int action;

    public int getAction() {
        return action;
    }

    /**
     * The setter's name differs from the field; getAction reads the same value.
     */
    public void setActionId(int action) {
        this.action = action;
    }
    private int loginAction;

    public int getLoginAction() {
        return loginAction;
    }

    public void setLoginAction(int loginAction) {
        this.loginAction = loginAction;
    }
    private int loginType;

    public int getLoginType() {
        return loginType;
    }

    /**
     * Writes loginType, read back through getLoginType.
     */
    public void setLoginMode(int loginType) {
        this.loginType = loginType;
    }
    private String lastLoginType;

    public void setLastLoginType(String lastLoginType) {
        this.lastLoginType = lastLoginType;
    }
    private int bindStatus;

    public int getBindStatus() {
        return bindStatus;
    }
    private int carrierType;

    public int getCarrierType() {
        // Ignores the carrierType field and asks the SIM through getOperatorType on every call.
        return getOperatorType();
    }

    /** The SIM's carrier (LoginPingbackUtils' OPERATOR_ codes), whose one-key login the pages offer. */
    public int getOperatorType() {
        // Worked out from the application context on each call, so a SIM change shows up without
        // any reset.
        return LoginPingbackUtils.getOperator(AppContext.getContext());
    }
    private int quickLoginMode;

    public int getQuickLoginMode() {
        return quickLoginMode;
    }

    public int getQuickLoginOperator() {
        // Same live SIM lookup as getOperatorType.
        return getOperatorType();
    }
    private int entrance;

    public int getEntrance() {
        return entrance;
    }
    private int loginNextStep;

    public int getLoginNextStep() {
        return loginNextStep;
    }
    private int pageFlag;

    public int getPageFlag() {
        return pageFlag;
    }
    private int requestCode;

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
    private int loginFrom;

    public void setLoginFrom(int loginFrom) {
        this.loginFrom = loginFrom;
    }
    private int loginUiType;

    public int getLoginUi() {
        return loginUiType;
    }

    public void setLoginUiType(int loginUiType) {
        this.loginUiType = loginUiType;
    }
    private String loginUiName;

    public String getLoginUiName() {
        return loginUiName;
    }

    public void setPageName(String loginUiName) {
        this.loginUiName = loginUiName;
    }
    private String areaCode;

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Without an argument this overload only returns areaCode; the one taking a String sets it.
     * getAreaCode and getUserAreaCode return the same field.
     */
    public String saveAreaCode() {
        return areaCode;
    }

    public void saveAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getUserAreaCode() {
        return areaCode;
    }
    private String areaName;

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
    private String phone;

    public String getPhoneNumber() {
        return phone;
    }

    /**
     * Without an argument this overload returns the typed phone. The String overload sets it, and
     * login, submitPhone and loginBySmsCode also overwrite it.
     */
    public String savePhone() {
        return phone;
    }

    public void savePhone(String phone) {
        this.phone = phone;
    }

    public String getUserPhone() {
        return phone;
    }

    /** The masked number the carrier prefetched for the SIM (the number one-key login signs in), or null. */
    public String getLastPhone() {
        // Comes from the carrier prefetch, not from what the user typed, so it can differ from
        // getPhoneNumber; null when nothing was prefetched.
        return LoginPingbackUtils.getPrefetchedPhone();
    }

    /**
     * getCachedPhone, getSavedPhone, getHiddenPhone and getPrefetchPhone all give the prefetched
     * number, while getUserPhone and getRegisterPhone give the typed one.
     */
    public String getCachedPhone() {
        return getLastPhone();
    }

    public String getSavedPhone() {
        return getLastPhone();
    }

    public String getRegisterPhone() {
        return phone;
    }

    public String getHiddenPhone() {
        return getLastPhone();
    }

    public String getPrefetchPhone() {
        return getLastPhone();
    }
    private String email;

    public String getEmail() {
        return email;
    }

    /**
     * Without an argument this overload returns email; the String overload sets it.
     */
    public String saveEmail() {
        return email;
    }

    public void saveEmail(String email) {
        this.email = email;
    }
    private String carrierCode;

    public String getCarrierCode() {
        return carrierCode;
    }
    private String token;

    /**
     * Set only through saveLoginToken and cleared by resetState.
     */
    public String getToken() {
        return token;
    }
    private String verifyToken;

    /**
     * Without an argument this overload returns verifyToken; the String overload sets it.
     * resetState clears it.
     */
    public String saveVerifyToken() {
        return verifyToken;
    }

    public void saveVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
    private String tempToken;

    /**
     * Same getter/setter overload pair as verifyToken, also cleared by resetState.
     */
    public String saveTempToken() {
        return tempToken;
    }

    public void saveTempToken(String tempToken) {
        this.tempToken = tempToken;
    }
    private String smsLimitTips;

    public String getSmsLimitTips() {
        return smsLimitTips;
    }
    private String lastErrorCode;

    public String getLastErrorCode() {
        return lastErrorCode;
    }

    public void setLastErrorCode(String lastErrorCode) {
        this.lastErrorCode = lastErrorCode;
    }

    /**
     * The name the one-key login pages show: with the SIM's number prefetched, that masked number (the account
     * one-key login signs in); else the account last logged in here, as the user keeps it (after a logout too).
     */
    public String getLastLoginName() {
        // If one-key login is available on this device, this gives the masked prefetched number.
        // Otherwise it gives the stored account name, which removeLoginUser may have set to null.
        return LoginPingbackUtils.isOneKeyAvailable(AppContext.getContext()) ? getLastPhone()
                : AppContext.getUserInfo().getUserAccount();
    }
    private String importNickname;

    public String getImportNickname() {
        return importNickname;
    }

    public void setImportNickname(String importNickname) {
        this.importNickname = importNickname;
    }
    private String nicknameInput;

    public String getNicknameInput() {
        return nicknameInput;
    }

    public void setNicknameInput(String nicknameInput) {
        this.nicknameInput = nicknameInput;
    }
    private String pendingNickname;

    public String getPendingNickname() {
        return pendingNickname;
    }

    public void setPendingNickname(String pendingNickname) {
        this.pendingNickname = pendingNickname;
    }
    private String loginSource;

    public String getLoginSource() {
        return loginSource;
    }

    public void setLoginSource(String loginSource) {
        this.loginSource = loginSource;
    }

    /**
     * getLoginSource, getLoginEntrySource and getRegisterSource all return loginSource.
     */
    public String getLoginEntrySource() {
        return loginSource;
    }

    public String getRegisterSource() {
        return loginSource;
    }
    private String loginFromTag;

    public void setLoginFromTag(String loginFromTag) {
        this.loginFromTag = loginFromTag;
    }
    private String fromWhere;

    public void setFromWhere(String fromWhere) {
        this.fromWhere = fromWhere;
    }
    private String rpage;

    public String getRpage() {
        return rpage;
    }

    public void setRpage(String rpage) {
        this.rpage = rpage;
    }

    /**
     * getRpage, getLoginRpage and getPingbackPage return the same rpage; currentRpage is a
     * separate field.
     */
    public String getLoginRpage() {
        return rpage;
    }

    public String getPingbackPage() {
        return rpage;
    }
    private String currentRpage;

    public String getCurrentRpage() {
        return currentRpage;
    }

    public void setCurrentRpage(String currentRpage) {
        this.currentRpage = currentRpage;
    }
    private String rseat;

    public String getRseat() {
        return rseat;
    }

    public void setRseat(String rseat) {
        this.rseat = rseat;
    }
    private String block;

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }
    private String currentTag;

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }
    private String plug;

    public void setPlug(String plug) {
        this.plug = plug;
    }
    private String thirdLoginType;

    public void setThirdLoginType(String thirdLoginType) {
        this.thirdLoginType = thirdLoginType;
    }
    private LoginCallback loginCallback;

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * Holds the nested LoginCallback type, not the screen interface.
     */
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
    private FingerLoginCallback fingerLoginCallback;

    public FingerLoginCallback getFingerLoginCallback() {
        return fingerLoginCallback;
    }

    public void setFingerLoginCallback(FingerLoginCallback fingerLoginCallback) {
        this.fingerLoginCallback = fingerLoginCallback;
    }
    private LoginListener loginListener;

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * setListener and setLoginListener write the same field.
     */
    public void setListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }
    private boolean thirdLoginFlag;

    public void setThirdLoginFlag(boolean thirdLoginFlag) {
        this.thirdLoginFlag = thirdLoginFlag;
    }
    private boolean webLogin;

    public void setWebLogin(boolean webLogin) {
        this.webLogin = webLogin;
    }
    private boolean verifying;

    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    /**
     * isVerifyFlow and isInLoginFlow both read the verifying flag.
     */
    public boolean isVerifyFlow() {
        return verifying;
    }

    public boolean isInLoginFlow() {
        return verifying;
    }
    private boolean directLogin;

    public void setDirectLogin(boolean directLogin) {
        this.directLogin = directLogin;
    }
    private boolean editInfoPageShowing;

    public void setEditInfoPageShowing(boolean editInfoPageShowing) {
        this.editInfoPageShowing = editInfoPageShowing;
    }
    private boolean fingerRegistering;

    public void setFingerRegistering(boolean fingerRegistering) {
        this.fingerRegistering = fingerRegistering;
    }

    public boolean isFingerPending() {
        return fingerRegistering;
    }
    private boolean fromReact;

    public void setFromReact(boolean fromReact) {
        this.fromReact = fromReact;
    }

    /**
     * fromReact is also read, negated, by shouldSendPingback.
     */
    public boolean isRnMode() {
        return fromReact;
    }
    private boolean fromRelogin;

    public void setFromRelogin(boolean fromRelogin) {
        this.fromRelogin = fromRelogin;
    }
    private boolean inspectFlag;

    public void setInspectFlag(boolean inspectFlag) {
        this.inspectFlag = inspectFlag;
    }
    private boolean inspectMode;

    public void setInspectMode(boolean inspectMode) {
        this.inspectMode = inspectMode;
    }
    private boolean jumpFromLite;

    public void setJumpFromLite(boolean jumpFromLite) {
        this.jumpFromLite = jumpFromLite;
    }

    public boolean isLiteLogin() {
        return jumpFromLite;
    }
    private boolean liteFinished;

    public void setLiteFinished(boolean liteFinished) {
        this.liteFinished = liteFinished;
    }
    private boolean loginFlag;

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }
    private boolean loginVerified;

    public void setLoginVerified(boolean loginVerified) {
        this.loginVerified = loginVerified;
    }
    private boolean needCheckPhone;

    public void setNeedCheckPhone(boolean needCheckPhone) {
        this.needCheckPhone = needCheckPhone;
    }
    private boolean needRefreshInfo;

    public void setNeedRefreshInfo(boolean needRefreshInfo) {
        this.needRefreshInfo = needRefreshInfo;
    }

    /**
     * Reads needRefreshInfo.
     */
    public boolean needsFollowUp() {
        return needRefreshInfo;
    }
    private boolean needVerify;

    public void setNeedVerify(boolean needVerify) {
        this.needVerify = needVerify;
    }
    private boolean needVerifyPhone;

    public void setNeedVerifyPhone(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }

    /**
     * The five verify-phone setters all write needVerifyPhone. isNeedVerifyPhone reads it, and
     * resetState sets it back to false.
     */
    public void setVerifyPhoneRequired(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }

    public void setVerifyPhoneByIntent(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }

    public void setVerifyPhoneEntrance(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }

    public void setPhoneVerify(boolean needVerifyPhone) {
        this.needVerifyPhone = needVerifyPhone;
    }
    private boolean registerError;

    public void setRegisterError(boolean registerError) {
        this.registerError = registerError;
    }
    private boolean returnFlag;

    public void setReturnFlag(boolean returnFlag) {
        this.returnFlag = returnFlag;
    }
    private boolean secondaryVerify;

    public void setSecondaryVerify(boolean secondaryVerify) {
        this.secondaryVerify = secondaryVerify;
    }

    /**
     * isAccountLoginVerify and isOtherLoginVerify both return secondaryVerify regardless of scene,
     * unlike isAlVerify and isOlVerify, which split on verifySceneType.
     */
    public boolean isAccountLoginVerify() {
        return secondaryVerify;
    }

    public boolean isOtherLoginVerify() {
        return secondaryVerify;
    }
    private boolean selfInfoFlag;

    public void setSelfInfoFlag(boolean selfInfoFlag) {
        this.selfInfoFlag = selfInfoFlag;
    }

    public boolean isSelfInfoFlag() {
        return selfInfoFlag;
    }
    private boolean showLiteAgain;

    public void setShowLiteAgain(boolean showLiteAgain) {
        this.showLiteAgain = showLiteAgain;
    }
    private boolean smsLoginFlag;

    public void setSmsLoginFlag(boolean smsLoginFlag) {
        this.smsLoginFlag = smsLoginFlag;
    }
    private boolean smsVerifyPending;

    public void setSmsVerifyPending(boolean smsVerifyPending) {
        this.smsVerifyPending = smsVerifyPending;
    }
    private boolean thirdpartyVerify;

    public void setThirdpartyVerify(boolean thirdpartyVerify) {
        this.thirdpartyVerify = thirdpartyVerify;
    }
    private boolean verifyDevice;

    public void setVerifyDevice(boolean verifyDevice) {
        this.verifyDevice = verifyDevice;
    }

    /**
     * Reads verifyDevice.
     */
    public boolean isFromMasterDevice() {
        return verifyDevice;
    }
    private boolean verifyDone;

    public void setVerifyDone(boolean verifyDone) {
        this.verifyDone = verifyDone;
    }
    private boolean wxSubscribing;

    public void setWxSubscribing(boolean wxSubscribing) {
        this.wxSubscribing = wxSubscribing;
    }
    /**
     * From here to modifyPwd, the fields only have readers in this class; each starts false.
     */
    private boolean fingerManage;

    public boolean isFingerManage() {
        return fingerManage;
    }
    private boolean fingerLoginEnabled;

    public boolean isFingerLoginEnabled() {
        return fingerLoginEnabled;
    }

    public boolean isRequestFingerLogin() {
        return fingerLoginEnabled;
    }
    private boolean finishOnClose;

    public boolean isFinishOnClose() {
        return finishOnClose;
    }

    /**
     * isFinishOnClose, shouldFinishActivity and shouldFinishLogin all read finishOnClose.
     */
    public boolean shouldFinishActivity() {
        return finishOnClose;
    }

    public boolean shouldFinishLogin() {
        return finishOnClose;
    }
    private boolean needFallback;

    public boolean isNeedFallback() {
        return needFallback;
    }
    private boolean newUserFlag;

    public boolean isNewUserFlag() {
        return newUserFlag;
    }
    private boolean overseasLogin;

    public boolean isOverseasLogin() {
        return overseasLogin;
    }
    private boolean publishScene;

    public boolean isPublishScene() {
        return publishScene;
    }
    private boolean qrLoginOk;

    public boolean isQrLoginOk() {
        return qrLoginOk;
    }
    /** Upstream SMS (the user texts the code from this device) as the app's facts give SMS on this device (AppInfoProvider.isSmsAvailable). */
    public boolean isUpSmsEnabled() {
        // The instanceof test and the null check on the provider run before the cast and the call,
        // so a config of another type, or one with no AppInfoProvider, yields false instead of
        // throwing.
        return AppContext.getConfig() instanceof com.iqiyi.passportsdk.bridge.PassportConfig
                && ((com.iqiyi.passportsdk.bridge.PassportConfig) AppContext.getConfig()).getAppInfoProvider() != null
                && ((com.iqiyi.passportsdk.bridge.PassportConfig) AppContext.getConfig()).getAppInfoProvider().isSmsAvailable();
    }
    private boolean wxSubscribeEnabled;

    public boolean isWxSubscribeEnabled() {
        return wxSubscribeEnabled;
    }
    private boolean modifyPwd;

    public boolean needModifyPwd() {
        return modifyPwd;
    }


    /** Scene 1 is the account (password) login; any other scene is an other-way login. */
    public void setVerifyScene(boolean verify, int scene) {
        // Example: after setVerifyScene(true, 1), isAlVerify is true and isOlVerify false; after
        // (true, 2) it is the reverse; after (false, 1) both are false, but isAlScene stays true.
        this.verifyScene = verify;
        this.verifySceneType = scene;
    }

    public boolean isAlVerify() {
        return verifyScene && verifySceneType == 1;
    }

    public boolean isAlVerification() {
        return isAlVerify();
    }

    public boolean isAlScene() {
        // The scene checks ignore the verify flag. Before any setVerifyScene call, verifySceneType
        // is 0, so isOlScene is true and isAlScene false.
        return verifySceneType == 1;
    }

    public boolean isAlMode() {
        return isAlScene();
    }

    public boolean isOlVerify() {
        return verifyScene && verifySceneType != 1;
    }

    public boolean isOlVerification() {
        return isOlVerify();
    }

    public boolean isOlScene() {
        return verifySceneType != 1;
    }

    public boolean isOlMode() {
        return isOlScene();
    }

    public void setLoginState(boolean state, int type) {
        this.loginState = state;
        this.loginStateType = type;
    }

    public boolean isLoggedIn() {
        // Answers from AppContext's stored user, not from loginState.
        return AppContext.isLogin();
    }

    public String getUserId() {
        UserInfo user = AppContext.getCurrentUser();
        // Gives "" when there is no current user or it carries no login response.
        return user != null && user.getLoginResponse() != null ? user.getLoginResponse().getUserId() : "";
    }

    public void saveLoginToken(String token, boolean save) {
        this.loginToken = token;
        this.loginTokenSaved = save;
        // Both token and loginToken receive the value; getToken returns it until resetState.
        this.token = token;
    }

    /** Keeps the logged-in user the server sent and stores it. */
    public void saveLoginResult(UserInfo.LoginResponse response) {
        // Builds a new UserInfo rather than editing the current one. The phone and area code come
        // from this flow's fields, so they must be set before the call, as login does.
        UserInfo userInfo = new UserInfo();
        userInfo.setLoginResponse(response);
        userInfo.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        userInfo.setUserPhoneNum(phone);
        userInfo.setAreaCode(areaCode);
        // The shown account name is the typed phone formatted with its area code through
        // DialogUtils.
        userInfo.setUserAccount(DialogUtils.formatPhoneNumber(areaCode, phone));
        AppContext.saveUserInfo(userInfo);
    }

    /** Forgets the saved last login name when it is the given one. */
    public void removeLoginUser(String name) {
        // Clears the stored account name only when it matches the given name; null or any other
        // name leaves it unchanged.
        if (name != null && name.equals(AppContext.getUserInfo().getUserAccount())) {
            AppContext.getUserInfo().setUserAccount(null);
        }
    }

    /**
     * Logs in the account whose authcookie the caller already holds (a login made elsewhere):
     * the user is stored as logged in and the callback told; without an authcookie it fails.
     */
    public void login(String phone, String uid, String areaCode, String figureId, String authcookie,
                      com.iqiyi.passportsdk.login.LoginCallback callback) {
        // A null or empty authcookie fails before any field changes; the callback may be null
        // throughout.
        if (authcookie == null || authcookie.isEmpty()) {
            if (callback != null) {
                callback.onLoginError("authcookie is empty");
            }
            return;
        }
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId(uid);
        response.phone = phone;
        response.area_code = areaCode;
        // The authcookie is kept as the response's cookie_qencry.
        response.cookie_qencry = authcookie;
        // Set before saveLoginResult because that method reads phone and areaCode from these
        // fields.
        this.phone = phone;
        this.areaCode = areaCode;
        saveLoginResult(response);
        if (callback != null) {
            callback.onLoginSuccess();
        }
    }

    /** Logs in the account an authcookie belongs to: its profile is fetched and stored with it. */
    public void loginByAuthCookie(String authcookie, com.iqiyi.passportsdk.callback.AccountCallback callback) {
        // no key given (the edit-profile page's action 204): the current session's authcookie
        com.iqiyi.psdk.base.login.PassportLoginManager.getInstance()
                .refreshSelfInfo(false, authcookie != null ? authcookie : com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie(), true, "", false, true, callback);
    }

    /**
     * Logs an account out on the server by its authcookie, keeping it switchable: the answer's
     * data (the switch key opt_key and its expire time) goes to the callback.
     */
    public void quitUser(String authcookie, final com.iqiyi.passportsdk.request.JsonCallback<org.json.JSONObject> callback) {
        // The request is only built here; it goes out when enqueued at the end of the method.
        com.iqiyi.passportsdk.http.HttpRequest2<org.json.JSONObject> request = AppContext.getPbApi().logout(authcookie, "1");
        request.setCallback(new com.iqiyi.passportsdk.http.RequestCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject json) {
                // With no callback, the answer is read but dropped.
                if (callback == null) {
                    return;
                }
                // Only code "A00000" counts as success and passes the answer's data object on. A
                // null JSON yields a null code and ends in onFailed with nulls.
                String code = json == null ? null : json.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess(json.optJSONObject("data"));
                } else {
                    // The arguments go in message-then-code order.
                    callback.onFailed(json == null ? null : json.optString("msg"), code);
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    // A failure object that is not a Throwable is reported as a network error with
                    // null.
                    callback.onNetworkError(error instanceof Throwable ? (Throwable) error : null);
                }
            }
        });
        // Enqueued after the callback is attached, so the answer has a handler when it arrives.
        AppContext.getRequestManager().enqueue(request);
    }

    /** The screen asked for a phone to be bound (set through the verify-phone setters). */
    public boolean isNeedVerifyPhone() {
        return needVerifyPhone;
    }

    /** Ends this login flow's state: what was typed in and the tokens of its steps are dropped. */
    public void resetState() {
        // Only typed input, step tokens and the verify-phone flag are cleared. loginToken, the
        // other flags, the pingback fields and the callbacks keep their values.
        phone = null;
        areaCode = null;
        email = null;
        token = null;
        verifyToken = null;
        tempToken = null;
        needVerifyPhone = false;
    }

    /** The login page closes without a login: the pending login callback is told and dropped. */
    public void dismissHelper() {
        com.iqiyi.psdk.base.session.UserSession session = com.iqiyi.psdk.base.session.UserSession.getInstance();
        LoginCallbackAdapter helper = session.getLoginHelper();
        // The helper is taken out before it is told. A second dismiss then finds none, and a
        // helper that registers again inside onDismiss is not wiped out.
        session.setLoginHelper(null);
        if (helper != null) {
            helper.onDismiss();
        }
    }

    /**
     * Checks the SMS code typed for the phone; on success the code goes on to the login
     * (onSendCode), marked as a registration when the phone has no account yet.
     */
    public void submitPhone(String source, final String areaCode, final String phone, final String smsCode,
                            final com.iqiyi.passportsdk.callback.PhoneCodeCallback callback) {
        // Stored before the network calls, so later screens see the number even when a check
        // fails.
        this.areaCode = areaCode;
        this.phone = phone;
        // Two requests run in sequence: whether the phone has an account, and only after that
        // answer the SMS code check.
        com.iqiyi.psdk.base.iface.PassportBusinessApi.checkAccount(areaCode, phone, new com.iqiyi.passportsdk.http.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean registered) {
                com.iqiyi.passportsdk.account.PassportAccountApi.getInstance().verifyPhoneCode(areaCode, smsCode, phone, 1,
                        new com.iqiyi.passportsdk.callback.AccountCallback() {
                            @Override
                            public void onSuccess() {
                                // The second argument is the negation of registered. A phone
                                // without an account (false) gives true, marking the login as a
                                // registration.
                                callback.onSendCode(smsCode, !registered);
                            }

                            @Override
                            public void onFailed(String code, String msg) {
                                callback.onFailed(code, msg);
                            }

                            @Override
                            public void onNetworkError() {
                                callback.onNetworkError();
                            }
                        });
            }

            @Override
            public void onFailed(Object error) {
                // A String error becomes a failure with an empty code and that text as the
                // message; any other error is reported as a network error.
                if (error instanceof String) {
                    callback.onFailed("", (String) error);
                } else {
                    callback.onNetworkError();
                }
            }
        });
    }

    /**
     * Logs the phone in with its SMS code; the logged-in user's uid goes to onVerified (the
     * answer names no related accounts).
     */
    public void loginBySmsCode(int requestType, String areaCode, String phone, String smsCode,
                               final com.iqiyi.passportsdk.callback.PassportCallback callback) {
        this.areaCode = areaCode;
        this.phone = phone;
        com.iqiyi.passportsdk.account.PassportAccountApi.getInstance().loginByPhoneCode(areaCode, phone, smsCode,
                new com.iqiyi.passportsdk.callback.AccountCallback() {
                    @Override
                    public void onSuccess() {
                        // The uid is read from the user the phone-code login just stored; false
                        // passes as the second argument.
                        callback.onVerified(AppContext.getCurrentUser().getLoginResponse().getUserId(), false);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        callback.onFailed(code, msg);
                    }

                    @Override
                    public void onNetworkError() {
                        callback.onNetworkError();
                    }
                });
    }

    public boolean shouldSendPingback() {
        // Flows started from React skip pingbacks.
        return !fromReact;
    }

    /**
     * config and switchConfig are final and stay the same objects for the manager's life;
     * loginInfo can be replaced.
     */
    private final com.iqiyi.passportsdk.bean.LoginConfig config = new com.iqiyi.passportsdk.bean.LoginConfig();
    private final com.iqiyi.passportsdk.bean.LoginSwitchConfig switchConfig = new com.iqiyi.passportsdk.bean.LoginSwitchConfig();
    private com.iqiyi.passportsdk.bean.LoginInfo loginInfo = new com.iqiyi.passportsdk.bean.LoginInfo();

    /** The server's login settings (third-party login blocks). */
    public com.iqiyi.passportsdk.bean.LoginConfig getConfig() {
        return config;
    }

    /** The server's QQ/Weibo login switches. */
    public com.iqiyi.passportsdk.bean.LoginSwitchConfig getSwitchConfig() {
        return switchConfig;
    }

    /** What the last third-party login answered about the phone to go on with. */
    public com.iqiyi.passportsdk.bean.LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(com.iqiyi.passportsdk.bean.LoginInfo loginInfo) {
        // A null argument is replaced by an empty LoginInfo, so getLoginInfo never returns null.
        this.loginInfo = loginInfo == null ? new com.iqiyi.passportsdk.bean.LoginInfo() : loginInfo;
    }

    private AuthorizationCall authorizationCall;

    /** The authorization request being answered (its result is read back from here). */
    public AuthorizationCall getAuthorizationCall() {
        return authorizationCall;
    }

    public void setAuthorizationCall(AuthorizationCall authorizationCall) {
        this.authorizationCall = authorizationCall;
    }

    /**
     * Makes the callback the one waiting for the login page: the page tells it onSuccess once the
     * user is logged in, or onDismiss when it closes without a login (UserSession's login helper).
     */
    public void addCallback(Object callback) {
        // Objects of any other type are ignored without notice; an adapter replaces the earlier
        // helper without telling it.
        if (callback instanceof LoginCallbackAdapter) {
            com.iqiyi.psdk.base.session.UserSession.getInstance().setLoginHelper((LoginCallbackAdapter) callback);
        }
    }

    // The account picked in the multi-account switch dialog (uid, name, phone, area code)
    private com.iqiyi.passportsdk.multiaccount.AccountListData.AccountItem selectedAccount;

    public void selectAccount(com.iqiyi.passportsdk.multiaccount.AccountListData.AccountItem item) {
        this.selectedAccount = item;
    }

    public com.iqiyi.passportsdk.multiaccount.AccountListData.AccountItem getSelectedAccount() {
        return selectedAccount;
    }

    /** The phone and area code of the current login flow, or null when no phone is held. */
    public com.iqiyi.passportsdk.page.PhoneInfoResult.Info getPhoneInfo() {
        // Example: phone "" or null yields null; phone set with areaCode null yields an Info whose
        // area code is null.
        return phone == null || phone.isEmpty() ? null
                : new com.iqiyi.passportsdk.page.PhoneInfoResult.Info(areaCode, phone);
    }
}
