/*
 * Exposes the current user's account data to JavaScript as the React Native module QYRNUserModule.
 * Values are read on demand from the passport module through ModuleManager, from a PassportApi
 * lookup, or from UserFacade. createUserInfo gathers them into one map, which getConstants also
 * publishes as the constant userInfo. When the React context's business id is "xinying", that map
 * carries sports membership fields in place of accountName and userCookie. In that case
 * getAccountName, getUserCookie and getBalance reject with "no pemission".
 */
package com.velreren.qyreact.modules;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.velreren.qyreact.bridge.facade.UserFacade;
import com.velreren.qyreact.core.ReactHostManager;

import java.util.HashMap;
import java.util.Map;

import org.velreren.video.module.external.passport.PassportApi;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

@ReactModule(name = UserModule.NAME)
public class UserModule extends ReactContextBaseJavaModule {

    public static final String NAME = "QYRNUserModule";

    public UserModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Builds a fresh map on every call, so JavaScript gets current values rather than the snapshot
     * held in the constants.
     */
    @ReactMethod
    void getUserInfo(Promise promise) {
        if (promise == null) return;
        WritableMap userInfo = createUserInfo();
        promise.resolve(userInfo);
    }

    @ReactMethod
    public void getAccountName(Promise promise) {
        if (promise != null) {
            // Permission depends on which business owns the calling React context, checked anew on
            // each call.
            if(isXinYing()) {
                promise.reject("getAccountName fail", "no pemission");
            } else {
                promise.resolve(UserFacade.getUserType());
            }
        }
    }

    @ReactMethod
    public void getUserCookie(Promise promise) {
        if (promise != null) {
            if(isXinYing()) {
                promise.reject("getUserCookie fail", "no pemission");
            } else {
                promise.resolve(UserFacade.getToken());
            }
        }
    }

    @ReactMethod
    public void getUserIcon(Promise promise) {
        if (promise != null) {
            promise.resolve(UserFacade.getNickname());
        }
    }

    @ReactMethod
    public void getUserId(Promise promise) {
        if (promise != null) {
            promise.resolve(UserFacade.getUserId());
        }
    }

    @ReactMethod
    public void getBalance(Promise promise) {
        if (promise != null) {
            if(isXinYing()) {
                promise.reject("getBalance fail", "no pemission");
            } else {
                promise.resolve(UserFacade.getAvatarUrl());
            }
        }
    }

    @ReactMethod
    public void getUserName(Promise promise) {
        if (promise != null) {
            promise.resolve(UserFacade.getUserName());
        }
    }

    @ReactMethod
    public void isLogin(Promise promise) {
        if (promise != null) {
            promise.resolve(UserFacade.isLogin());
        }
    }

    @ReactMethod
    public void isVip(Promise promise) {
        if (promise != null) {
            promise.resolve(UserFacade.isVip());
        }
    }

    /**
     * Sends the passport module a bean built with request code 200, with the current token as
     * pageTag. Nothing is returned to JavaScript.
     */
    @ReactMethod
    public void loginByAuth() {
        ICommunication passportModule = org.velreren.video.module.icommunication.ModuleManager.getInstance().getPassportModule();
        PassportExBean bean = PassportExBean.obtain(200);
        bean.pageTag = UserFacade.getToken();
        passportModule.sendDataToModule(bean);
    }


