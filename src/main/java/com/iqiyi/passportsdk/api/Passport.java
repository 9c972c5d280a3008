/*
 * Passport is the host app's single entry point for account work. It holds the configuration, the
 * auth cookie, the current user profile and the supported phone area codes. Each login, SMS,
 * QR-token, logout, account-closing, third-party or verification call goes to the matching
 * PManager helper. init must run before anything that needs a Context, because getAppContext reads
 * the stored config. The cookie and the profile are cached in fields and reloaded from storage
 * when the field is empty: the cookie through WhiteBoxUtils, the profile as JSON through
 * PrefUtils.
 */
package com.iqiyi.passportsdk.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.passportsdk.config.IConfig;
import com.iqiyi.passportsdk.config.PUserInfo;
import com.iqiyi.passportsdk.config.PassportConfig;
import com.iqiyi.passportsdk.prefs.PrefUtils;
import com.iqiyi.passportsdk.request.requestbody.PGetWechatLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostAreaCode;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseApply;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseCancel;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseComfirm;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseDetect;
import com.iqiyi.passportsdk.request.requestbody.PPostCloseProgress;
import com.iqiyi.passportsdk.request.requestbody.PPostDirectBindPhone;
import com.iqiyi.passportsdk.request.requestbody.PPostEnvironmentVerify;
import com.iqiyi.passportsdk.request.requestbody.PPostFindPasswd;
import com.iqiyi.passportsdk.request.requestbody.PPostPasswdLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostRealNameVerify;
import com.iqiyi.passportsdk.request.requestbody.PPostRealVerifyAccount;
import com.iqiyi.passportsdk.request.requestbody.PPostSetPasswd;
import com.iqiyi.passportsdk.request.requestbody.PPostSetPasswdBySms;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsAuthSend;
import com.iqiyi.passportsdk.request.requestbody.PPostSmsLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostThirdPartyTokenLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostTokenGen;
import com.iqiyi.passportsdk.request.requestbody.PPostTokenLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostUserInfo;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.IPsdkCallback;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.L;

// 对外提供的passport接口
public enum Passport {

    /**
     * Because this is the only enum constant, the fields below form one process-wide state that
     * every caller of Passport.INSTANCE shares.
     */
    INSTANCE;

    private static final String TAG = "Passport";

    /**
     * Stays null until requestSupportArea receives a non-null response, so getAccessArea returns
     * null before then.
     */
    private PPostAreaCode.PRespBody accessArea;

    private PassportConfig passportConfig;

    private PUserInfo userInfo;

    /**
     * In-memory copy of the auth cookie; null or "" means it has not been loaded yet or was
     * cleared, and getAuthCookie then reads storage again.
     */
    private String authCookie;

    /** 初始化config配置，配置信息都是外部传入 */
    public void init(PassportConfig passportCfg) {
        // The config must be stored before initUserInfo runs, because that method reads the saved
        // cookie through getAppContext, which uses passportConfig.
        this.passportConfig = passportCfg;

        // If a cookie was saved on an earlier run, this starts the post-login user-info request at
        // startup.
        initUserInfo();
    }

    public Context getAppContext() {
        // Throws NullPointerException if called before init, since passportConfig is still null.
        return passportConfig.getContext();
    }

    public IConfig configs() {
        return passportConfig;
    }

    @Deprecated
    public String getAuthCookie() {
        // A non-empty cached value is returned without touching storage; an empty one causes a
        // fresh read on every call, and WhiteBoxUtils yields "" when no cookie file exists.
        if (!TextUtils.isEmpty(authCookie)) {
            return authCookie;
        }
        authCookie = WhiteBoxUtils.getAuthCookie(getAppContext());
        return authCookie;
    }

    public void setAuthCookie(String authCookie) {
        L.debug(TAG, "setAuthCookie");
        // An empty or null value clears only the in-memory copy; a cookie file written earlier
        // stays, so a later getAuthCookie reads it back.
        if (TextUtils.isEmpty(authCookie)) {
            this.authCookie = "";
            return;
        }
        this.authCookie = authCookie;
        // Writing to storage after caching lets the next process start restore the same cookie
        // through getAuthCookie.
        WhiteBoxUtils.setAuthCookie(getAppContext(), authCookie);
    }

    public String getEncryptAuthCookie() {
        // Reads only the field, not getAuthCookie, so it returns "" until the cookie has been set
        // or loaded once; init loads it through initUserInfo when a file exists.
        if (TextUtils.isEmpty(authCookie)) {
            return "";
        }

        return WhiteBoxUtils.encryptCookie(getAppContext(), authCookie);
    }

