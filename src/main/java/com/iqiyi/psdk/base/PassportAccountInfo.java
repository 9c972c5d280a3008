/*
 * Answers questions about the logged-in user by reading the login response of AppContext's current
 * user, and keeps a few static login bookkeeping values beside it. The string getters return ""
 * instead of null. Several of them fall back from the server's login response to what was typed at
 * login (phone, area code, email, account). Many methods are second names that only forward to
 * another getter, so both names give the same result. The bookkeeping lives in static fields
 * shared by the whole process until clearCache resets them.
 */
package com.iqiyi.psdk.base;

import android.text.TextUtils;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Read-only views of the logged-in user (AppContext.getCurrentUser) and the login bookkeeping
 * the login screens keep beside it.
 */
public class PassportAccountInfo {

    /**
     * Process-wide login bookkeeping, written by the setters below and all set back to zero by
     * clearCache; lastLoginTime is stamped whenever setLoginType runs.
     */
    private static int loginType;
    private static int lastLoginWay;
    private static int loginResultCode;
    private static long lastLoginTime;

    /**
     * Each getter reads the response fresh, so a login or logout shows up on the next call with no
     * cache to clear.
     */
    private static UserInfo.LoginResponse response() {
        UserInfo userInfo = AppContext.getCurrentUser();
        return userInfo.getLoginResponse();
    }

    /**
     * Turns a missing field into "", so callers can test with isEmpty or concatenate without a
     * null check.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static String getAuthCookie() {
        UserInfo.LoginResponse response = response();
        // Unlike the other getters, the cookie also needs AppContext.isLogin(): a stored response
        // with a cookie still yields "" while logged out.
        return AppContext.isLogin() && response != null ? nonNull(response.cookie_qencry) : "";
    }

    public static String getAuthcookie() {
        return getAuthCookie();
    }

    public static String getUserId() {
        UserInfo.LoginResponse response = response();
        return response != null ? nonNull(response.getUserId()) : "";
    }

    public static String getUid() {
        return getUserId();
    }

    /** The bound phone of the server data, else the number typed in at login. */
    public static String getUserPhone() {
        UserInfo.LoginResponse response = response();
        // An empty server phone counts as missing, so the typed number is used then; getBindPhone
        // below has no such fallback and gives "" instead.
        if (response != null && !TextUtils.isEmpty(response.phone)) {
            return response.phone;
        }
        return nonNull(AppContext.getCurrentUser().getUserPhoneNum());
    }

    public static String getPhone() {
        return getUserPhone();
    }

    public static String getBindPhone() {
        UserInfo.LoginResponse response = response();
        return response != null ? nonNull(response.phone) : "";
    }