    /**
     * The map is built when React Native asks for the module's constants, so userInfo here
     * reflects the user state at that moment only.
     */
    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        WritableMap userInfo = createUserInfo();
        constants.put("userInfo", userInfo);
        return constants;
    }

    public WritableMap createUserInfo() {
        WritableMap userInfo = new WritableNativeMap();
        userInfo.putBoolean("isVip", isVipValid());
        userInfo.putBoolean("isLogin", isLogin());
        // The xinying branch performs several more passport reads. Each of the boolean ones
        // unboxes its result and throws if the module returns null.
        if(isXinYing()) {
            userInfo.putBoolean("isSportsVIP", isSportVip());
            userInfo.putBoolean("isExpiredSportsVIP", isExpiredSportsVIP());
            userInfo.putBoolean("isStopSportsVIP", isStopSportsVIP());
            userInfo.putString("sportsDeadline", sportsDeadline());
            userInfo.putBoolean("isSportsAutoRenew", isSportsAutoRenew());
            userInfo.putString("sportsSurplus", sportsSurplus());
            userInfo.putBoolean("isAdvancedSportsVIP", isAdvancedSportsVIP());
            userInfo.putString("advancedSportsSurplus", advancedSportsVIPSurplusDay());
            userInfo.putBoolean("isExpiredAdvancedSportsVIP", isExpiredAdvancedSportsVIP());
        } else {
            userInfo.putString("accountName", UserFacade.getUserType());
            userInfo.putString("userCookie", getAuthcookie());
        }
        userInfo.putString("userIcon", getUserIcon());
        userInfo.putString("userId", getUserId());
        userInfo.putString("userName", getUserName());

        // These two flags go out as 1 or 0 integers, unlike isVip and isLogin, which are booleans.
        userInfo.putInt("isStopVIP", isVIPSpended() ? 1 : 0);
        userInfo.putInt("isExpiredVIP", isVIPExpired() ? 1 : 0);
        userInfo.putString("vipLevel", getVIPLevel());
        userInfo.putString("psp_status", getVipStatus());
        return userInfo;
    }


    /**
     * TextUtils.equals handles a null bizId and returns false, so a context with no known business
     * takes the non-xinying path.
     */
    private boolean isXinYing() {
        String bizId = ReactHostManager.findBizIdByContext(getReactApplicationContext());
        return TextUtils.equals("xinying", bizId);
    }
        /**
         * The (boolean) cast unboxes the result: a null result throws NullPointerException and a
         * non-Boolean throws ClassCastException. The same holds for the other boolean helpers that
         * cast directly.
         */
        private static boolean isStopSportsVIP(){
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(253));
        return (boolean)o;
    }

    private static boolean isExpiredSportsVIP(){
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(251));
        return (boolean)o;
    }

    private static boolean isSportVip(){
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(250));
        return (boolean)o;
    }


    private static String sportsDeadline(){
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(252));
        return (String)o;
    }

    private static String sportsSurplus(){
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(256));
        return (String)o;
    }

    private static boolean isSportsAutoRenew(){
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(257));
        return (boolean)o;
    }

    /**
     * Reads the surplus field of the vip list entry that PassportApi returns for type "18".
     */
    private static String advancedSportsVIPSurplusDay()  {
        PassportApi passportApi = org.velreren.video.module.v2.ModuleManager.getModule("passport", PassportApi.class);
        return passportApi.getVipListBeanByType("18").surplus;
    }

    /**
     * True only when an entry for type "18" exists and its status is "0" or "2". A missing entry
     * gives false.
     */
    private static boolean isAdvancedSportsVIP() {
        PassportApi passportApi = org.velreren.video.module.v2.ModuleManager.getModule("passport", PassportApi.class);
        UserInfo.VipListBean vip = passportApi.getVipListBeanByType("18");
        return vip != null && ("0".equals(vip.status) || "2".equals(vip.status));
    }

    /**
     * True only for an existing type "18" entry whose status is "3". Statuses "0" and "2" count as
     * active in isAdvancedSportsVIP, not here.
     */
    private static boolean isExpiredAdvancedSportsVIP() {
        PassportApi passportApi = org.velreren.video.module.v2.ModuleManager.getModule("passport", PassportApi.class);
        UserInfo.VipListBean vip = passportApi.getVipListBeanByType("18");
        return vip != null && "3".equals(vip.status);
    }

    /**
     * Reads through getDataFromHostProcessModule rather than getDataFromModule. The instanceof
     * guard turns a null or non-Boolean result into false instead of throwing.
     */
    public static boolean isLogin() {
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(100));
        return o instanceof Boolean && (boolean) o;
    }

    public static boolean isVipValid() {
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(107));
        return o instanceof Boolean && (boolean) o;
    }

    /**
     * A null result passes through as null, because casting null to String does not throw.
     */
    public static String getUserId() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(103));
    }


    public static String getUserIcon() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(105));
    }

    public static String getUserName() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(104));
    }


    public static boolean isVIPSpended() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(113));
    }

    public static boolean isVIPExpired() {
        return (boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(116));
    }

    public static String getAuthcookie() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(102));
    }

    /**
     * The passport lookup runs even when promise is null. A non-String result throws
     * ClassCastException before the promise is settled.
     */
    @ReactMethod
    public void getAllVipTypes(Promise promise) {
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(258));
        if (promise != null) {
            promise.resolve((String)o);
        }
    }

    private String getAllVipTypes() {
        Object o = ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(258));
        return (String)o;
    }

    /**
     * Returns "" when the user info, its login response, or that response's vip entry is missing.
     * For example, a logged-out user with no UserInfo gets "".
     */
    public static String getVIPLevel() {

        UserInfo userInfo = (UserInfo) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(101));

        if (userInfo != null && userInfo.getLoginResponse() != null && userInfo
                .getLoginResponse().vip != null) {
            return userInfo.getLoginResponse().vip.level;
        } else {
            return "";
        }
    }

    /**
     * Checks run in a fixed order and the first true one wins. Code 112 gives "4", 108 gives "3",
     * 111 gives "2", and "1" is returned when none is true. So if both 112 and 108 report true,
     * the result is "4".
     */
    private static String getVipStatus() {
        String result = "1";
        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();

        if ((boolean) passportModule.getDataFromModule(PassportExBean.obtain(112))) {
            return "4";
        }

        if ((boolean) passportModule.getDataFromModule(PassportExBean.obtain(108))) {
            return "3";
        }

        if ((boolean) passportModule.getDataFromModule(PassportExBean.obtain(111))) {
            return "2";
        }

        return result;
    }
}