    public void setUserInfo(PUserInfo userInfo) {
        L.debug(TAG, "setUserInfo");
        this.userInfo = userInfo;

        // The profile is also saved as Gson JSON so that getUserInfo can rebuild it after a
        // restart, when the field starts out null.
        String userInfoJson = new Gson().toJson(userInfo);
        PrefUtils.setUserInfo(getAppContext(), userInfoJson);
    }

    public PUserInfo getUserInfo() {
        // The cached profile is returned first; otherwise the saved JSON is parsed once and
        // cached, and null is returned when nothing was saved.
        if (userInfo != null) {
            return userInfo;
        }
        String userInfoJson = PrefUtils.getUserInfo(getAppContext());
        if (TextUtils.isEmpty(userInfoJson)) {
            return null;
        }
        userInfo = new Gson().fromJson(userInfoJson, PUserInfo.class);
        return userInfo;
    }

    public PPostAreaCode.PRespBody getAccessArea() {
        return accessArea;
    }

    public void requestSupportArea() {

        // A request is sent only while no list is held, so calls after a success cost nothing; a
        // null response or a failure leaves accessArea null, and the next call tries again.
        if (accessArea == null) {
            getAreaCode(
                    new PPostAreaCode.PReqBody(),
                    new PManagerSms.IAreaCode() {
                        @Override
                        public void onResult(PResponse<PPostAreaCode.PRespBody> response) {
                            if (response != null)
                                accessArea = response.data;
                        }

                        // Failures are only logged, and the caller of requestSupportArea gets no
                        // signal.
                        @Override
                        public void onFailed(Throwable t) { L.error("Passport:requestSupportArea", t.toString());}
                    });
        }
    }

    // ****************************************************************************
    // 令牌登录
    // ****************************************************************************
    public void generateToken(PPostTokenGen.PReqBody pReqBody, PManagerQRCode.IGenerateToken callback) {
        L.debug(TAG, "generateToken");
        // All four token methods act on the same PManagerQRCode instance, which is how
        // stopPollingCheck reaches the polling started by startPollingCheck.
        PManagerQRCode.INSTANCE.generateToken(pReqBody, callback);
    }

    public void checkTokenLogin(PPostTokenLogin.PReqBody pReqBody, PManagerQRCode.ITokenLogin callback) {
        L.debug(TAG, "checkTokenLogin");
        PManagerQRCode.INSTANCE.checkLogin(pReqBody, callback);
    }

    public void startPollingCheck(PPostTokenLogin.PReqBody pReqBody, PManagerQRCode.ITokenLogin callback, int interval) {
        L.debug(TAG, "startPollingCheck: " + interval);
        // interval is passed on unchanged; its unit is decided by PManagerQRCode.
        PManagerQRCode.INSTANCE.startPollingCheck(pReqBody, callback, interval);
    }

    public void stopPollingCheck() {
        L.debug(TAG, "stopPollingCheck");
        PManagerQRCode.INSTANCE.stopPollingCheck();
    }

    // ****************************************************************************
    // 退出登录
    // ****************************************************************************
    public void logout(final PManagerLogout.ILogout callback) {
        L.debug(TAG, "logout");
        PManagerLogout.goLogout(callback);
    }

    // ****************************************************************************
    // 请求更新cookie
    // ****************************************************************************
    public void renew(final String p00001) {
        L.debug(TAG, "renew");
        // p00001 is handed to PManagerCookie unchanged; the cookie held here is not updated by
        // this method itself.
        PManagerCookie.INSTANCE.renewAuth(p00001);
    }

    // ****************************************************************************
    // 发送短信验证码
    // ****************************************************************************
    public void sendSms(final PPostSmsAuthSend.PReqBody pReqBody, final IResponseCallback<PResponse<PPostSmsAuthSend.PRespBody>> callback) {
        L.debug(TAG, "sendSms");
        PManagerSms.INSTANCE.sendSms(pReqBody, callback);
    }

    // ****************************************************************************
    // 支持的国外手机验证码地址
    // ****************************************************************************
    public void getAreaCode(final PPostAreaCode.PReqBody pReqBody, final PManagerSms.IAreaCode callback) {
        L.debug(TAG, "getAreaCode");
        // requestSupportArea also goes through this method, with an empty request body and its own
        // callback.
        PManagerSms.INSTANCE.areaCode(pReqBody, callback);
    }

    // ****************************************************************************
    // 手机验证码登陆
    // ****************************************************************************
    public void smsLogin(final PPostSmsLogin.PReqBody pReqBody,
                         final IDoubleCallback<PPostSmsLogin.PRespBody> callback) {
        L.debug(TAG, "smsLogin");
        PManagerSms.INSTANCE.smsLogin(pReqBody, callback);
    }

