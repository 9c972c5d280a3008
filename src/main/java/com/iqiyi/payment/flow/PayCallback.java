/*
 * Callback with three outcomes: onSuccess with result data, onResult with a PayError, or
 * onNeedAction offering a PayLifecycle to continue.
 */
package com.iqiyi.payment.flow;

import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;

public abstract class PayCallback {

    public abstract void onSuccess(Object data);

    public abstract void onResult(PayError result);

    public abstract void onNeedAction(String action, String message, PayLifecycle retryCallback);
}
