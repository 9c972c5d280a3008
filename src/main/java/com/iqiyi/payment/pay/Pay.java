/*
 * Contract for one payment run: start it with a request and callback, feed outside data through
 * dispatch, and release resources with clear.
 */
package com.iqiyi.payment.pay;

import com.iqiyi.basepay.pingback.QosDataModel;

public interface Pay<Arg, Result> {
    void clear();

    void dispatch(Object data);

    boolean isRunning();

    void start(Arg arg, QosDataModel qosDataModel, boolean pingbackEnabled, PayCallback<Arg, Result> payCallback);

    public interface PayCallback<Arg, Result> {
        void onFailure(Arg arg, PayError payError);

        void onSuccess(Arg arg, Result result, String orderCode, String sourceTag, QosDataModel qosDataModel);
    }
}
