package com.iqiyi.passportsdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.LoginResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.PassportVcodeCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.annotation.HttpMethod;
import com.iqiyi.passportsdk.request.annotation.Param;
import com.iqiyi.passportsdk.request.annotation.Url;
import com.iqiyi.passportsdk.utils.AccountUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.context.ContextHolder;

import org.json.JSONObject;

/**
 * The account flows of the SDK's screens (SMS and verify codes, SMS/carrier login, binding and
 * changing the phone, setting and changing the password, registering, the fingerprint switch)
 * and the state one flow hands to the next page: the tokens the server gave, the phone, email and
 * password typed, the login type and the password-change call in progress.
 * Each request goes to the passport host; "A00000" is success, any other code a failure with the
 * server's message. A login stores the user the server sent (LoginManager.saveLoginResult).
 */
public class PassportAccountApi {

    private static final String OK = "A00000";
    private static final String PREFS = "passport_account";

    private static final PassportAccountApi INSTANCE = new PassportAccountApi();

    /** The kind of login in progress (3 email, 4 switching to another saved account ...). */
    public static class LoginFlow {
        public int type;
    }

    private final LoginFlow loginFlow = new LoginFlow();
    private ModifyPwdCall modifyPwdCall = ModifyPwdCall.create(0);
    private VerifyCenterInitBean initBean;
    private AccountInfo checkInfo;
    private LoginResult loginResult;
    private AccountCallback bindListener;
    private AccountCallback loginListener;
    private AccountCallback upgradeListener;
    private AccountCallback verifyListener;

    private String authToken;
    private String verifyToken;
    private String secondToken;
    private String loginToken;
    private String token;
    private String verifyId;
    private String verifyType;
    private String loginInfo;
    private String phoneNum;
    private String email;
    private String password;
    private String cachedPhone;
    private String smsToken;
    private String thirdToken;
    private int loginState;
    private int failType;
    private boolean fingerRegistered;
    private boolean smsVerifyNeeded;

    public static PassportAccountApi getInstance() {
        return INSTANCE;
    }

