/*
 * Answers membership and account questions about the user that AppContext currently holds, and
 * builds a few passport URLs. Most queries fetch AppContext.getCurrentUser() afresh and gate on
 * the inherited isUserInfoValid or isVipInfoValid. They then compare string codes either in the
 * login response's vip, funVip, sportVip or tennisVip record, or in an mVipList entry looked up by
 * key. The private isFunVipValid, isSportVipValid and isTennisVipValid, and also getVipType, read
 * those records under UserManager's read lock; the other queries read without it. The remaining
 * methods read stored preferences or delegate to PassportSpUtils, PassportAccountApi, LoginManager
 * and UrlBuilder.
 */
package com.iqiyi.passportsdk;

import android.net.Uri;

import androidx.core.util.Pair;

import com.iqiyi.passportsdk.session.UrlBuilder;
import com.iqiyi.passportsdk.session.UserManager;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportSpUtils;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.storage.SpHelper;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

public class VipUtils extends PassportAccountInfo {

    /**
     * Fallback app key read from the PassportConfigHolder config; getCmccAppIdAndKey uses it
     * together with getDefaultAppId when the stored pair is incomplete.
     */
    private static String getDefaultAppKey() {
        return PassportConfigHolder.getInstance().getConfig().appKey;
    }

    /**
     * Returns 0 when getVipList gives null or an empty list; otherwise the chosen entry's deadline
     * string goes through parseLongSafe, and the parsed number is returned as is.
     */
    public static long getVipExpireTime() {
        long timeLong = 0;
        String time = null;

        List<UserInfo.VipListBean> vipBeanList = getVipList();
        if (vipBeanList != null && vipBeanList.size() != 0) {
            UserInfo.VipListBean vip = null;
            // Stops at the first non-null entry whose type passes the inherited isVipKeyValid
            // check.
            for (int i = 0; i < vipBeanList.size(); i++) {
                vip = vipBeanList.get(i);
                if (vip != null && isVipKeyValid(vip.type)) {
                    break;
                }
            }
            if (vip == null) {
                return 0;
            } else {
                time = vip.deadline;
                timeLong = StringUtils2.parseLongSafe(time);
            }
            return timeLong;
        } else {
            return 0;
        }
    }

    /**
     * Deadline string of the funVip record, or null (not an empty string) when the user fails
     * isUserInfoValid or has no funVip; the sport, tennis and main vip deadline getters follow the
     * same shape.
     */
    public static String getFunVipDeadline() {
        UserInfo user = AppContext.getCurrentUser();
        String deadline = null;
        if (isUserInfoValid(user)
                && user.getLoginResponse().funVip != null) {
            deadline = user.getLoginResponse().funVip.deadline;
        }
        return deadline;
    }


    /**
     * Unlike the deadline getters, this falls back to an empty string rather than null when there
     * is no user, no login response or no gender.
     */
    public static String getGender() {
        UserInfo user = AppContext.getCurrentUser();
        String gender = "";
        if (user != null && isUserInfoValid(user)) {
            UserInfo.LoginResponse loginResponse = user.getLoginResponse();
            if (loginResponse != null && loginResponse.gender != null) {
                gender = loginResponse.gender;
            }
        }
        return gender;
    }


    /**
     * Reads the token kept through PassportSpUtils, not anything held in the current UserInfo.
     */
    public static String getStoredDeviceToken() {
        return PassportSpUtils.getDeviceToken();
    }

    /**
     * Only the token and email go through StringUtils2.encodeUrlComponent; deviceID is appended
     * as it is.
     */
    public static String getNewDeviceVerifyMailUrl() {
        StringBuilder builder = new StringBuilder("https://m.video-site.example");
        builder.append("/m5/security/verifyMail.html?isHideNav=1&f=NEWDEVICE_VIAMAIL&token=");
        // The token and email come from the LoginManager singleton, not from the current UserInfo.
        builder.append(StringUtils2.encodeUrlComponent(LoginManager.getInstance().getToken()));
        builder.append("&deviceID=").append(getDeviceId());
        builder.append("&email=").append(StringUtils2.encodeUrlComponent(LoginManager.getInstance().getEmail()));
        return builder.toString();
    }

