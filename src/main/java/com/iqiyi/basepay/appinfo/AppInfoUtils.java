/*
 * Static pass-throughs to PayBaseInfoUtils. App id and user id both return the cupid id, app
 * version returns the platform, device id returns the phone, and debug mode and login both return
 * the login state.
 */
package com.iqiyi.basepay.appinfo;

import com.iqiyi.basepay.info.PayBaseInfoUtils;

public class AppInfoUtils {

    public static String getAppId() {
        return PayBaseInfoUtils.getCupidId();
    }

    public static String getAppVersion() {
        return PayBaseInfoUtils.getPlatform();
    }

    public static boolean isDebugMode() {
        return PayBaseInfoUtils.isLogin();
    }

    public static String getDeviceId() {
        return PayBaseInfoUtils.getPhone();
    }

    public static String getUserId() {
        return PayBaseInfoUtils.getCupidId();
    }

    public static String getUserName() {
        return PayBaseInfoUtils.getUserName();
    }

    public static boolean isLogin() {
        return PayBaseInfoUtils.isLogin();
    }
}
