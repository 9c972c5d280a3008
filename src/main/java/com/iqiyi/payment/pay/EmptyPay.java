package com.iqiyi.payment.pay;

import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.QosDataModel;

/**
 * PayController uses this when there is no factory or the factory returns no pay. It never runs,
 * ignores data, and fails start() at once.
 */
public class EmptyPay implements Pay {
    @Override
    public void dispatch(Object data) {
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public void start(Object request, QosDataModel qosDataModel, boolean pingbackEnabled, PayCallback payCallback) {
        LogUtils2.logDebug("EmptyPay", "this is a EmptyPay");
        if (payCallback != null) {
            // The PayError passed here is null, so onFailure must accept a null error.
            payCallback.onFailure(request, null);
        }
    }
}