    public static String getSportVipDeadline() {
        UserInfo user = AppContext.getCurrentUser();
        String deadline = null;
        if (isUserInfoValid(user)
                && user.getLoginResponse().sportVip != null) {
            deadline = user.getLoginResponse().sportVip.deadline;
        }
        return deadline;
    }

    /**
     * Returns the sportVip record's extra field, the same field that isSportVipValid passes to
     * isValidId; null when the user is invalid or has no sportVip.
     */
    public static String getSportVipInfo() {
        UserInfo user = AppContext.getCurrentUser();
        String info = null;
        if (isUserInfoValid(user)) {
            UserInfo.SportVip sportVip = user.getLoginResponse().sportVip;
            if (sportVip != null) {
                return sportVip.extra;
            }
        }
        return info;
    }

    public static String getTennisVipDeadline() {
        UserInfo user = AppContext.getCurrentUser();
        String deadline = null;
        if (isUserInfoValid(user)
                && user.getLoginResponse().tennisVip != null) {
            deadline = user.getLoginResponse().tennisVip.deadline;
        }
        return deadline;
    }

    /**
     * Dereferences the current user directly, so AppContext must already hold a user when this is
     * called.
     */
    public static String getCurrentUserAccount() {
        return AppContext.getCurrentUser().getUserAccount();
    }


    /**
     * Like getStoredDeviceToken, this reads from PassportSpUtils storage rather than from the
     * current UserInfo.
     */
    public static String getStoredUserName() {
        return PassportSpUtils.getUserName();
    }

    /**
     * Returns PassportAccountApi's login state unchanged.
     */
    public static int getLoginStatus() {
        return com.iqiyi.passportsdk.account.PassportAccountApi.getInstance().getLoginState();
    }

    /**
     * The main vip's deadline string as stored, or null when the user is invalid or has no vip;
     * unlike getVipExpireTime, it is not parsed.
     */
    public static String getVipDeadline() {
        UserInfo user = AppContext.getCurrentUser();
        String deadline = null;
        if (isUserInfoValid(user) && user.getLoginResponse().vip != null) {
            deadline = user.getLoginResponse().vip.deadline;
        }
        return deadline;
    }

    /**
     * Returns the main vip's name field, not its type field. It reads the login response and its
     * vip together while holding UserManager's read lock, and returns an empty string when either
     * is missing. The current user is dereferenced without a null check, so a user must be
     * present.
     */
    public static String getVipType() {
        UserInfo user = AppContext.getCurrentUser();
        UserInfo.LoginResponse loginResponse;
        String vipType = "";
        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().getReadLock();
        lock.lock();
        try {
            loginResponse = user.getLoginResponse();
            if (loginResponse != null && loginResponse.vip != null)
                vipType = loginResponse.vip.name;
        } finally {
            // Unlocking in finally releases the read lock even if reading throws; a lock left held
            // would block any thread waiting for the matching write lock.
            lock.unlock();
        }
        return vipType;
    }

    /**
     * Returns the login response's mVipList, or null when the user fails isUserInfoValid or has no
     * login response; getVipExpireTime treats null and an empty list alike.
     */
    private static List<UserInfo.VipListBean> getVipList() {
        UserInfo user = AppContext.getCurrentUser();
        if (!isUserInfoValid(user)) {
            return null;
        }
        if (user.getLoginResponse() == null) {
            return null;
        }
        return user.getLoginResponse().mVipList;
    }

    /**
     * vip类型是否为 4 20 21 23 25 27 29 31 33 35 37 39 41 43 之一
     */
    public static boolean isSpecialSportVip() {
        UserInfo user = AppContext.getCurrentUser();
        if (!isVipInfoValid(user)) {
            return false;
        }
        String vipType = user.getLoginResponse().vip.type;
        // An empty or missing type returns false before the switch, since switching on a null
        // String throws NullPointerException.
        if (StringUtils2.isEmpty(vipType)) {
            return false;
        }
        // The fourteen codes here and the fifteen in isSpecialTennisVip share no value, so a type
        // can satisfy at most one of the two methods.
        switch (vipType) {
            case "4":
            case "20":
            case "21":
            case "23":
            case "25":
            case "27":
            case "29":
            case "31":
            case "33":
            case "35":
            case "37":
            case "39":
            case "41":
            case "43":
                return true;
            default:
                return false;

        }
    }

