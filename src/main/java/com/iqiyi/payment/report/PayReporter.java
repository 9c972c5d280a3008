package com.iqiyi.payment.report;

import com.iqiyi.basepay.info.PayBaseInfoUtils;

/**
 * Sends a channel's failed pay to the host's statistics.
 */
public class PayReporter {

    public static void report(PayReport report) {
        if (report != null) {
            PayBaseInfoUtils.sendStatistics(report.params);
        }
    }
}
