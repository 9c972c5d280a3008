/*
 * Reads the user and device values from the SDK manager on every call and falls back to fixed
 * empty models when none is set, so getters never hit a null model. The dark mode flag also picks
 * the dialog style. openWebPage hands the URL carried as the options' token to whatever app can
 * view it.
 */
package com.velreren.financesdk.forpay.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velreren.financesdk.forpay.base.init.SdkManager;
import com.velreren.financesdk.forpay.base.init.model.DeviceInfo;
import com.velreren.financesdk.forpay.base.init.model.UserInfo2;
import com.velreren.financesdk.forpay.base.init.options.Options;

/**
 * The user and device values the finance SDK was started with (ExternalManager.init). Before
 * that, every value is empty.
 */
public class DeviceUtils {

    /**
     * Shared fallbacks built once: an absent device gives DeviceInfo's defaults, an absent user
     * gives "" for user id, cookie and phone.
     */
    private static final DeviceInfo NO_DEVICE = new DeviceInfo();
    private static final UserInfo2 NO_USER = new UserInfo2("", "", "");

    /**
     * Looked up per call rather than cached, so a device set or replaced later is picked up at
     * once.
     */
    private static DeviceInfo device() {
        DeviceInfo device = SdkManager.getInstance().getDevice();
        return device != null ? device : NO_DEVICE;
    }

    private static UserInfo2 user() {
        UserInfo2 user = SdkManager.getInstance().getUser();
        return user != null ? user : NO_USER;
    }

    public static String getUserId() {
        return user().getUserId();
    }

    public static String getAuthCookie() {
        return user().getAuthCookie();
    }

    public static String getBindPhone() {
        return user().getBindPhone();
    }

    public static String getQiyiId() {
        return device().qiyiId;
    }

    public static String getDeviceId() {
        return device().deviceId;
    }

    public static String getDfp() {
        return device().dfp;
    }

    public static String getPtid() {
        return device().ptid;
    }

    public static String getAgentType() {
        return device().agentType;
    }

    public static String getClientCode() {
        return device().clientCode;
    }

    public static String getClientVersion() {
        return device().clientVersion;
    }

    public static String getPlatform() {
        return device().platform;
    }

    public static int getPlatformType() {
        return device().platformType;
    }

    public static boolean isDebug() {
        return device().debug;
    }

    /**
     * The answer comes only from the device model the SDK was given, not from the context's theme
     * or system settings.
     */
    public static boolean isDarkMode(Context context) {
        return device().darkMode;
    }

    public static boolean isDarkTheme(Context context) {
        return isDarkMode(context);
    }

    /**
     * Dialogs keep their light (white) style unless the SDK runs dark.
     */
    public static boolean shouldUseWhiteStyle(Context context) {
        return !isDarkMode(context);
    }

    /**
     * Opens the page whose URL the options carry (as their token) in a browser.
     */
    public static void openWebPage(Context context, Options options) {
        // A null options, a null token or an empty token all end the call at the check below
        // without opening anything.
        String url = options == null ? null : options.getToken();
        if (context == null || url == null || url.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an Activity; starting an activity from a plain
        // context without a new task fails on Android.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
