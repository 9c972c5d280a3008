/*
 * Reads and writes passport settings as key–value pairs through SpHelper. Each accessor pairs a
 * fixed key with one of three kinds of file: the common passport file, "default_sharePreference",
 * or a per-user file whose name buildSpFileName derives from a user id. Getters supply their own
 * default when a key is absent, so an unset entry reads as that default. Per-user entries depend
 * on who is current: getUserSpFileName follows the logged-in account, while the finger entries
 * follow getFingerUserId, which falls back to a stored id when logged out. The
 * profile-completeness flags store the inverse of their argument, so each setter pairs with its
 * is...Incomplete reader, while a few accessors add logic: a comma-joined package list, encrypted
 * contacts, and a theme-dependent icon URL with a built-in fallback.
 */
package com.iqiyi.psdk.base.prefs;

import android.content.Context;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.encrypt.CipherUtils;
import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.psdk.base.storage.SpHelper;
import com.iqiyi.psdk.base.utils.PsdkUtils;
import com.velreren.baselib.utils.StringUtils;

/**
 * All members are static and the class keeps no fields; every value lives in the files SpHelper
 * manages, so any later call sees what an earlier call wrote.
 */
public class PassportPrefs {
    public static void setPsdkLoginSign(boolean need_sign) {
        // Stored in the common passport file; getPsdkLoginSign reads false until this has been
        // written.
        SpHelper.putBoolean("KEY_PSDK_LOGIN_SIGN", need_sign, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getPsdkLoginSign() {
        // Returns false when the key was never written, which cannot be told apart from a stored
        // false.
        return SpHelper.getBoolean("KEY_PSDK_LOGIN_SIGN", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerLoginEnable(Context context, boolean enable) {
        SpHelper.putBoolean("FINGER_LOGIN_ENABLE", enable, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getFingerLoginEnable() {
        // Reads false when the flag was never written.
        return SpHelper.getBoolean("FINGER_LOGIN_ENABLE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setShowSecurityEnter(boolean bool) {
        SpHelper.putBoolean("KEY_SHOW_SECURITY_ENTER", bool, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getShowSecurityEnter() {
        return SpHelper.getBoolean("KEY_SHOW_SECURITY_ENTER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setSecurityTitle(String title) {
        SpHelper.putStringToSp("KEY_SECURITY_TITLE", title, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getSecurityTitle() {
        // Returns an empty string, not null, when no title has been stored.
        return SpHelper.getStringFromSp("KEY_SECURITY_TITLE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerGuidDuration(int duration) {
        SpHelper.putInt("KEY_FINGER_GUID_DURATION", duration, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getFingerGuidDuration() {
        // Returns zero when no duration is stored, the same value as a stored zero.
        return SpHelper.getInt("KEY_FINGER_GUID_DURATION", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setPassportDevProt(Context context, boolean open) {
        // Written to "default_sharePreference" rather than the common passport file; a reader must
        // name that same file to see it.
        SpHelper.putBoolean("SP_KEY_PASSPORT_DEV_PROT", open, "default_sharePreference");
    }

    public static void setPassportRetry(Context context, boolean open) {
        SpHelper.putBoolean("SP_KEY_PASSPORT_RETRY", open, "default_sharePreference");
    }

    public static boolean getPassportRetry() {
        // Defaults to true, so retry stays on until a false value is explicitly stored.
        return SpHelper.getBoolean("SP_KEY_PASSPORT_RETRY", true, "default_sharePreference");
    }

    public static void setUseOwnFingerKeystore(boolean bool) {
        SpHelper.putBoolean("SP_KEY_USE_IQIYI_FINGER_KEYSTORE", bool, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getUseOwnFingerKeystore() {
        // Reads false unless true has been stored by setUseOwnFingerKeystore.
        return SpHelper.getBoolean("SP_KEY_USE_IQIYI_FINGER_KEYSTORE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setNewFingerDialogMaxApiLevel(int apiLevel) {
        SpHelper.putInt("SP_NEW_FINGER_DIALOG_MAX_API_LEVEL", apiLevel, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getNewFingerDialogMaxApiLevel() {
        // Reads 0 when no level has been stored.
        return SpHelper.getInt("SP_NEW_FINGER_DIALOG_MAX_API_LEVEL", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerAvailedWithUid(boolean available) {
        // The file is chosen from getFingerUserId at call time, so this writes into whichever
        // user's file is current: the account's when logged in, the saved finger id's otherwise,
        // and the common file when that id is empty too.
        SpHelper.putBoolean("KEY_FINGER_IS_AVAILED_WITH_UID", available,
                buildSpFileName(getFingerUserId()));
    }

    public static boolean getFingerAvailedWithUid() {
        // Defaults to true, so a user whose file has no entry counts as available. The file lookup
        // matches the setter's, so a value written before the current user changes is looked up in
        // a different file afterwards.
        return SpHelper.getBoolean("KEY_FINGER_IS_AVAILED_WITH_UID", true,
                buildSpFileName(getFingerUserId()));
    }

    public static void setFingerUserId(String uid) {
        // The saved id is what getFingerUserId falls back to when nobody is logged in, which in
        // turn selects the file for the finger availability flag.
        SpHelper.putStringToSp("KEY_FINGER_USER_ID", uid, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getFingerUserId() {
        // A live login wins over the stored id, so KEY_FINGER_USER_ID is only consulted while
        // nobody is logged in.
        if (AppContext.isLogin()) {
            return PassportAccountInfo.getUserId();
        } else {
            // Empty string when no id was saved, which buildSpFileName maps to the common file.
            return SpHelper.getStringFromSp("KEY_FINGER_USER_ID", "", "com.iqiyi.passportsdk.SharedPreferences");
        }
    }


    public static boolean getFingerAlreadyRegistered() {
        // Reads false when the entry is absent.
        return SpHelper.getBoolean("KEY_FINGER_ALREADY_REGISTER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerPhoneNum(String phoneNum) {
        SpHelper.putStringToSp("KEY_FINGER_PHONE_NUM", phoneNum, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setMobileLoginApiLevel(Context context, int value) {
        SpHelper.putInt("PASSPORT_MOBILE_LOGIN_API_LEVEL", value, "default_sharePreference");
    }

    public static int getMobileLoginApiLevel(Context context) {
        // Defaults to 1 when nothing has been stored.
        return SpHelper.getInt("PASSPORT_MOBILE_LOGIN_API_LEVEL", 1, "default_sharePreference");
    }

    public static void setOpenMobileLoginCmcc(Context context, boolean open) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CMCC", open, "default_sharePreference");
    }

    public static boolean getOpenMobileLoginCmcc(Context context) {
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CMCC", false, "default_sharePreference");
    }

    public static void setOpenMobileLoginCucc(Context context, boolean open) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CUCC", open, "default_sharePreference");
    }

    public static boolean getOpenMobileLoginCucc(Context context) {
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CUCC", false, "default_sharePreference");
    }

    public static void setOpenMobileLoginCtcc(Context context, boolean open) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CTCC", open, "default_sharePreference");
    }

    public static boolean getOpenMobileLoginCtcc(Context context) {
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN_CTCC", false, "default_sharePreference");
    }

    public static void setOpenMobileLogin(Context context, boolean open) {
        SpHelper.putBoolean("PASSPORT_OPEN_MOBILE_LOGIN", open, "default_sharePreference");
    }

    public static boolean getOpenMobileLogin(Context context) {
        // The overall switch and each per-carrier switch above are separate keys; reading one does
        // not consult the others.
        return SpHelper.getBoolean("PASSPORT_OPEN_MOBILE_LOGIN", false, "default_sharePreference");
    }

    public static void setMobileLoginData(Context context, boolean open) {
        // The key contains a double underscore; reads and writes must use this exact spelling to
        // meet.
        SpHelper.putBoolean("PASSPORT_MOBILE_LOGIN__DATA", open, "default_sharePreference");
    }

    public static boolean getMobileLoginData(Context context) {
        return SpHelper.getBoolean("PASSPORT_MOBILE_LOGIN__DATA", false, "default_sharePreference");
    }

    public static void setOppoMobileLogin(Context context, boolean open) {
        SpHelper.putBoolean("PASSPORT_MOBILE_LOGIN__OPPO", open, "default_sharePreference");
    }

    public static boolean getOppoMobileLogin(Context context) {
        return SpHelper.getBoolean("PASSPORT_MOBILE_LOGIN__OPPO", false, "default_sharePreference");
    }

    public static void setOpenCmccMobileVerify(boolean open) {
        SpHelper.putBoolean("PASSPORT_OPEN_CMCC_MOBILE_VERIFY", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getOpenCmccMobileVerify() {
        // The carrier verify switches live in the common passport file, while the carrier login
        // switches above live in "default_sharePreference"; the two sets share neither keys nor
        // file.
        return SpHelper.getBoolean("PASSPORT_OPEN_CMCC_MOBILE_VERIFY", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setOpenCuccMobileVerify(boolean open) {
        SpHelper.putBoolean("PASSPORT_OPEN_CUCC_MOBILE_VERIFY", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getOpenCuccMobileVerify() {
        return SpHelper.getBoolean("PASSPORT_OPEN_CUCC_MOBILE_VERIFY", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setOpenCtccMobileVerify(boolean open) {
        SpHelper.putBoolean("PASSPORT_OPEN_CTCC_MOBILE_VERIFY", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getOpenCtccMobileVerify() {
        return SpHelper.getBoolean("PASSPORT_OPEN_CTCC_MOBILE_VERIFY", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setCheckFingerIntervalTime(int time) {
        SpHelper.putInt("KEY_CHECK_FINGER_INTERVAL_TIME", time, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getCheckFingerIntervalTime() {
        // Example: a stored 10 or an absent key (read as 0) both yield 30, while a stored 45
        // yields 45.
        int time = SpHelper.getInt("KEY_CHECK_FINGER_INTERVAL_TIME", 0, "com.iqiyi.passportsdk.SharedPreferences");
        //最小值为30
        return Math.max(time, 30);
    }


    public static void setCheckFingerTime(long time) {
        // Stored as a long, unlike the int interval above; read back as 0 when absent.
        SpHelper.putLong("check_finger_time", time, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getCheckFingerTime() {
        return SpHelper.getLong("check_finger_time", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setCheckFingerTimeFlag(boolean flag) {
        SpHelper.putBoolean("check_finger_time_flag", flag, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setIsNewRegUser(boolean bool) {
        SpHelper.putBoolean("KEY_IS_NEW_REG_USER", bool, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getIsNewRegUser() {
        return SpHelper.getBoolean("KEY_IS_NEW_REG_USER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }


    /***
     * 默认登录方式切换的开关
     * @param context
     * @param level
     */
    public static void setDefaultLoginSwitch(Context context, int level) {
        SpHelper.putInt("SP_DEFAULT_LOGIN_SWITCH", level, "default_sharePreference");
    }

    public static int getDefaultLoginSwitch(Context context) {
        // Defaults to 1 when unset.
        return SpHelper.getInt("SP_DEFAULT_LOGIN_SWITCH", 1, "default_sharePreference");
    }

    public static void setOpenEditPhone(Context context, boolean open) {
        SpHelper.putBoolean("OPEN_EDIT_PHONE", open, "default_sharePreference");
    }

    public static boolean getOpenEditPhone(Context context) {
        return SpHelper.getBoolean("OPEN_EDIT_PHONE", false, "default_sharePreference");
    }

    public static void setOpenEditPwd(Context context, boolean open) {
        SpHelper.putBoolean("OPEN_EDIT_PWD", open, "default_sharePreference");
    }

    public static boolean getOpenEditPwd(Context context) {
        return SpHelper.getBoolean("OPEN_EDIT_PWD", false, "default_sharePreference");
    }

    public static void setOpenAccountProtect(Context context, boolean open) {
        SpHelper.putBoolean("OPEN_ACCOUNT_PROTECT", open, "default_sharePreference");
    }

    public static void setOpenAppealSys(Context context, boolean open) {
        SpHelper.putBoolean("OPEN_APPEAL_SYS", open, "default_sharePreference");
    }

    public static boolean getOpenAppealSys(Context context) {
        return SpHelper.getBoolean("OPEN_APPEAL_SYS", false, "default_sharePreference");
    }

    public static void setOpenMasterDevice(Context context, boolean open) {
        SpHelper.putBoolean("OPEN_MASTER_DEVICE", open, "default_sharePreference");
    }

    public static boolean getOpenMasterDevice(Context context) {
        // Defaults to true, unlike the edit-phone, edit-password and appeal switches here, which
        // default to false.
        return SpHelper.getBoolean("OPEN_MASTER_DEVICE", true, "default_sharePreference");
    }

    public static void setMobileLoginQdec(Context context, boolean open) {
        SpHelper.putBoolean("SP_KEY_MOBILE_LOGIN_QDEC", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastGuideFingerTime(long time) {
        // Uses the logged-in account's file via getUserSpFileName; when the account id is empty
        // that resolves to the common file, so a time saved then is shared rather than per user.
        SpHelper.putLong("KEY_LAST_GUIDE_FINGER_TIME", time,
                getUserSpFileName());
    }

    public static long getLastGuideFingerTime() {
        // Reads 0 when the current account's file has no entry.
        return SpHelper.getLong("KEY_LAST_GUIDE_FINGER_TIME", 0,
                getUserSpFileName());
    }

    public static void setAreaCodeMsgRecordTime(long time) {
        // The record time and the message are separate keys; writing one does not update the
        // other, so both must be set to keep them in step.
        SpHelper.putLong("KEY_AREA_CODE_MSG_RECORD_TIME", time, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getAreaCodeMsgRecordTime() {
        return SpHelper.getLong("KEY_AREA_CODE_MSG_RECORD_TIME", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setAreaCodeMsg(String msg) {
        SpHelper.putStringToSp("KEY_AREA_CODE_MSG", msg, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getAreaCodeMsg() {
        return SpHelper.getStringFromSp("KEY_AREA_CODE_MSG", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * addPackageRecord
     *
     * @param packageName
     * @param type 1: authorized packages, 2: requested packages
     */
    public static void addPackageRecord(String packageName, int type) {
        // Null or empty names are ignored and nothing is written.
        if (!StringUtils.isEmpty(packageName)) {
            // Reads the current comma-joined list for this type; for a type other than 1 or 2 it
            // is "" and neither branch below writes anything.
            String packageRecord = getPackageRecord(type);
            // The presence test is a substring check on the whole stored string, so a name already
            // found in that text is not appended again.
            if (PsdkUtils.isEmpty(packageRecord) || !packageRecord.contains(packageName)) {
                if (type == 1) {
                    // Appends with a leading comma: starting from "" and adding "a.b" stores
                    // ",a.b"; adding "c.d" next stores ",a.b,c.d".
                    SpHelper.putStringToSp("KEY_HAS_AUTHOR_PAKAGE", packageRecord + "," + packageName, "com.iqiyi.passportsdk.SharedPreferences");
                } else if (type == 2) {
                    SpHelper.putStringToSp("KEY_HAS_REQUEST_PAKAGE", packageRecord + "," + packageName, "com.iqiyi.passportsdk.SharedPreferences");
                }
            }
        }
    }

    /**
     * Get Package Record
     *
     * @param type
     * @return
     */
    public static String getPackageRecord(int type) {
        // Type 1 reads the authorized list and type 2 the requested list; both default to an empty
        // string.
        if (type == 1) {
            return SpHelper.getStringFromSp("KEY_HAS_AUTHOR_PAKAGE", "", "com.iqiyi.passportsdk.SharedPreferences");
        } else if (type == 2) {
            return SpHelper.getStringFromSp("KEY_HAS_REQUEST_PAKAGE", "", "com.iqiyi.passportsdk.SharedPreferences");
        }
        // Any other type yields an empty string rather than null.
        return "";
    }

    public static void setOpenUserinfoGuide(Context context, boolean open) {
        SpHelper.putBoolean("OPEN_USERINFO_GUIDE", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * 是否开启用户信息编辑引导流程
     *
     * @return
     */
    public static boolean getOpenUserinfoGuide() {
        return SpHelper.getBoolean("OPEN_USERINFO_GUIDE", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastUserDeviceType(String deviceType) {
        SpHelper.putStringToSp("KEY_LAST_USER_DEVICE_TYPE", deviceType, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getLastUserDeviceType() {
        return SpHelper.getStringFromSp("KEY_LAST_USER_DEVICE_TYPE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLogin(Context context, boolean open) {
        SpHelper.putBoolean("GUIDE_MOBILE_LOGIN", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getGuideMobileLogin() {
        return SpHelper.getBoolean("GUIDE_MOBILE_LOGIN", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginExit(Context context, boolean open) {
        SpHelper.putBoolean("GUIDE_MOBILE_LOGIN_EXIT", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getGuideMobileLoginExit() {
        return SpHelper.getBoolean("GUIDE_MOBILE_LOGIN_EXIT", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginExitSign(boolean exitSign) {
        SpHelper.putBoolean("GUIDE_MOBILE_LOGIN_EXIT_SIGN", exitSign, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getGuideMobileLoginExitSign() {
        return SpHelper.getBoolean("GUIDE_MOBILE_LOGIN_EXIT_SIGN", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginShowNum(int num) {
        SpHelper.putInt("GUIDE_MOBILE_LOGIN_SHOW_NUM", num, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getGuideMobileLoginShowNum() {
        // Reads 0 when the count has never been stored.
        return SpHelper.getInt("GUIDE_MOBILE_LOGIN_SHOW_NUM", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideMobileLoginShowTime(long time) {
        SpHelper.putLong("GUIDE_MOBILE_LOGIN_SHOW_TIME", time, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getGuideMobileLoginShowTime() {
        // Reads 0 when no show time has been stored.
        return SpHelper.getLong("GUIDE_MOBILE_LOGIN_SHOW_TIME", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getGuideMobileLoginCloseNum() {
        // Reads 0 when absent.
        return SpHelper.getInt("GUIDE_MOBILE_LOGIN_CLOSE_NUM", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setBaiduLoginType(String type) {
        SpHelper.putStringToSp("psdk_baidu_login_type", type, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getReSnsLoginType() {
        // Empty string when no type has been saved.
        return SpHelper.getStringFromSp("KEY_RE_SNS_LOGIN_TYPE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setReSnsLoginType(String type) {
        SpHelper.putStringToSp("KEY_RE_SNS_LOGIN_TYPE", type, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLogoutUidLastSave(String logout_uid) {
        // Null or empty ids are skipped, so the last non-empty id stays stored.
        if (!StringUtils.isEmpty(logout_uid)) {
            SpHelper.putStringToSp("LOGOUT_UID_LAST_SAVE", logout_uid, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public static void setLastLoginIsVip(boolean vip) {
        SpHelper.putBoolean("LAST_LOGIN_IS_VIP", vip, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getLastLoginIsVip() {
        return SpHelper.getBoolean("LAST_LOGIN_IS_VIP", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLatestLoginUserId(String userId) {
        SpHelper.putStringToSp("LATEST_LOGIN_USER_ID", userId, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getLatestLoginUserId() {
        // Empty string until an id has been saved.
        return SpHelper.getStringFromSp("LATEST_LOGIN_USER_ID", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getUserSpFileName() {
        // Uses the logged-in account id; an empty id resolves to the common file.
        return buildSpFileName(PassportAccountInfo.getUserId());
    }

    public static String buildSpFileName(String userId) {
        String spName;
        // An empty user id maps to the common passport file itself, so per-user keys written
        // without an id land there and are shared.
        if (PsdkUtils.isEmpty(userId)) {
            spName = "com.iqiyi.passportsdk.SharedPreferences";
        } else {
            // The id is appended with no separator: id 123 gives the common file name followed
            // directly by 123.
            spName = "com.iqiyi.passportsdk.SharedPreferences" + userId;
        }
        return spName;
    }

    public static void setThirdLoginMsg(String cookie) {
        SpHelper.putStringToSp("KEY_THIRD_LOGIN_MSG", cookie, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getThirdLoginMsg() {
        // Empty string when no message has been stored.
        return SpHelper.getStringFromSp("KEY_THIRD_LOGIN_MSG", "", "com.iqiyi.passportsdk.SharedPreferences");
    }


    public static void setMobileLoginKey(String key) {
        SpHelper.putStringToSp("mobile_login_key", key, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getMobileLoginKey() {
        return SpHelper.getStringFromSp("mobile_login_key", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setLastUpdateTime(long time) {
        SpHelper.putLong("PSDK_LAST_UPDATE_TIME", time, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static long getLastUpdateTime() {
        return SpHelper.getLong("PSDK_LAST_UPDATE_TIME", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFingerAutoShowDialog(boolean showDialog) {
        SpHelper.putBoolean("FINGER_AUTO_SHOW_DIALOG", showDialog, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getFingerAutoShowDialog() {
        // Defaults to true, so the dialog setting is on until false is stored.
        return SpHelper.getBoolean("FINGER_AUTO_SHOW_DIALOG", true, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setGuideEditUserinfoAfterRegister(Context context, boolean open) {
        SpHelper.putBoolean("GUIDE_EDIT_USERINFO_AFTER_REGISTER", open, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * 注册成功以后是否显示编辑引导流程
     *
     * @return 默认false
     */
    public static boolean getGuideEditUserinfoAfterRegister() {
        return SpHelper.getBoolean("GUIDE_EDIT_USERINFO_AFTER_REGISTER", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setEditinfoDes(String des) {
        SpHelper.putStringToSp("KEY_EDITINFO_DES", des, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getEditinfoDes() {
        return SpHelper.getStringFromSp("KEY_EDITINFO_DES", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void  setLastRegionCode(String regionCode) {
        // Region code and name live in "default_sharePreference" under separate keys and are
        // written independently.
        SpHelper.putStringToSp("LAST_REGION_CODE", regionCode, "default_sharePreference");
    }

    public static String getLastRegionCode() {
        return SpHelper.getStringFromSp("LAST_REGION_CODE", "", "default_sharePreference");
    }


    public static void setLastRegionName(String regionName) {
        SpHelper.putStringToSp("LAST_REGION_NAME", regionName, "default_sharePreference");
    }

    public static String getLastRegionName() {
        return SpHelper.getStringFromSp("LAST_REGION_NAME", "", "default_sharePreference");
    }

    /****
     * last check auth cookie time
     * @param lastTime
     */
    public static void setLastCheckAuthCookieTime(long lastTime) {
        SpHelper.putLong("PSDK_LAST_CHECK_AUTHCOOKIE_TIME", lastTime, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /****
     * last check auth cookie time,default value 0
     * @return
     */
    public static long getLastCheckAuthCookieTime() {
        return SpHelper.getLong("PSDK_LAST_CHECK_AUTHCOOKIE_TIME", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * BIRTHDAY
     */

    public static boolean isBirthdayIncomplete() {
        // Delegates to isBirthdayUnset, the only reader of the BIRTHDAY key.
        return isBirthdayUnset();
    }

    public static void setBirthdayIncomplete(boolean isSet, String userId) {
        // Stores the negation of isSet in the given user's file: passing true stores false, which
        // isBirthdayIncomplete reads back as true while that user is the current account.
        SpHelper.putBoolean("BIRTHDAY", !isSet, buildSpFileName(userId));
    }

    /**
     * Reads the current account's file and inverts it: a stored false yields true, while a stored
     * true or an absent key yields false.
     */
    private static boolean isBirthdayUnset() {
        //默认为true,表示生日已经设置了
        return !SpHelper.getBoolean("BIRTHDAY", true, getUserSpFileName());
    }

    public static void setBirthdayIncompleteFlag(boolean isSet) {
        // Same inversion as setBirthdayIncomplete, but it targets the current account's file
        // instead of a named user's.
        SpHelper.putBoolean("BIRTHDAY", !isSet, getUserSpFileName());
    }


    /**
     * CITY
     */

    public static boolean isCityIncomplete() {
        // Only an explicit false stored for the current account reads as incomplete; an absent
        // CITY entry reads as complete.
        return !SpHelper.getBoolean("CITY", true, getUserSpFileName());
    }

    public static void setCityIncomplete(boolean isSet, String userId) {
        // Passing true stores false, so isCityIncomplete returns true while that user is current.
        SpHelper.putBoolean("CITY", !isSet, buildSpFileName(userId));
    }

    public static void setCityIncompleteFlag(boolean isSet) {
        // Writes the inverted flag into the current account's file.
        SpHelper.putBoolean("CITY", !isSet, getUserSpFileName());
    }


    /**
     * GENDER
     */

    public static boolean isGenderIncomplete() {
        // Delegates to isGenderUnset, which holds the inversion.
        return isGenderUnset();
    }

    public static void setGenderIncomplete(boolean isSet, String userId) {
        // Stores !isSet in the named user's file, so true here makes the gender read as incomplete
        // for that user.
        SpHelper.putBoolean("GENDER", !isSet, buildSpFileName(userId));
    }

    public static boolean isGenderUnset() {
        // A stored false yields true; an absent key yields false.
        return !SpHelper.getBoolean("GENDER", true, getUserSpFileName());
    }

    public static void setGenderIncompleteFlag(boolean isSet) {
        SpHelper.putBoolean("GENDER", !isSet, getUserSpFileName());
    }


    /**
     * ICON
     */

    public static boolean isIconIncomplete() {
        // An absent ICON entry reads as complete; only a stored false reads as incomplete.
        return !SpHelper.getBoolean("ICON", true, getUserSpFileName());
    }

    public static void setIconIncomplete(boolean isSet, String userId) {
        // Passing true stores false in the given user's file.
        SpHelper.putBoolean("ICON", !isSet, buildSpFileName(userId));
    }

    public static void setIconIncompleteFlag(boolean isSet) {
        SpHelper.putBoolean("ICON", !isSet, getUserSpFileName());
    }


    /**
     * NICK
     */

    public static boolean isNickIncomplete() {
        // Same inversion: a stored false in the current account's file reads as incomplete.
        return !SpHelper.getBoolean("NICK", true, getUserSpFileName());
    }

    public static void setNickIncomplete(boolean isSet, String userId) {
        SpHelper.putBoolean("NICK", !isSet, buildSpFileName(userId));
    }

    public static void setNickIncompleteFlag(boolean isSet) {
        SpHelper.putBoolean("NICK", !isSet, getUserSpFileName());
    }


    /**
     * PROVINCE
     */

    public static boolean isProvinceIncomplete() {
        // An absent PROVINCE entry reads as complete.
        return !SpHelper.getBoolean("PROVINCE", true, getUserSpFileName());
    }

    public static void setProvinceIncomplete(boolean isSet, String userId) {
        SpHelper.putBoolean("PROVINCE", !isSet, buildSpFileName(userId));
    }

    public static void setProvinceIncompleteFlag(boolean isSet) {
        SpHelper.putBoolean("PROVINCE", !isSet, getUserSpFileName());
    }


    /**
     * SELF_INTRO
     */

    public static boolean isSelfIntroIncomplete() {
        // Delegates to isSelfIntroUnset, which holds the inversion.
        return isSelfIntroUnset();
    }

    public static boolean isNickAndIconIncomplete() {
        // True only when both flags are incomplete; because && stops early, the icon flag is read
        // only when the nick flag is incomplete.
        return isNickIncomplete() && isIconIncomplete();
    }

    public static void setSelfIntroIncompleteForUser(boolean isSet, String userId) {
        // Stores !isSet in the named user's file; setSelfIntroIncomplete does the same for the
        // current account.
        SpHelper.putBoolean("SELF_INTRO", !isSet, buildSpFileName(userId));
    }

    public static boolean isSelfIntroUnset() {
        //默认为true,表示个人签名已经设置了
        return !SpHelper.getBoolean("SELF_INTRO", true, getUserSpFileName());
    }

    public static void setSelfIntroIncomplete(boolean isSet) {
        SpHelper.putBoolean("SELF_INTRO", !isSet, getUserSpFileName());
    }

    public static String getPhoneRegularExpression() {
        // Empty string when no expression has been stored.
        return SpHelper.getStringFromSp("psdk_phone_regular_expression", "", "default_sharePreference");
    }

    public static boolean getStrictPhoneCheck() {
        // Reads false, the relaxed check, when the key was never written.
        return SpHelper.getBoolean("psdk_open_strict_phone_check", false, "default_sharePreference");
    }

    public static boolean getUserinfoFromSp() {
        return SpHelper.getBoolean("psdk_userinfo_from_sp", false, "default_sharePreference");
    }

    public static boolean getTraceSwitch() {
        return SpHelper.getBoolean("psdk_trace_switch", false, "default_sharePreference");
    }

    public static boolean isAlwaysTrue() {
        return true;
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    /**
     * fido登录
     */
    public static void setFidoLogin(boolean value) {
        SpHelper.putBoolean("fido_login", value, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getFidoLogin() {
        return SpHelper.getBoolean("fido_login", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * keystore登录
     */
    public static void setKeystoreLogin(boolean value) {
        SpHelper.putBoolean("keystore_login", value, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getKeystoreLogin() {
        return SpHelper.getBoolean("keystore_login", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * Writes the same fido_login key as setFidoLogin, so the two setters overwrite each other and
     * getFidoLogin reads whichever ran last.
     */
    public static void setFidoLoginState(boolean value) {
        SpHelper.putBoolean("fido_login", value, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * Writes the same keystore_login key as setKeystoreLogin; the last write of either wins.
     */
    public static void setKeystoreLoginState(boolean value) {
        SpHelper.putBoolean("keystore_login", value, "com.iqiyi.passportsdk.SharedPreferences");
    }



    public static void setVipLevelDarkIconUrl(String url) {
        SpHelper.putStringToSp("KEY_VIP_LEVEL_DARK_ICON_URL", url, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setVipLevelLightIconUrl(String url) {
        SpHelper.putStringToSp("KEY_VIP_LEVEL_LIGHT_ICON_URL", url, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static String getVipLevelIconUrl() {
        // The theme is checked on every call, so a mode switch selects the other key without any
        // stored value changing.
        if(PsdkUtils.isDarkMode(AppContext.getContext())) {
            String url = SpHelper.getStringFromSp("KEY_VIP_LEVEL_DARK_ICON_URL", "", "com.iqiyi.passportsdk.SharedPreferences");
            // An empty or absent stored URL falls back to the built-in dark icon address.
            if(PsdkUtils.isEmpty(url)) {
                return "http://images.example/common/lego/20201204/97a02bd4566c4064941f32e24c52d8e9.png";
            } else {
                return url;
            }
        } else {
            String url = SpHelper.getStringFromSp("KEY_VIP_LEVEL_LIGHT_ICON_URL", "", "com.iqiyi.passportsdk.SharedPreferences");
            // An empty or absent stored URL falls back to the built-in light icon address.
            if(PsdkUtils.isEmpty(url)) {
                return "http://images.example/common/lego/20201204/d00890c0d58f46c2b1bb6275978a388f.png";
            } else {
                return url;
            }
        }

    }

    public static void setNicknameAuditing(boolean value) {
        SpHelper.putBoolean("key_nickname_auditing", value, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getNicknameAuditing() {
        return SpHelper.getBoolean("key_nickname_auditing", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setIconAuditing(boolean value) {
        SpHelper.putBoolean("key_icon_auditing", value, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getIconAuditing() {
        return SpHelper.getBoolean("key_icon_auditing", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setFidoPaySwitch(boolean bool) {
        SpHelper.putBoolean("KEY_FIDO_PAY_SWITCH", bool, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getFidoPaySwitch() {
        return SpHelper.getBoolean("KEY_FIDO_PAY_SWITCH", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setShowAppleLogin(boolean bool) {
        SpHelper.putBoolean("KEY_SHOW_APPLE_LOGIN", bool, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /** The carrier (CMCC) login settings the server hands out. */
    public static void setCmccConfig(String config) {
        SpHelper.putStringToSp("PSDK_CMCC_CONFIG", config, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /** The tip texts the server hands out for the login pages. */
    public static void setMsgTip(String tip) {
        SpHelper.putStringToSp("PSDK_MSG_TIP", tip, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setWebViewUrlListWhite(String urlStr) {
        // Null or empty lists are ignored, leaving the previously stored list in place.
        if (!StringUtils.isEmpty(urlStr)) {
            SpHelper.putStringToSp("WEB_VIEW_URL_LIST_WHITE", urlStr, "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public static String getWebViewUrlListWhite() {
        // Returns the raw string exactly as stored, or an empty string when none was saved.
        return SpHelper.getStringFromSp("WEB_VIEW_URL_LIST_WHITE", "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static int getIosSwitchDuration() {
        // Reads 0 from "default_sharePreference" when unset.
        return SpHelper.getInt("PSDK_IOS_SWITCH_DURATION", 0, "default_sharePreference");
    }


    public static String getDnsIp() {
        // Empty string when no address has been stored.
        return SpHelper.getStringFromSp("KEY_DNS_IP", "", "com.iqiyi.passportsdk.SharedPreferences");

    }


    public static boolean getYouthModelOpen() {
        return SpHelper.getBoolean("KEY_YOUTH_MODEL_IS_OPEN", false, "default_sharePreference");
    }

    public static boolean getYouthModelSwitch() {
        return SpHelper.getBoolean("SP_KEY_YOUTH_MODEL_SWITCH", false, "default_sharePreference");
    }

    public static boolean isYouthModeActive() {
        // All three conditions must hold; the router check runs first and, when it fails, neither
        // preference is read.
        return AppContext.getRouter().isSupported() && getYouthModelSwitch() && getYouthModelOpen();
    }

    public static boolean getAccountManage() {
        return SpHelper.getBoolean("psdk_account_manage", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setAccountManage(boolean value) {
        SpHelper.putBoolean("psdk_account_manage", value, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static void setRecordSyncCookieResult(boolean value) {
        SpHelper.putBoolean("KEY_RECORD_SYNC_COOKIE_RESULT", value, "com.iqiyi.passportsdk.SharedPreferences");
    }

    public static boolean getRecordSyncCookieResult() {
        return SpHelper.getBoolean("KEY_RECORD_SYNC_COOKIE_RESULT", false, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * 将当前登录用户的手机号和邮箱转换后保存到该用户的sp文件中
     */
    public static void saveSuccessLoginUserContact(String userId) {
        // Returns early on an empty id, so contacts are never written into the common file that
        // buildSpFileName would pick for it.
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        // Phone and email come from the account that is current at call time, not from userId;
        // they are filed under the given userId.
        String phone = PassportAccountInfo.getUserPhone();
        String email = PassportAccountInfo.getUserEmail();
        if (!StringUtils.isEmpty(phone)) {
            // Each value passes through CipherUtils.encrypt before storing, so a reader must
            // decrypt it; an empty phone or email is skipped and leaves any earlier value.
            SpHelper.putStringToSp("SUCCESS_LOGIN_USER_PHONE", CipherUtils.encrypt(phone), buildSpFileName(userId));
        }
        if (!StringUtils.isEmpty(email)) {
            SpHelper.putStringToSp("SUCCESS_LOGIN_USER_EMAIL", CipherUtils.encrypt(email), buildSpFileName(userId));
        }
    }

    public static void saveSuccessLoginUserArea(String userId, String area) {
        // Both id and area must be non-empty, otherwise nothing is written; the area is stored as
        // given, without encryption.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(area)) {
            SpHelper.putStringToSp("SUCCESS_LOGIN_USER_AREA", area, buildSpFileName(userId));
        }
    }


    /** The account's online state as last stored; 1 means online, 0 (the default) not. */
    public static int getOnlineState(Context context) {
        return SpHelper.getInt("KEY_ONLINE_STATE", 0, "com.iqiyi.passportsdk.SharedPreferences");
    }

    // The action to take back to after a login started from the other-ways panel
    public static void setReturnAction(String action) {
        SpHelper.putStringToSp("KEY_RETURN_ACTION", action, "com.iqiyi.passportsdk.SharedPreferences");
    }
}
