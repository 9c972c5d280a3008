package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.storage.SpHelper;

/**
 * Passport settings kept in the shared passport preferences file: the self-info page's freeze
 * window, the fingerprint login state, the VIP guide of the edit-info page.
 */
public class PassportSpUtils {

    private static final String SP = "com.iqiyi.passportsdk.SharedPreferences";

    /** When the self-info page was last opened (ms), the start of its freeze window. */
    public static long getFreezeTime() {
        return SpHelper.getLong("KEY_SELF_INFO_FREEZE_TIME", 0L, SP);
    }

    public static void setFreezeTime(long time) {
        SpHelper.putLong("KEY_SELF_INFO_FREEZE_TIME", time, SP);
    }

    /** The fingerprint login state of this device (0: never set up). */
    public static int getFingerStatus() {
        return SpHelper.getInt("KEY_FINGER_STATUS", 0, SP);
    }

    public static void setFingerStatus(int status) {
        SpHelper.putInt("KEY_FINGER_STATUS", status, SP);
    }

    public static String getFingerErrorCode() {
        return SpHelper.getStringFromSp("KEY_FINGER_ERROR_CODE", "", SP);
    }

    public static boolean isVipGuideEnabled() {
        return SpHelper.getBoolean("KEY_VIP_GUIDE_ENABLED", true, SP);
    }

    public static void setVipGuideEnabled(boolean enabled) {
        SpHelper.putBoolean("KEY_VIP_GUIDE_ENABLED", enabled, SP);
    }

    /** Whether the avatar picker shows as a bottom menu rather than a dialog. */
    public static boolean useBottomMenuDialog() {
        return SpHelper.getBoolean("KEY_AVATAR_BOTTOM_MENU", false, SP);
    }

    /** The device token the passport server gave this device. */
    public static String getDeviceToken() {
        return SpHelper.getStringFromSp("KEY_DEVICE_TOKEN", "", SP);
    }

    /**
     * The name (phone) of the account last logged in on this device: the user's, else the one that logged
     * out last (what AppContext keeps of it); nothing wrote a name of its own here.
     */
    public static String getUserName() {
        return com.iqiyi.psdk.base.PassportAccountInfo.getUserPhone();
    }
}