    // ****************************************************************************
    // 密码登录
    // ****************************************************************************
    public void passwdLogin(final PPostPasswdLogin.PReqBody pReqBody,
                            final IDoubleCallback<PPostPasswdLogin.PRespBody> callback) {
        L.debug(TAG, "passwdLogin");
        PManagerPasswdLogin.INSTANCE.passwdLogin(pReqBody, callback);
    }

    // ****************************************************************************
    // 检测账号
    // ****************************************************************************
    public void checkAccount(final String suid, IPsdkCallback<Boolean> callback) {
        L.debug(TAG, "checkAccount");

        PManagerCheckAccount.checkAccount(suid, callback);
    }

    // ****************************************************************************
    // 登陆后操作
    // ****************************************************************************
    public void doAfterLogin(final String authcookie, final String loginResult,
                             final IDoubleCallback<PPostUserInfo.PRespBody> callback) {
        L.debug(TAG, "doAfterLogin");
        // Uses the same helper as initUserInfo, but passes the fresh login response and the
        // caller's callback.
        PManagerUserInfo.afterLogin(authcookie, loginResult, callback);
    }

    // ****************************************************************************
    // 启动初始化用户数据
    // ****************************************************************************
    public void initUserInfo() {
        L.debug(TAG, "userInfo");
        // Goes through getAuthCookie rather than the field, so that a cookie saved on a previous
        // run is loaded from storage first.
        String authcookie = getAuthCookie();
        if (TextUtils.isEmpty(authcookie)) {
            return;
        }
        // loginResult and callback are both null here: at startup there is no fresh login
        // response, and the outcome is not reported to any caller.
        PManagerUserInfo.afterLogin(authcookie, null, null);
    }

    // ****************************************************************************
    // 更新用户数据
    // ****************************************************************************
    public void userInfo(final String authcookie, String p00001, IResponseCallback<String> callback) {
        L.debug(TAG, "userInfo");
        // The cookie is taken from the argument, not from the cookie cached in this class.
        PManagerUserInfo.requestUserInfo(authcookie, p00001, callback);
    }

    // ****************************************************************************
    // 注销申请
    // ****************************************************************************
    public void unsubscribeApply(String userId, IResponseCallback<PResponse<PPostCloseApply.PRespBody>> callback) {
        L.debug(TAG, "unsubscribeApply");
        // The apply, detect and confirm calls each wrap their single argument in the matching
        // request body; cancel and progress take a body the caller has already built.
        PManagerUnsubscribe.unsubscribeApply(new PPostCloseApply.PReqBody(userId), callback);
    }

    // ****************************************************************************
    // 注销检测
    // ****************************************************************************
    public void detectCloseAccount(String cookie, IResponseCallback<PResponse<PPostCloseDetect.PRespBody>> callback) {
        L.debug(TAG, "detectCloseAccount");
        PManagerUnsubscribe.detectCloseAccount(new PPostCloseDetect.PReqBody(cookie), callback);
    }

    // ****************************************************************************
    // 注销确认
    // ****************************************************************************
    public void confirmCloseAccount(String cookie, IResponseCallback<PResponse<PPostCloseComfirm.PRespBody>> callback) {
        L.debug(TAG, "detectCloseAccount");
        PManagerUnsubscribe.confirmCloseAccount(new PPostCloseComfirm.PReqBody(cookie), callback);
    }

    // ****************************************************************************
    // 注销取消
    // ****************************************************************************
    public void cancelCloseAccount(PPostCloseCancel.PReqBody pReqBody, IResponseCallback<PResponse<PPostCloseCancel.PRespBody>> callback) {
        L.debug(TAG, "cancelCloseAccount");
        PManagerUnsubscribe.cancelCloseAccount(pReqBody, callback);
    }

    // ****************************************************************************
    // 注销进度查询
    // ****************************************************************************
    public void progressCloseAccount(PPostCloseProgress.PReqBody pReqBody, IResponseCallback<PResponse<PPostCloseProgress.PRespBody>> callback) {
        L.debug(TAG, "progressCloseAccount");
        PManagerUnsubscribe.progressCloseAccount(pReqBody, callback);
    }

    // ****************************************************************************
    // 微信第三方登陆
    // ****************************************************************************
    public void thirdsWechatLogin(String code, final IDoubleCallback<PGetWechatLogin.PRespBody> callback) {
        L.debug(TAG, "thirdsWechatLogin");
        // Only the code is passed here; the request for the login is built inside PManagerThirds.
        PManagerThirds.INSTANCE.goWechatLogin(code, callback);
    }

