/*
 * Reads string settings from the dispatcher's controller and turns them into feature flags and
 * limits for the download stack. Every public method goes through getSwitchValue, which falls back
 * to an empty string when no controller is registered or the controller returns null, so callers
 * never see null. The flag methods treat only the exact value "1" as on.
 */
package com.iqiyi.video.download.filedownload.stats;

import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.okhttp.PlainConnector;
import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;
import com.velreren.baselib.utils.StringUtils;

import org.velreren.android.corejar.debug.DebugLog;

public class DownloadOnlineSwitch {

    private static final String tag = PlainConnector.class.getSimpleName() + "_OnlineSwitch";

    /**
     * The async flag is handed straight to the controller. Both null cases end as a non-null
     * string, so the parse and equals calls in the callers need no null check of their own.
     */
    private static String getSwitchValue(boolean async, String key) {
        String value = DownloadDispatcher.getController() != null ?
                DownloadDispatcher.getController().getStringSetting(async, key) : "";
        value = value != null ? value : "";
        DebugLog.d(tag, "", async, " key:", key, " value:", value);
        return value;
    }

    public static int getNetworkLibLimit() {
        return StringUtils.parseInt(getSwitchValue(true, "download_networklib"));
    }

    public static boolean isTrafficConditionQualified() {
        String value = getSwitchValue(true, "method_traffic_condition");
        DebugLog.log(tag, (Object) ("traffic condition qualified:" + value));
        return "1".equals(value);
    }

    /**
     * Biz ids of zero or below are rejected before the setting is read. The value is either the
     * literal "all" or a comma-separated list of ids. For example, "1001,1005" gives true for biz
     * 1005 and false for 1002.
     */
    public static boolean isMultiLinkBiz(int biz) {
        if (biz <= 0) return false;
        String multiLinkLimit = getSwitchValue(true, "multilink_biz");
        if (TextUtils.isEmpty(multiLinkLimit)) {
            return false;
        }


        if ("all".equals(multiLinkLimit)) return true;
        String[] split = multiLinkLimit.split(",");

        boolean need = false;
        for (String item : split) {
            // Items are parsed as split, without trimming, so each piece goes to parseInt exactly
            // as it appears in the setting.
            int limit = StringUtils.parseInt(item);
            if (limit == biz) {
                need = true;
                break;
            }
        }

        return need;
    }

    public static boolean isHttpsDownloadEnabled() {
        return "1".equals(getSwitchValue(true, "https_download"));
    }


}
