package com.velreren.financesdk.forpay.statistics;

import android.text.TextUtils;

import com.velreren.financesdk.forpay.pingback.AltPingback;

import java.util.HashMap;
import java.util.Map;

/**
 * The finance SDK's second tracker: each call sends one event (t, rpage, block, rseat and any extra
 * params) through its own AltPingback. t is 20 for a click, 21 for a block shown, 22 for a page
 * shown and 30 for the time spent on a page (rtime, in ms).
 */
public class StatisticsTracker {

    public static Map<String, String> buildParams() {
        return new HashMap<>();
    }

    public static Map<String, String> createParams() {
        return buildParams();
    }

    public static Map<String, String> newParams() {
        return buildParams();
    }

    /**
     * Empty fields are left out; params are added after the standard fields.
     */
    public static void track(String t, String rpage, String block, String rseat, Map<String, String> params) {
        AltPingback pingback = AltPingback.create();
        put(pingback, "t", t);
        put(pingback, "rpage", rpage);
        put(pingback, "block", block);
        put(pingback, "rseat", rseat);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                put(pingback, entry.getKey(), entry.getValue());
            }
        }
        pingback.flush();
    }

    public static void trackEvent(String t, String rpage, String block, String rseat, Map<String, String> params) {
        track(t, rpage, block, rseat, params);
    }

    public static void sendEvent(String t, String rpage, String block, String rseat, Map<String, String> params) {
        track(t, rpage, block, rseat, params);
    }

    /**
     * A page and block with no seat: the block was shown.
     */
    public static void trackEvent(String rpage, String block) {
        track("21", rpage, block, "", null);
    }

    /**
     * A page, block and seat: the seat was clicked.
     */
    public static void trackEvent(String rpage, String block, String rseat) {
        track("20", rpage, block, rseat, null);
    }

    public static void track(String rpage, String block, String rseat) {
        track("20", rpage, block, rseat, null);
    }

    public static void trackClick(String rpage, String block, String rseat) {
        track("20", rpage, block, rseat, null);
    }

    public static void sendClick(String rpage, String block, String rseat) {
        track("20", rpage, block, rseat, null);
    }

    public static void trackBlock(String rpage, String block) {
        track("21", rpage, block, "", null);
    }

    public static void trackBlockShow(String rpage, String block) {
        track("21", rpage, block, "", null);
    }

    public static void trackPage(String rpage) {
        track("22", rpage, "", "", null);
    }

    public static void trackPageStart(String rpage) {
        trackPage(rpage);
    }

    public static void trackStay(String rpage, long rtime) {
        Map<String, String> params = buildParams();
        params.put("rtime", String.valueOf(rtime));
        track("30", rpage, "", "", params);
    }

    public static void trackStayTime(String rpage, long rtime) {
        trackStay(rpage, rtime);
    }

    public static void sendStayTime(String rpage, long rtime) {
        trackStay(rpage, rtime);
    }

    public static void trackPageEnd(String rpage, long rtime) {
        trackStay(rpage, rtime);
    }

    private static void put(AltPingback pingback, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            pingback.addParam(key, value);
        }
    }
}