    /**
     * True only for main vip type "3"; "3" is also one of the types that isVipCategoryA accepts.
     */
    public static boolean isGoldVip() {
        UserInfo user = AppContext.getCurrentUser();
        return isVipInfoValid(user) && "3".equals(user.getLoginResponse().vip.type);
    }

    /**
     * Checks the user and the login response for null directly instead of calling isUserInfoValid,
     * so the isDegrade flag is read whenever a login response exists.
     */
    public static boolean isDegraded() {
        UserInfo user = AppContext.getCurrentUser();
        if (user != null && user.getLoginResponse() != null)
            return user.getLoginResponse().isDegrade;
        return false;
    }

    /**
     * 判断邮箱是否激活，只能在主进程调用
     */
    public static boolean isEmailActivated() {
        // Callers in other processes, getSetPhoneOrVerifyUrl among them, therefore always see
        // false and never touch SharedPreferences.
        if (!AppContext.isMainProcess()) {
            LogBuffer.log("isEmailActivite", "this IPassportAction can only access in main process");
            return false;
        }
        // Reads LOGIN_MAIL_ACTIVATED from the com.iqiyi.passportsdk.SharedPreferences file, false
        // when the key is absent.
        return SpHelper.getBoolean("LOGIN_MAIL_ACTIVATED", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * A funVip status of "0" makes this true, and isFunVipActive also accepts "0", so both can be
     * true at once.
     */
    public static boolean isFunVipInactive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().funVip != null
                && "0".equals(user.getLoginResponse().funVip.status);
    }

    /**
     * Passes only when isFunVipValid finds activated "1", status "1" and an extra that passes
     * isValidId; because the status must be "1", this never coincides with isFunVipActive, which
     * needs "0" or "2".
     */
    public static boolean isFunVip13() {
        UserInfo user = AppContext.getCurrentUser();
        return isFunVipValid(user) && "13".equals(user.getLoginResponse().funVip.type);
    }

    /**
     * Despite the name, this compares the funVip status, not its type, with "3".
     */
    public static boolean isFunVipType3() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse() != null
                && user.getLoginResponse().funVip != null
                && "3".equals(user.getLoginResponse().funVip.status);
    }

