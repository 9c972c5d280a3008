/*
 * Static pass-through over the pingback info provider held by AppGlobals, which supplies reporting
 * fields to callers. Each getter looks up the provider on every call and delegates when one is
 * set. Otherwise it logs the getter's name followed by "failed" and returns an empty string. A
 * missing provider therefore shows up in the logs, while callers receive an empty string instead
 * of an exception.
 */
package com.iqiyi.basepay.info;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.log.LogUtils2;

public class PayPingbackInfoUtils {


    /**
     * Whatever the provider returns, null included, comes back unchanged; only the
     * missing-provider case is replaced with an empty string.
     */
    public static String getBIqid() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getBIqid();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getBIqid failed");
        }
        return "";
    }

    public static String getDe() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getDe();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getDe failed");
        }
        return "";
    }

    public static String getHu() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getHu();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getHu failed");
        }
        return "";
    }

    /**
     * The log tag and message follow the same pattern in every getter, so a missing provider can
     * be traced to the exact field that was requested.
     */
    public static String getIqid() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getIqid();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getIqid failed");
        }
        return "";
    }

    public static String getKey() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getKey();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getKey failed");
        }
        return "";
    }

    public static String getMode() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getMode();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getMode failed");
        }
        return "";
    }

    public static String getP1() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getP1();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getP1 failed");
        }
        return "";
    }

    /**
     * This value comes from the pingback provider, whereas PayBaseInfoUtils.getQiyiId reads the
     * base info provider, so the two values come from different providers.
     */
    public static String getQiyiIdV2() {
        if (AppGlobals.getInstance().getPingbackInfoProvider() != null) {
            return AppGlobals.getInstance().getPingbackInfoProvider().getQiyiIdV2();
        } else {
            LogUtils2.logInfo("PayPingbackInfoUtils", "getQiyiIdV2 failed");
        }
        return "";
    }
}