    /** The phone with its middle digits hidden. */
    public static String getSecurePhone() {
        String phone = getUserPhone();
        // Too short to mask, so it comes back whole. For "12345678901" the result is
        // "123****8901": the first three and the last four characters are kept.
        if (phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static boolean isPhoneBound() {
        // True only for a phone from the server's response; a number typed at login does not count
        // as bound.
        return !TextUtils.isEmpty(getBindPhone());
    }

    public static String getAreaCode() {
        UserInfo.LoginResponse response = response();
        if (response != null && !TextUtils.isEmpty(response.area_code)) {
            return response.area_code;
        }
        return nonNull(AppContext.getCurrentUser().getAreaCode());
    }

    public static String getUserEmail() {
        UserInfo.LoginResponse response = response();
        if (response != null && !TextUtils.isEmpty(response.email)) {
            return response.email;
        }
        return nonNull(AppContext.getCurrentUser().getUserEmail());
    }

    public static String getEmail() {
        return getUserEmail();
    }

    public static String getBindEmail() {
        UserInfo.LoginResponse response = response();
        return response != null ? nonNull(response.email) : "";
    }

    public static boolean isEmailBound() {
        return !TextUtils.isEmpty(getBindEmail());
    }

    public static String getUserName() {
        UserInfo.LoginResponse response = response();
        return response != null ? nonNull(response.uname) : "";
    }

    public static String getNickname() {
        return getUserName();
    }

    /** The nickname, else the account typed in at login. */
    public static String getDisplayName() {
        String name = getUserName();
        // An empty nickname falls through to the typed account, and "" comes back when both are
        // missing.
        return !TextUtils.isEmpty(name) ? name : nonNull(AppContext.getCurrentUser().getUserAccount());
    }

    public static String getUserIcon() {
        UserInfo.LoginResponse response = response();
        return response != null ? nonNull(response.icon) : "";
    }

    public static String getIconUrl() {
        return getUserIcon();
    }

    public static String getDeviceId() {
        UserInfo.LoginResponse response = response();
        return response != null ? nonNull(response.ptid) : "";
    }

    /** A device id of the web platform rather than of an app install. */
    public static boolean isWebDevice(String deviceId) {
        return deviceId != null && deviceId.startsWith("web");
    }

    public static boolean isLimitedUser() {
        UserInfo.LoginResponse response = response();
        // Only the value 1 marks a limited user; getInspectState below hands back the raw value,
        // and 0 when there is no response.
        return response != null && response.insecure_account == 1;
    }

    public static int getInspectState() {
        UserInfo.LoginResponse response = response();
        return response != null ? response.insecure_account : 0;
    }

    public static UserInfo.Vip getCurrentVip() {
        UserInfo.LoginResponse response = response();
        return response != null ? response.vip : null;
    }

    public static UserInfo.VipListBean getVipListBean(String vipType) {
        UserInfo.LoginResponse response = response();
        // A null type or a missing list gives null rather than an empty search; otherwise the
        // first entry whose vipType matches is returned.
        if (response == null || response.mVipList == null || vipType == null) {
            return null;
        }
        for (UserInfo.VipListBean bean : response.mVipList) {
            if (vipType.equals(bean.vipType)) {
                return bean;
            }
        }
        return null;
    }

    /** Holds a VIP of the given type whose status is valid ("1"). */
    public static boolean isVipOfType(String vipType) {
        UserInfo.VipListBean bean = getVipListBean(vipType);
        return bean != null && "1".equals(bean.status);
    }

    public static long getVipTimestamp() {
        UserInfo.Vip vip = getCurrentVip();
        // A missing, empty or non-numeric deadline all give 0, so callers cannot tell these cases
        // apart from a real zero.
        if (vip == null || TextUtils.isEmpty(vip.deadline)) {
            return 0L;
        }
        try {
            return Long.parseLong(vip.deadline);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static String getCardId() {
        UserInfo.Vip vip = getCurrentVip();
        return vip != null ? nonNull(vip.code) : "";
    }

    public static void setLoginType(int type) {
        // Every login type written also stamps the current wall-clock time that getLastLoginTime
        // returns.
        loginType = type;
        lastLoginTime = System.currentTimeMillis();
    }

    public static void saveLoginType(int type) {
        setLoginType(type);
    }

    public static int getLoginMode() {
        return loginType;
    }

    public static long getLastLoginTime() {
        return lastLoginTime;
    }

    /** The way (login type) of the login just made: what getLoginMode gives the re-login pages. */
    public static void setLastLoginWay(int way) {
        lastLoginWay = way;
        // Routing through setLoginType means the way also becomes the login mode and refreshes the
        // login time.
        setLoginType(way);
    }

    public static void setLoginResultCode(int code) {
        loginResultCode = code;
    }

    public static void clearCache() {
        loginType = 0;
        lastLoginWay = 0;
        loginResultCode = 0;
        lastLoginTime = 0L;
    }

    /** The user is there with a login response. */
    protected static boolean isUserInfoValid(UserInfo user) {
        return user != null && user.getLoginResponse() != null;
    }

    /** The user's login response carries a VIP block. */
    protected static boolean isVipInfoValid(UserInfo user) {
        // Checks the user and its response first, so the vip field is read only when both exist.
        return isUserInfoValid(user) && user.getLoginResponse().vip != null;
    }

    /** A VIP list entry with a type. */
    protected static boolean isVipKeyValid(String vipType) {
        return !TextUtils.isEmpty(vipType);
    }

    /** A VIP id the server filled in. */
    protected static boolean isValidId(String id) {
        return !TextUtils.isEmpty(id);
    }

    /** The account of this login flow is the special (type 4) account the verify pages tell apart. */
    public static boolean isSpecialAccount() {
        return 4 == com.iqiyi.passportsdk.account.PassportAccountApi.getInstance().getCurrentAccount().type;
    }
}