    // ****************************************************************************
    // QQ第三方登陆
    // ****************************************************************************
    public void thirdsLogin(PPostThirdPartyTokenLogin.PReqBody pReqBody,
                            final IDoubleCallback<PPostThirdPartyTokenLogin.PRespBody> callback) {
        L.debug(TAG, "thirdsWechatLogin");
        // Unlike thirdsQQLogin, this sends a ready-made token body to the server through
        // requestQQLogin.
        PManagerThirds.INSTANCE.requestQQLogin(pReqBody, callback);
    }

    // ****************************************************************************
    // QQ第三方登陆，内部逻辑
    // ****************************************************************************
    public void thirdsQQLogin(final String flag, final Activity activity, PManagerThirds.IQQCallback callback) {
        L.debug(TAG, "thirdsQQLogin");
        // Only "qq_info" and "qq_login" do anything; any other flag returns without calling the
        // callback, and flag must not be null because equals is called on it.
        if (flag.equals("qq_info")) {
            PManagerThirds.INSTANCE.goQQInfo(activity, callback);
        } else if (flag.equals("qq_login")) {
            PManagerThirds.INSTANCE.goQQLogin(activity, callback);
        }
    }

    // ****************************************************************************
    // 手机重置密码环境监测
    // ****************************************************************************
    public void environmentCheckByPhone(
            String phone, String areaCode, int deviceCount,
            String type, IResponseCallback<PResponse<PPostEnvironmentVerify.PRespBody>> callback) {

        L.debug(TAG, "environmentCheckByPhone");

        // The argument order differs from this method's own: type is passed before deviceCount.
        PManagerVerify.envByPhone(phone, areaCode, type, deviceCount, callback);
    }

    // ****************************************************************************
    // 邮箱重置密码环境监测
    // ****************************************************************************
    public void environmentCheckByEmail(String email, int deviceCount, String type,
                                        IResponseCallback<PResponse<PPostEnvironmentVerify.PRespBody>> callback) {

        L.debug(TAG, "environmentCheckByEmail");

        // As in the phone variant, type is passed before deviceCount.
        PManagerVerify.envByEmail(email, type, deviceCount, callback);
    }

    // ****************************************************************************
    // 找回密码
    // ****************************************************************************
    public void findPasswd(String phone, String areaCode, String type,
                           IResponseCallback<PResponse<PPostFindPasswd.PRespBody>> callback) {

        L.debug(TAG, "findPasswd");

        PManagerForgetPwd.findPasswd(phone, areaCode, type, callback);
    }

    // ****************************************************************************
    // 设置密码
    // ****************************************************************************
    public void setPasswd(String passwd, String cookie, String userId,
                          IDoubleCallback<PPostSetPasswd.PRespBody> callback) {

        L.debug(TAG, "setPasswd");

        // setPasswd and setPasswdBySms take the same three arguments and differ only in the
        // request and response types that PManagerForgetPwd uses.
        PManagerForgetPwd.setPasswd(passwd, cookie, userId, callback);
    }

    // ****************************************************************************
    // 通过短信设置密码
    // ****************************************************************************
    public void setPasswdBySms(String passwd, String cookie, String userId,
                               IDoubleCallback<PPostSetPasswdBySms.PRespBody> callback) {

        L.debug(TAG, "setPasswdBySms");

        PManagerForgetPwd.setPasswdBySms(passwd, cookie, userId, callback);
    }

    // ****************************************************************************
    // 实名校验
    // ****************************************************************************
    public void realNameVerify(PPostRealNameVerify.PReqBody pReqBody,
                               IResponseCallback<PResponse<PPostRealNameVerify.PRespBody>> callback) {

        L.debug(TAG, "environmentCheckByEmail");

        PManagerVerify.realNameVerify(pReqBody, callback);
    }

    // ****************************************************************************
    // 直接绑定手机号
    // ****************************************************************************
    public void bindPhoneDirectly(PPostDirectBindPhone.PReqBody phone,
                                  final IDoubleCallback<PPostDirectBindPhone.PRespBody> callback) {

        L.debug(TAG, "bindPhoneDirectly");

        // The request body is forwarded unchanged, and the result arrives through the
        // IDoubleCallback.
        PManagerBind.directBindPhone(phone, callback);
    }

    // ****************************************************************************
    // 进行实名验证
    // ****************************************************************************
    public void realVerify(PManagerVerify.PRealVerifyType type, PPostRealVerifyAccount.PReqBody body,
                           final IDoubleCallback<PPostRealVerifyAccount.PRespBody> callback) {
        // type must not be null, because name() is called on it for the log line.
        L.debug(TAG, "realVerify: "+type.name());
        PManagerVerify.realVerify(type, body, callback);
    }

}
