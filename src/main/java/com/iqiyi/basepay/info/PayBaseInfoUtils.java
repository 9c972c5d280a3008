/*
 * Static pass-through that sends app, device, user and navigation queries to the base info
 * provider held by the AppGlobals singleton. The provider is looked up again on every call, so one
 * registered later is picked up. With no provider, string getters return an empty string and
 * boolean getters return false; a few methods also write a log line. Nothing is cached here, and
 * whatever a present provider returns is passed back unchanged.
 */
package com.iqiyi.basepay.info;

import android.app.Activity;
import android.content.Context;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.log.LogUtils2;

import java.util.HashMap;

public class PayBaseInfoUtils {

    /**
     * Without a provider no page opens and only a log line is written, so the caller gets no sign
     * that it failed.
     */
    public static void toWebview(Context context, PayConfig config) {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            AppGlobals.getInstance().getBaseInfoProvider().toWebview(context, config);
        } else {
            LogUtils2.logInfo("PayBaseInfoUtils", "toWebview failed");
        }
    }

    /**
     * The getters below all work the same way: check for a provider, delegate if one is set,
     * otherwise fall back to an empty string.
     */
    public static String getAppVersion() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getAppVersion();
        }
        return "";
    }

    public static String getOsVersion() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getOsVersion();
        }
        return "";
    }

    public static String getQiyiId() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getQiyiId();
        }
        return "";
    }

    public static String getDeviceModel() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getDeviceModel();
        }
        return "";
    }

    public static String getUserId() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getUserId();
        }
        return "";
    }

    public static String getUserName() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getUserName();
        }
        return "";
    }

    public static String getUserToken() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getUserToken();
        }
        return "";
    }

    public static String getDeviceId() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getDeviceId();
        }
        return "";
    }

    public static String getAgentType() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getAgentType();
        }
        return "";
    }

    public static String getCupidId() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getCupidId();
        }
        return "";
    }

    public static String getPlatform() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getPlatform();
        }
        return "";
    }

    /**
     * Reports the user as logged out whenever no provider is registered.
     */
    public static boolean isLogin() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().isLogin();
        }
        return false;
    }

    public static String getPhone() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getPhone();
        }
        return "";
    }

    public static String getLocale() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getLocale();
        }
        return "";
    }

    public static String getRegion() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getRegion();
        }
        return "";
    }

    public static boolean isDarkMode() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().isDarkMode();
        }
        return false;
    }

    /**
     * Delegates to the provider's isDebug, which has a different name from this method.
     */
    public static boolean isDebugMode() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().isDebug();
        }
        return false;
    }

    /**
     * Unlike the plain getters, this writes a log line before returning false when the provider is
     * missing.
     */
    public static boolean isGoogleChannel() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().isGoogleChannel();
        } else {
            LogUtils2.logInfo("PayBaseInfoUtils", "isGoogleChannel failed");
        }
        return false;
    }

    public static String getAppId() {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().getAppId();
        }
        return "";
    }

    /**
     * Without a provider nothing visible happens to the caller; only a log line is written.
     */
    public static void bindPhone(Activity activity) {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            AppGlobals.getInstance().getBaseInfoProvider().bindPhone(activity);
        } else {
            LogUtils2.logInfo("PayBaseInfoUtils", "bindPhone failed");
        }
    }

    /**
     * PayRegisteredTask.handleUrl falls back to this for any registered link it does not dispatch
     * itself; url is the raw JSON string and bizPlugin is the parsed biz_plugin value.
     */
    public static void toRegisterPage(Context context, String url, String bizPlugin) {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            AppGlobals.getInstance().getBaseInfoProvider().toRegisterPage(context, url, bizPlugin);
        } else {
            LogUtils2.logInfo("PayBaseInfoUtils", "toRegisterPage failed");
        }
    }

    /**
     * Public, mutable switch read only by isVipLoggedIn. Setting it to false makes that method
     * return false even when a provider exists; every other method ignores it.
     */
    public static boolean enabled = true;

    public static boolean isVipLoggedIn(Context context) {
        if (enabled && AppGlobals.getInstance().getBaseInfoProvider() != null) {
            return AppGlobals.getInstance().getBaseInfoProvider().isVipLoggedIn(context);
        } else {
            return false;
        }
    }

    /**
     * With no provider the params are dropped without a log line; when a provider is set, the map
     * is handed over as is.
     */
    public static void sendStatistics(HashMap<String, Object> params) {
        if (AppGlobals.getInstance().getBaseInfoProvider() != null) {
            AppGlobals.getInstance().getBaseInfoProvider().sendStatistics(params);
        }
    }
}