    /**
     * Example: status "2" makes both this and isFunVipType2 true, while status "1" makes both
     * false.
     */
    public static boolean isFunVipActive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().funVip != null
                && ("0".equals(user.getLoginResponse().funVip.status) || "2".equals(user.getLoginResponse().funVip.status));
    }

    public static boolean isFunVipType2() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().funVip != null
                && "2".equals(user.getLoginResponse().funVip.status);
    }

    /**
     * Checks the main vip code first and falls back to the tennisVip code; either one equal to
     * "A00301" gives true.
     */
    public static boolean hasPromoVip() {
        UserInfo user = AppContext.getCurrentUser();
        if (!isUserInfoValid(user)) {
            return false;
        }
        UserInfo.Vip vip = user.getLoginResponse().vip;
        UserInfo.TennisVip tennisVip = user.getLoginResponse().tennisVip;
        if (vip != null && "A00301".equals(vip.code)) {
            return true;
        }
        return tennisVip != null && "A00301".equals(tennisVip.code);
    }

    /**
     * Same shape as isSpecialSportVip over a different list: true for types 1, 6 and 19 and for
     * the even codes from 22 to 44.
     */
    public static boolean isSpecialTennisVip() {
        UserInfo user = AppContext.getCurrentUser();
        if (!isVipInfoValid(user)) {
            return false;
        }
        String vipType = user.getLoginResponse().vip.type;
        if (StringUtils2.isEmpty(vipType)) {
            return false;
        }
        switch (vipType) {
            case "1":
            case "6":
            case "19":
            case "22":
            case "24":
            case "26":
            case "28":
            case "30":
            case "32":
            case "34":
            case "36":
            case "38":
            case "40":
            case "42":
            case "44":
                return true;
            default:
                return false;
        }
    }

    /**
     * Each of getLoginRedirectUrlPrefix, getPassportUrlPrefix, getDeviceUrlPrefix and getVcodeUrl
     * returns UrlBuilder.buildVcodeUrl for the same flag, so all four give identical URLs.
     */
    @Deprecated
    public static String getLoginRedirectUrlPrefix(boolean portraitVertical){
        return UrlBuilder.buildVcodeUrl(portraitVertical);
    }

    /**
     * True for main vip types 1, 3, 4 and 16; a null type fails every equals call, so no separate
     * empty check is needed.
     */
    public static boolean isVipCategoryA() {
        UserInfo user = AppContext.getCurrentUser();
        if (!isVipInfoValid(user)) {
            return false;
        }
        String vipType = user.getLoginResponse().vip.type;
        if ("1".equals(vipType)
                || "3".equals(vipType)
                || "4".equals(vipType)
                || "16".equals(vipType))
            return true;
        return false;
    }

    public static String getPassportUrlPrefix(boolean portraitVertical){
        return UrlBuilder.buildVcodeUrl(portraitVertical);
    }


    /**
     * All three must hold: the mobile-login switch from isSportFeatureEnabled, the stored
     * open-edit-phone flag, and not isSpecialAccount; evaluation stops at the first false.
     */
    public static boolean canShowSportEntry() {
        return isSportFeatureEnabled()
                && PassportPrefs.getOpenEditPhone(AppContext.getContext())
                && !isSpecialAccount();
    }

    /**
     * Looks up the list entry keyed by the current vip's vipType; returns null when there is no
     * current vip, and otherwise whatever getVipListBean returns for that key.
     */
    public static UserInfo.VipListBean getCurrentVipBean() {
        UserInfo.Vip vip = PassportAccountInfo.getCurrentVip();
        return vip == null ? null : PassportAccountInfo.getVipListBean(vip.vipType);
    }

    /**
     * Shares the mobile-login switch with canShowSportEntry but then needs the open-edit-password
     * flag instead, and does not consult isSpecialAccount.
     */
    public static boolean canShowTennisEntry() {
        return isSportFeatureEnabled() && PassportPrefs.getOpenEditPwd(AppContext.getContext());
    }

    /**
     * Copies the funVip fields while holding UserManager's read lock and compares them only after
     * unlocking, so the lock covers just the reads. info must be non-null. A missing login
     * response or funVip leaves the fields null, which makes the result false.
     */
    private static boolean isFunVipValid(UserInfo info) {
        String vipCode = null;
        String vipId = null;
        String isActivated = null;
        String isAuthorized = null;
        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().getReadLock();
        lock.lock();
        try {
            UserInfo.LoginResponse loginResponse = info.getLoginResponse();
            if (loginResponse != null && info.getLoginResponse().funVip != null) {
                vipCode = info.getLoginResponse().funVip.code;
                isActivated = info.getLoginResponse().funVip.activated;
                isAuthorized = info.getLoginResponse().funVip.status;
                vipId = info.getLoginResponse().funVip.extra;
            }
        } finally {
            lock.unlock();
        }
        return "1".equals(isActivated) && "1".equals(isAuthorized) && isValidId(vipId);
    }

    public static String getDeviceUrlPrefix(boolean portraitVertical){
        return UrlBuilder.buildVcodeUrl(portraitVertical);
    }

    /**
     * Same pattern as isFunVipValid, applied to the sportVip record.
     */
    private static boolean isSportVipValid(UserInfo info) {
        String vipCode = null;
        String vipId = null;
        String isActivated = null;
        String isAuthorized = null;
        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().getReadLock();
        lock.lock();
        try {
            UserInfo.LoginResponse loginResponse = info.getLoginResponse();
            if (loginResponse != null && info.getLoginResponse().sportVip != null) {
                vipCode = info.getLoginResponse().sportVip.code;
                isActivated = info.getLoginResponse().sportVip.activated;
                isAuthorized = info.getLoginResponse().sportVip.status;
                vipId = info.getLoginResponse().sportVip.extra;
            }
        } finally {
            lock.unlock();
        }
        return "1".equals(isActivated) && "1".equals(isAuthorized) && isValidId(vipId);
    }

    @Deprecated
    public static String getVcodeUrl(boolean portraitVertical){
        return UrlBuilder.buildVcodeUrl(portraitVertical);
    }

    /**
     * Reads the open-mobile-login preference; both canShowSportEntry and canShowTennisEntry start
     * with this check.
     */
    public static boolean isSportFeatureEnabled() {
        return PassportPrefs.getOpenMobileLogin(AppContext.getContext());
    }

    /**
     * Same pattern as isFunVipValid, applied to the tennisVip record.
     */
    private static boolean isTennisVipValid(UserInfo info) {
        String vipCode = null;
        String isActivated = null;
        String isAuthorized = null;
        String vipId = null;
        ReentrantReadWriteLock.ReadLock lock = UserManager.getInstance().getReadLock();
        lock.lock();
        try {
            UserInfo.LoginResponse loginResponse = info.getLoginResponse();
            if (loginResponse != null && info.getLoginResponse().tennisVip != null) {
                vipCode = info.getLoginResponse().tennisVip.code;
                isActivated = info.getLoginResponse().tennisVip.activated;
                isAuthorized = info.getLoginResponse().tennisVip.status;
                vipId = info.getLoginResponse().tennisVip.extra;
            }
        } finally {
            lock.unlock();
        }
        return "1".equals(isActivated) && "1".equals(isAuthorized) && isValidId(vipId);
    }

    /**
     * The sport status checks mirror the funVip ones: "0" for inactive, "2" for type2, "3" for
     * type3, and "0" or "2" for active.
     */
    public static boolean isSportVipInactive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().sportVip != null
                && "0".equals(user.getLoginResponse().sportVip.status);
    }

    /**
     * Returns an empty string when no list entry exists for the key, otherwise the entry's
     * deadline unparsed; getVipNameByKey, getVipStatusByKey and getVipExtraByKey follow the same
     * rule for their own fields.
     */
    public static String getVipEndTimeByKey(String vipKey) {
        UserInfo.VipListBean vip = getVipListBean(vipKey);
        if (vip == null)
            return "";
        return vip.deadline;

    }

    /**
     * Requires isSportVipValid plus a sportVip type of "14".
     */
    public static boolean isSportVip14() {
        UserInfo user = AppContext.getCurrentUser();
        return isSportVipValid(user) && "14".equals(user.getLoginResponse().sportVip.type);
    }

    public static String getVipNameByKey(String vipKey) {
        UserInfo.VipListBean vip = getVipListBean(vipKey);
        if (vip == null)
            return "";
        return vip.name;
    }

    /**
     * autoRenew must be exactly "1"; any other value or a missing sportVip gives false.
     */
    public static boolean isSportAutoRenew() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().sportVip != null
                && "1".equals(user.getLoginResponse().sportVip.autoRenew);
    }

    public static String getVipStatusByKey(String vipKey) {
        UserInfo.VipListBean vip = getVipListBean(vipKey);
        if (vip == null)
            return "";
        return vip.status;
    }

    /**
     * Like isFunVipType3, this compares the status, not the type, with "3".
     */
    public static boolean isSportVipType3() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse() != null
                && user.getLoginResponse().sportVip != null
                && "3".equals(user.getLoginResponse().sportVip.status);
    }

    public static String getVipExtraByKey(String vipKey) {
        UserInfo.VipListBean vip = getVipListBean(vipKey);
        if (vip == null) {
            return "";
        }
        return vip.extra;
    }

    public static boolean isSportVipActive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().sportVip != null
                && ("0".equals(user.getLoginResponse().sportVip.status)
                || "2".equals(user.getLoginResponse().sportVip.status));
    }

    /**
     * False when the key has no entry; otherwise only an autoRenew of "1" counts.
     */
    public static boolean isAutoRenewByKey(String vipKey) {
        UserInfo.VipListBean vip = getVipListBean(vipKey);
        if (vip == null)
            return false;
        return "1".equals(vip.autoRenew);

    }

    public static boolean isSportVipType2() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().sportVip != null
                && "2".equals(user.getLoginResponse().sportVip.status);
    }

    /**
     * Compares the entry's status, not its type, with "3", and returns false when the key has no
     * entry.
     */
    public static boolean isVipType3ByKey(String vipKey) {
        UserInfo.VipListBean vip = getVipListBean(vipKey);
        if (vip == null) {
            return false;
        }
        return "3".equals(vip.status);
    }

    /**
     * Unlike isVipType2 and isVipType3, which test the status, this method and isVipType6 compare
     * the main vip's type.
     */
    public static boolean isVipType16() {
        UserInfo user = AppContext.getCurrentUser();
        return isVipInfoValid(user) && "16".equals(user.getLoginResponse().vip.type);
    }

    /**
     * vipKey与该vip的类型一致，且状态为0或2时返回true
     */
    public static boolean isVipActiveByKey(String vipKey) {
        UserInfo.VipListBean vip = getVipListBean(vipKey);
        if (vip == null) {
            return false;
        }
        // Example: key "1" with an entry of type "1" and status "2" returns true, while the same
        // entry with status "1" returns false.
        if (vipKey.equals(vip.type) && ("0".equals(vip.status)
                || "2".equals(vip.status))) {
            return true;
        }
        return false;
    }

    public static boolean isVipType6() {
        UserInfo user = AppContext.getCurrentUser();
        return isVipInfoValid(user) && "6".equals(user.getLoginResponse().vip.type);
    }

    public static boolean isTennisVipInactive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().tennisVip != null
                && "0".equals(user.getLoginResponse().tennisVip.status);
    }

    /**
     * Requires isTennisVipValid plus a tennisVip type of "7".
     */
    public static boolean isTennisVip7() {
        UserInfo user = AppContext.getCurrentUser();
        return isTennisVipValid(user) && "7".equals(user.getLoginResponse().tennisVip.type);
    }

    /**
     * Builds a comma-separated list: the main vip type when isVipInfoValid passes, then 7, 13 and
     * 14 for the tennis, fun and sport checks; each of those helpers fetches the current user
     * again.
     */
    public static String getVipTypeCodes() {
        StringBuilder vipTypeString = new StringBuilder();
        UserInfo user = AppContext.getCurrentUser();
        if (isVipInfoValid(user)) {
            vipTypeString.append(user.getLoginResponse().vip.type);
            vipTypeString.append(",");
        }
        if (isTennisVip7()) {
            vipTypeString.append("7");
            vipTypeString.append(",");
        }
        if (isFunVip13()) {
            vipTypeString.append("13");
            vipTypeString.append(",");
        }
        if (isSportVip14()) {
            vipTypeString.append("14");
            vipTypeString.append(",");
        }
        // Every appended code ends with a comma, so the last character is cut: main type "3" plus
        // tennis 7 gives "3,7," and then "3,7"; when nothing was appended the result is an empty
        // string and substring is never reached.
        return StringUtils2.isEmpty(vipTypeString.toString()) ? "" : vipTypeString.toString().substring(0, vipTypeString.length() - 1);
    }

    public static boolean isTennisVipType3() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse() != null
                && user.getLoginResponse().tennisVip != null
                && "3".equals(user.getLoginResponse().tennisVip.status);
    }

    public static boolean isTennisVipActive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().tennisVip != null
                && ("0".equals(user.getLoginResponse().tennisVip.status)
                || "2".equals(user.getLoginResponse().tennisVip.status));
    }

    public static boolean isTennisVipType2() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().tennisVip != null
                && "2".equals(user.getLoginResponse().tennisVip.status);
    }

    /**
     * Main vip status checks: "3" here, "0" or "2" in isVipActive, "0" in isVipInactive and "2" in
     * isVipType2.
     */
    public static boolean isVipType3() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().vip != null
                && "3".equals(user.getLoginResponse().vip.status);
    }

    public static boolean isVipActive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().vip != null
                && ("0".equals(user.getLoginResponse().vip.status)
                || "2".equals(user.getLoginResponse().vip.status));
    }

    public static boolean isVipInactive() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().vip != null
                && "0".equals(user.getLoginResponse().vip.status);
    }

    public static boolean isVipType2() {
        UserInfo user = AppContext.getCurrentUser();
        return isUserInfoValid(user)
                && user.getLoginResponse().vip != null
                && "2".equals(user.getLoginResponse().vip.status);
    }

    /**
     * Delegates to the inherited clearCache.
     */
    public static void clearUserCache() {
        PassportAccountInfo.clearCache();
    }


    /**
     * Picks the verify-mail page when email is activated and the set-phone page otherwise; outside
     * the main process isEmailActivated is false, so the set-phone page is chosen there. The auth
     * cookie is appended as is, without encodeUrlComponent.
     */
    public static String getSetPhoneOrVerifyUrl() {
        if (isEmailActivated()) {
            return "https://m.video-site.example/m5/security/verifyMail.html?isHideNav=1&f=MAIL_BINDPHONE_AUTHCOOKIE&authcookie=" + PassportAccountInfo.getAuthCookie();
        } else {
            return "https://m.video-site.example/m5/security/setPhone.html?isHideNav=1&f=MAIL_BINDPHONE_AUTHCOOKIE&authcookie=" + PassportAccountInfo.getAuthCookie();
        }

    }

    /**
     * Returns an empty string rather than null when there is no valid user, login response or
     * birthday.
     */
    public static String getBirthday() {
        UserInfo user = AppContext.getCurrentUser();
        String birthday = "";
        if (user != null && isUserInfoValid(user)) {
            UserInfo.LoginResponse loginResponse = user.getLoginResponse();
            if (loginResponse != null && loginResponse.birthday != null) {
                birthday = loginResponse.birthday;
            }
        }
        return birthday;
    }

    public static Pair<String, String> getCmccAppIdAndKey() {
        String appId = "";
        String appKey = "";
        // The stored value is parsed as JSON with AppId and AppKey fields; a parse failure is
        // reported and logged and leaves both values empty.
        String mobileLoginAppIdAndAppKey = PassportPrefs.getMobileLoginKey();
        if (!StringUtils2.isEmpty(mobileLoginAppIdAndAppKey)) {
            try {
                JSONObject object = new JSONObject(mobileLoginAppIdAndAppKey);
                appId = JsonUtils.getString(object, "AppId");
                appKey = JsonUtils.getString(object, "AppKey");
            } catch (JSONException e) {
                ErrorReporter.report(e);
                PassportLog.log("PassportUtil-->", "get appKey exception : " + e);
            }
        }
        // If either value is empty, both are replaced by the config defaults, so a stored value is
        // never paired with a default: {"AppId":"a"} with no AppKey yields the default id and the
        // default key.
        if (StringUtils2.isEmpty(appId) || StringUtils2.isEmpty(appKey)) {
            LogBuffer.log("PassportUtil-->", "cmcc appId or appKey is empty ,so use default");
            appId = getDefaultAppId();
            appKey = getDefaultAppKey();
        }

        return Pair.create(appId, appKey);
    }

    private static String getDefaultAppId() {
        return PassportConfigHolder.getInstance().getConfig().appId;
    }

    /**
     * 构造扫码登录url，from不为0时附加action参数
     */
    public static Uri buildQrLoginUri(String mail, String token, int from) {
        final StringBuilder builder = new StringBuilder("https://passport.video-site.example/apis/qrcode/token_login.action");

        // The token is appended without encoding, and action is added only for a non-zero from, so
        // from 2 adds "&action=2" while from 0 adds nothing.
        builder.append("?agenttype=").append(AppContext.getAppConfig().getAgentId());
        builder.append("&Code_type=0");
        builder.append("&token=").append(token);
        if (from != 0) {
            builder.append("&action=").append(from);
        }
        // The assembled URL and mail are handed to UrlBuilder.buildQrCodeUri, whose result is the
        // returned Uri.
        return UrlBuilder.buildQrCodeUri(builder.toString(), mail);

    }

    /**
     * The server's mode for binding a phone after a third-party login: 1 leaves the bind step out,
     * anything else (the default, 0) asks for a phone when the account has none bound.
     */
    public static int getSnsBindMode() {
        // Reads SNS_BIND_MODE from the default_sharePreference file.
        return SpHelper.getInt("SNS_BIND_MODE", 0, "default_sharePreference");
    }
}
