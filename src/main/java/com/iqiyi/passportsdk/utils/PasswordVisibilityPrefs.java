package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.storage.SpHelper;

/**
 * The password boxes' "show password" switch (kept across starts) and the way the user logged in
 * last (the login type kept with the account), which the login pages open with.
 */
public class PasswordVisibilityPrefs {

    private static final String KEY_SHOW_PASSWORD = "PSDK_SHOW_PASSWORD";
    private static final String SP_FILE = "com.iqiyi.passportsdk.SharedPreferences";

    public static boolean isShowPassword() {
        return SpHelper.getBoolean(KEY_SHOW_PASSWORD, false, SP_FILE);
    }

    public static boolean isPasswordVisible() {
        return isShowPassword();
    }

    public static boolean isVisible() {
        return isShowPassword();
    }

    public static void setShowPassword(boolean show) {
        SpHelper.putBoolean(KEY_SHOW_PASSWORD, show, SP_FILE);
    }

    public static void savePasswordVisible(boolean show) {
        setShowPassword(show);
    }

    /** The type of the last login (the code of the way it was made). */
    public static int getLastLoginType() {
        return PassportAccountInfo.getLoginMode();
    }

    public static int getDeviceType() {
        return getLastLoginType();
    }

    /** Whether the last login was made through a third-party account (the SNS login types). */
    public static boolean isLastLoginBySns() {
        switch (getLastLoginType()) {
            case 1: case 2: case 4: case 5: case 22: case 28: case 29: case 30: case 32: case 38:
                return true;
            default:
                return false;
        }
    }
}
