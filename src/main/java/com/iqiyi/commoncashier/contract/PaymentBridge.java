/*
 * Starts a payment from an activity with a PayRequest, and looks up a string by id with a default.
 */
package com.iqiyi.commoncashier.contract;

import android.app.Activity;

import com.iqiyi.payment.model.PayRequest;

public interface PaymentBridge {

    void startPayment(Activity activity, PayRequest request);

    String resolveString(String id, String defaultValue);

}
