package com.iqiyi.basepay.core;

import com.iqiyi.basepay.pingback.QosKeys;

/**
 * Marks the start of a new payment at each cashier entry: the QoS tag of the last payment is
 * dropped, so the tags of this one start afresh.
 */
public class PaymentReporter {

    public static void report() {
        QosKeys.clearTag();
    }
}