    /** The passport endpoints of these flows (the host follows the passport host setting). */
    public interface Requests {
        @Url("https://accounts.example/apis/phone/secure_send_cellphone_authcode.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> sendCode(@Param("requestType") int requestType, @Param("cellphoneNumber") String phone, @Param("area_code") String areaCode, @Param("token") String token, @Param("authcookie") String authcookie);

        @Url("https://accounts.example/apis/phone/new_verify_cellphone_authcode.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> verifyCode(@Param("area_code") String areaCode, @Param("authCode") String authCode, @Param("cellphoneNumber") String phone, @Param("requestType") int requestType, @Param("authcookie") String authcookie);

        @Url("https://accounts.example/apis/reglogin/cellphone_authcode_login.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> smsLogin(@Param("area_code") String areaCode, @Param("cellphoneNumber") String phone, @Param("authCode") String authCode, @Param("token") String token);

        @Url("https://accounts.example/apis/reglogin/mobile_login.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> mobileLogin(@Param("opToken") String opToken, @Param("area_code") String areaCode, @Param("cellphoneNumber") String phone, @Param("token") String token, @Param("operator") String operator);

        @Url("https://accounts.example/apis/phone/direct_bind_phone.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> bindPhone(@Param("authcookie") String authcookie, @Param("area_code") String areaCode, @Param("cellphoneNumber") String phone, @Param("token") String token, @Param("authCode") String authCode, @Param("passwd") String password, @Param("force") int force);

        @Url("https://accounts.example/apis/phone/replace_phone.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> replacePhone(@Param("authcookie") String authcookie, @Param("area_code") String areaCode, @Param("cellphoneNumber") String phone, @Param("token") String token);

        @Url("https://accounts.example/apis/user/chpasswd.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> changePassword(@Param("authcookie") String authcookie, @Param("account") String account, @Param("token") String token, @Param("newpass") String password, @Param("requestType") int requestType);

        @Url("https://accounts.example/apis/user/set_pwd.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> setPassword(@Param("authcookie") String authcookie, @Param("token") String token, @Param("passwd") String password);

        @Url("https://accounts.example/apis/user/real_register.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> register(@Param("cellphoneNumber") String phone, @Param("passwd") String password, @Param("token") String token);

        @Url("https://accounts.example/apis/reglogin/uaf/status.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> fingerStatus(@Param("authcookie") String authcookie, @Param("device_id") String deviceId);

        @Url("https://accounts.example/apis/reglogin/uaf/set.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> fingerSet(@Param("authcookie") String authcookie, @Param("device_id") String deviceId, @Param("state") int state);

        @Url("https://accounts.example/apis/user/verify_status.action")
        @HttpMethod(1)
        HttpRequest2<JSONObject> verifyStatus(@Param("authcookie") String authcookie);
    }

    private Requests api() {
        return AppContext.createApi(Requests.class);
    }

    // region requests

    public void requestSmsCode(int requestType, String phone, String areaCode, PassportVcodeCallback callback) {
        sendCode(api().sendCode(requestType, phone, areaCode, null, authCookie()), callback);
    }

    public void requestSmsCodeWithToken(int requestType, String phone, String areaCode, String token, PassportVcodeCallback callback) {
        sendCode(api().sendCode(requestType, phone, areaCode, token, authCookie()), callback);
    }

    public void requestVerifyCode(int requestType, String phone, String areaCode, String token, PassportVcodeCallback callback) {
        sendCode(api().sendCode(requestType, phone, areaCode, token, authCookie()), callback);
    }

    public void sendVerifyCode(int requestType, String phone, String areaCode, PassportVcodeCallback callback) {
        sendCode(api().sendCode(requestType, phone, areaCode, null, authCookie()), callback);
    }

    /** As sendVerifyCode; the second area code is the one the user picked, sent in its place when set. */
    public void sendVerifyCodeWithExtra(int requestType, String phone, String areaCode, String pickedAreaCode, PassportVcodeCallback callback) {
        String area = pickedAreaCode == null || pickedAreaCode.isEmpty() ? areaCode : pickedAreaCode;
        sendCode(api().sendCode(requestType, phone, area, null, authCookie()), callback);
    }

    /** Checks the SMS code typed for the phone; the server's token is kept as the verify token. */
    public void verifyPhoneCode(String areaCode, String authCode, String phone, int requestType, AccountCallback callback) {
        send(api().verifyCode(areaCode, authCode, phone, requestType, authCookie()), false, callback);
    }

    /** Logs in with the SMS code typed for the phone. */
    public void loginByPhoneCode(String areaCode, String phone, String authCode, AccountCallback callback) {
        this.phoneNum = phone;
        send(api().smsLogin(areaCode, phone, authCode, null), true, callback);
    }

    public void loginBySmsCode(String authCode, String token, String areaCode, String phone, boolean hasToken, AccountCallback callback) {
        this.phoneNum = phone;
        send(api().smsLogin(areaCode, phone, authCode, hasToken ? token : null), true, callback);
    }

    /** Logs in the phone the carrier vouched for (its token), or with the SMS token when there is one. */
    public void verifyPhoneWithChoice(String authCode, String token, String trustStatus, String phone, boolean hasToken, AccountCallback callback) {
        loginBySmsCode(authCode, token, null, phone, hasToken, callback);
    }

    /** Asks the carrier's token for this device's number; it is kept as the cached phone token. */
    public void fetchCarrierToken(String carrierCode, String carrierType, AccountCallback callback) {
        HttpRequest2<JSONObject> request = api().mobileLogin(carrierCode, null, null, null, carrierType);
        request.setCallback(new Handler(callback, false) {
            @Override
            void onOk(JSONObject data) {
                cachedPhone = data == null ? null : data.optString("token", null);
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    /** The carrier's token login; LoginFlowHelper hands the flow's token, then the area code and the phone (the verified phone's login). */
    public void loginByCarrierToken(String carrierToken, String token, String areaCode, String phone, AccountCallback callback) {
        this.phoneNum = phone;
        send(api().mobileLogin(carrierToken, areaCode, phone, token, null), true, callback);
    }

    public void bindPhone(boolean force, String areaCode, String phone, String token, String authCode, AccountCallback callback) {
        send(api().bindPhone(authCookie(), areaCode, phone, token, authCode, null, force ? 1 : 0), false, callback);
    }

    /** Binds the phone with the auth token of the verify step, on the given session cookie. */
    public void bindPhone(String authToken, String phone, String areaCode, String authCode, String authcookie, int requestType, AccountCallback callback) {
        send(api().bindPhone(authcookie, areaCode, phone, authToken, authCode, null, 0), false, callback);
    }

    public void bindPhoneWithToken(boolean force, String token, String wxToken, String trustStatus, String phone, String areaCode, boolean hasToken, AccountCallback callback) {
        send(api().bindPhone(authCookie(), areaCode, phone, hasToken ? token : wxToken, null, null, force ? 1 : 0), true, callback);
    }

    public void bindPhoneCode(String token, String wxToken, String trustStatus, String phone, boolean hasToken, AccountCallback callback) {
        send(api().bindPhone(authCookie(), null, phone, hasToken ? token : wxToken, null, null, 0), true, callback);
    }

    public void bindPhoneInfo(String token, String accountInfo, String trustStatus, String profile, boolean force, boolean hasAccount, AccountCallback callback) {
        send(api().bindPhone(authCookie(), null, accountInfo, token, null, null, force ? 1 : 0), hasAccount, callback);
    }

    /** Binds the phone and sets the password in one step (the register flow sets a new one). */
    public void bindPhoneWithPassword(boolean register, String areaCode, String phone, String authCode, String password, AccountCallback callback) {
        send(api().bindPhone(authCookie(), areaCode, phone, verifyToken, authCode, password, register ? 1 : 0), register, callback);
    }

    /** Replaces the logged-in account's phone; the user keeps the new one (a copy set back, which the pages follow). */
    public void changePhoneByToken(String areaCode, String phone, String token, AccountCallback callback) {
        HttpRequest2<JSONObject> request = api().replacePhone(authCookie(), areaCode, phone, token);
        request.setCallback(new Handler(callback, false) {
            @Override
            void onOk(JSONObject data) {
                UserInfo user = AppContext.getUserInfoCopy();
                user.getLoginResponse().phone = phone;
                user.getLoginResponse().area_code = areaCode;
                AppContext.saveUserInfo(user);
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    /** Changes the logged-in user's password with the token of the verify step. */
    public void modifyPwd(String password, AccountCallback callback) {
        send(api().changePassword(authCookie(), null, getToken(), password, 0), false, callback);
    }

    public void modifyPwdWithToken(String password, String token, AccountCallback callback) {
        send(api().changePassword(authCookie(), null, token, password, 0), false, callback);
    }

    public void modifyPwdWithAccount(String hiddenPhone, String account, String token, String password, int requestType, AccountCallback callback) {
        send(api().changePassword(authCookie(), account, token, password, requestType), false, callback);
    }

    public void modifyPwdWithVerify(String hiddenPhone, String password, String token, int requestType, AccountCallback callback) {
        send(api().changePassword(authCookie(), hiddenPhone, token, password, requestType), false, callback);
    }

    /** Sets a password for the account; remember keeps it for the register-and-login step. */
    public void setPassword(String password, boolean remember, AccountCallback callback) {
        if (remember) {
            this.password = password;
        }
        send(api().setPassword(authCookie(), verifyToken, password), false, callback);
    }

    public void updatePassword(String password, boolean remember, AccountCallback callback) {
        setPassword(password, remember, callback);
    }

    /** Registers the phone with the password, then logs it in. */
    public void register(String phone, String password, AccountCallback callback) {
        send(api().register(phone, password, verifyToken), true, callback);
    }

    /** Asks whether the logged-in user's account needs a verification (success = verified). */
    public void requestAccount(AccountCallback callback) {
        HttpRequest2<JSONObject> request = api().verifyStatus(authCookie());
        request.setCallback(new Handler(callback, false) {
            @Override
            void onOk(JSONObject data) {
                // the account's verify status (1: its phone is verified), read as VipUtils.getLoginStatus
                loginState = data == null ? 0 : data.optInt("status", 0);
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    /** The fingerprint login switch of this device: success when it is on, onFail when it is off. */
    public void queryFingerStatus(final AccountCallback callback) {
        HttpRequest2<JSONObject> request = api().fingerStatus(authCookie(), ContextHolder.getDeviceId());
        request.setCallback(new Handler(callback, false) {
            @Override
            void onOk(JSONObject data) {
                fingerRegistered = data != null && data.optInt("status", 0) == 1;
                smsVerifyNeeded = data != null && data.optInt("need_sms", 0) == 1;
            }

            @Override
            boolean succeeded() {
                return fingerRegistered;
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    public void requestFingerStatus(AccountCallback callback) {
        queryFingerStatus(callback);
    }

    /** Turns this device's fingerprint login on (1) or off (2). */
    public void updateFingerState(final int state, AccountCallback callback) {
        HttpRequest2<JSONObject> request = api().fingerSet(authCookie(), ContextHolder.getDeviceId(), state);
        request.setCallback(new Handler(callback, false) {
            @Override
            void onOk(JSONObject data) {
                fingerRegistered = state == 1;
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    /** Starts a password change: the call is kept for the pages, the server is asked to verify. */
    public void startModifyPwd(ModifyPwdCall call) {
        setModifyPwdCall(call);
        requestAccount(null);
    }

    public void sendRequest(ModifyPwdCall call) {
        startModifyPwd(call);
    }

    // endregion

    // region state of the flow

    public String getAuthCookie() {
        return authCookie();
    }

    public String getUserId() {
        return PassportAccountInfo.getUid();
    }

    public String getDeviceId() {
        return ContextHolder.getDeviceId();
    }

    public String getUserPhone() {
        return phoneNum != null ? phoneNum : PassportAccountInfo.getPhone();
    }

    public String getNickname() {
        UserInfo user = AppContext.getCurrentUser();
        return user != null && user.getLoginResponse() != null ? user.getLoginResponse().uname : null;
    }

    public LoginFlow getLoginFlow() {
        return loginFlow;
    }

    public LoginFlow getCurrentAccount() {
        return loginFlow;
    }

    public void setLoginType(int type) {
        loginFlow.type = type;
    }

    public ModifyPwdCall getUserInfo() {
        return modifyPwdCall;
    }

    public void setModifyPwdCall(ModifyPwdCall call) {
        modifyPwdCall = call == null ? ModifyPwdCall.create(0) : call;
    }

    public void setState(int state) {
        modifyPwdCall = ModifyPwdCall.create(state);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }

    public String getSecondToken() {
        return secondToken;
    }

    public void setSecondToken(String secondToken) {
        this.secondToken = secondToken;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /** The token a password change sends: one a step stored (account check, verify page), else (none, or an empty one) the verify centre's (its SMS code checked). */
    public String getToken() {
        return token != null && !token.isEmpty() ? token : verifyToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void saveToken(String token) {
        setToken(token);
    }

    /** 0 while the flow holds no token yet (the carrier check comes first). */
    public int getTokenState() {
        return (token == null || token.isEmpty()) && (authToken == null || authToken.isEmpty()) ? 0 : 1;
    }

    public String getVerifyId() {
        return verifyId;
    }

    public void setVerifyId(String verifyId) {
        this.verifyId = verifyId;
    }

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = String.valueOf(verifyType);
    }

    /** The verify centre's init answer; its inspect token and token are read by the inspect page. */
    public void setInitBean(VerifyCenterInitBean initBean) {
        this.initBean = initBean;
    }

    public String getInspectToken() {
        return initBean == null ? null : initBean.getInspectToken();
    }

    public String getInspectSession() {
        return initBean == null ? null : initBean.getToken();
    }

    public void setCheckInfo(AccountInfo checkInfo) {
        this.checkInfo = checkInfo;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public void setLoginInfo(String loginInfo) {
        this.loginInfo = loginInfo;
    }

    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    /** The kind of the last failed login, as the server gave it (0 none). */
    public int getFailType() {
        return failType;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCachedPhone() {
        return cachedPhone;
    }

    public void clearPhoneCache(Object unused) {
        cachedPhone = null;
    }

    public void clearCachedToken(Object unused) {
        token = null;
        authToken = null;
    }

    public void clearSmsToken(Object unused) {
        smsToken = null;
        verifyToken = null;
    }

    public void clearThirdToken(Object unused) {
        thirdToken = null;
        loginToken = null;
    }

    public boolean isFingerRegistered() {
        return fingerRegistered;
    }

    /** Whether this device's fingerprint key is still the one the server knows. */
    public boolean isSeedValid() {
        return fingerRegistered;
    }

    public boolean needsSmsVerify() {
        return smsVerifyNeeded;
    }

    /** "1" when this device is the account's primary device (kept across starts). */
    public void savePrimaryDeviceState(String state) {
        prefs().edit().putString("primary_device", state).apply();
    }

    public String getEditFlag() {
        return prefs().getString("primary_device", "");
    }

    public String getStateFlag() {
        return getEditFlag();
    }

    public void setBindListener(AccountCallback listener) {
        this.bindListener = listener;
    }

    public void setLoginListener(AccountCallback listener) {
        this.loginListener = listener;
    }

    public void setUpgradeListener(AccountCallback listener) {
        this.upgradeListener = listener;
    }

    public void setVerifyListener(AccountCallback listener) {
        this.verifyListener = listener;
    }

    // endregion

    private static String authCookie() {
        return PassportAccountInfo.getAuthCookie();
    }

    private static SharedPreferences prefs() {
        return AppContext.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void send(HttpRequest2<JSONObject> request, boolean login, AccountCallback callback) {
        request.setCallback(new Handler(callback, login));
        AppContext.getRequestManager().enqueue(request);
    }

    private void sendCode(HttpRequest2<JSONObject> request, final PassportVcodeCallback callback) {
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = json == null ? null : json.optString("code");
                if (OK.equals(code)) {
                    JSONObject data = json.optJSONObject("data");
                    smsToken = data == null ? null : data.optString("token", null);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    String msg = json == null ? null : json.optString("msg");
                    if ("P00174".equals(code) || "P00107".equals(code)) {
                        callback.onSmsOverLimit(code, msg);
                    } else {
                        callback.onFailed(code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object error) {
                if (callback != null) {
                    callback.onNetworkError(error);
                }
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    /** Reads {"code","msg","data"}: keeps the tokens of the answer, stores a logged-in user. */
    private class Handler implements RequestCallback<JSONObject> {
        private final AccountCallback callback;
        private final boolean login;

        Handler(AccountCallback callback, boolean login) {
            this.callback = callback;
            this.login = login;
        }

        void onOk(JSONObject data) {
        }

        boolean succeeded() {
            return true;
        }

        @Override
        public void onSuccess(JSONObject json) {
            String code = json == null ? null : json.optString("code");
            JSONObject data = json == null ? null : json.optJSONObject("data");
            if (!OK.equals(code)) {
                failType = data == null ? 0 : data.optInt("fail_type", 0);
                if ("P02040".equals(code)) { // a sports account to merge first: its merge token for the merge page
                    AccountUtils.handleAccountMerge(data, phoneNum, null);
                }
                if (callback != null) {
                    callback.onFail(code, json == null ? null : json.optString("msg"));
                }
                return;
            }
            if (data != null && data.has("token")) {
                verifyToken = data.optString("token");
            }
            if (login && data != null && data.has("authcookie")) {
                JSONObject user = data.optJSONObject("userinfo");
                UserInfo.LoginResponse response = new UserInfo.LoginResponse();
                response.cookie_qencry = data.optString("authcookie");
                if (user != null) {
                    response.setUserId(user.optString("uid"));
                    response.uname = user.optString("nickname");
                    response.phone = user.optString("phone");
                    response.area_code = user.optString("area_code");
                }
                LoginManager.getInstance().saveLoginResult(response);
            }
            onOk(data);
            if (callback == null) {
                return;
            }
            if (succeeded()) {
                callback.onSuccess();
            } else {
                callback.onUnavailable();
            }
        }

        @Override
        public void onFailed(Object error) {
            if (callback != null) {
                callback.onNetworkError();
            }
        }
    }

    // The code request whose raw answer ({"code","msg","data"}) the caller reads itself
    public void requestVerifyCode(int requestType, String phone, String areaCode, String token, RequestCallback<JSONObject> callback) {
        HttpRequest2<JSONObject> request = api().sendCode(requestType, phone, areaCode, token, authCookie());
        request.setCallback(callback);
        AppContext.getRequestManager().enqueue(request);
    }
}
