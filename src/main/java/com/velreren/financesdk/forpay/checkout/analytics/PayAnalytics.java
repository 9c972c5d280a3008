package com.velreren.financesdk.forpay.checkout.analytics;

import com.velreren.financesdk.forpay.statistics.StatisticsTracker;

/**
 * The small-change pay pages' events, sent through the SDK's tracker under the "pay_" pages.
 */
public class PayAnalytics {

    /**
     * A block of the page was shown.
     */
    public static void trackPageEvent(String block, String rseat) {
        StatisticsTracker.track("21", "pay_plus_pay", block, rseat, null);
    }

    public static void trackEvent(String block, String rseat, String mcnt) {
        java.util.Map<String, String> params = StatisticsTracker.buildParams();
        params.put("mcnt", mcnt);
        StatisticsTracker.track("20", "pay_plus_pay", block, rseat, params);
    }
}
