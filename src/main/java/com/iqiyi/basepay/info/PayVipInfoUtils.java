/*
 * Static pass-through over the vip info provider from AppGlobals: each method delegates when a
 * provider is set and returns an empty string otherwise. Only getBossPlatform logs a missing
 * provider; the two methods that take a Context pass it through and fail silently.
 */
package com.iqiyi.basepay.info;

import android.content.Context;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.log.LogUtils2;

public class PayVipInfoUtils {


    public static String getBossPlatform() {
        if (AppGlobals.getInstance().getVipInfoProvider() != null) {
            return AppGlobals.getInstance().getVipInfoProvider().getBossPlatform();
        } else {
            LogUtils2.logInfo("PayVipInfoUtils", "getBossPlatform failed");
        }
        return "";
    }

    public static String getVipInfo(Context context) {
        if (AppGlobals.getInstance().getVipInfoProvider() != null) {
            return AppGlobals.getInstance().getVipInfoProvider().getVipInfo(context);
        }
        return "";
    }

    public static String getVipUid(Context context) {
        if (AppGlobals.getInstance().getVipInfoProvider() != null) {
            return AppGlobals.getInstance().getVipInfoProvider().getVipUid(context);
        }
        return "";
    }
}
