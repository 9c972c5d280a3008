/*
 * Loads cashier data over the network and hands the outcome to a CashierInfoView; it also turns an
 * input and content pair into a QR code URL through CashierApi. The constructor registers the
 * presenter with the view, and the view then calls startPayment, which enqueues an asynchronous
 * request and reports the elapsed time along with either the parsed CashierInfo or an error label.
 */
package com.iqiyi.commoncashier.presenter;

import android.app.Activity;

import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.commoncashier.contract.CashierInfoView;
import com.iqiyi.commoncashier.contract.PaymentBridge;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.commoncashier.model.CashierModel;
import com.iqiyi.commoncashier.request.CashierApi;
import com.iqiyi.payment.model.PayRequest;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/***
 * 收银台数据加载
 */

public class CashierPresenter implements PaymentBridge {

    /**
     * Checked for null in both callbacks before any result is delivered, because those callbacks
     * run only after the request completes.
     */
    private CashierInfoView view;

    public CashierPresenter(CashierInfoView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void startPayment(Activity activity, PayRequest payRequest) {
        HttpRequest<CashierModel> httpRequest = CashierApi.getCashierInfo(activity, payRequest);
        // Captured before enqueueing so that both callbacks measure the full round trip with
        // TimeUtils.getElapsedTime.
        final long startTime = System.nanoTime();
        httpRequest.enqueue(new ResponseCallback<CashierModel>() {
            @Override
            public void onSuccess(CashierModel response) {
                String time = TimeUtils.getElapsedTime(startTime);
                if (view != null) {
                    // A response whose cashierInfoObject is not a CashierInfo, including a null
                    // one, is reported the same way as a missing response: with the label
                    // ShowDataNull and no exception.
                    if (null != response && response.cashierInfoObject instanceof CashierInfo) {
                        view.onCashierInfoResult((CashierInfo) response.cashierInfoObject, time, "", null);
                    } else {
                        view.onCashierInfoResult(null, time, "ShowDataNull", null);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                String time = TimeUtils.getElapsedTime(startTime);
                if (view != null) {
                    // The view receives a formatted error string and the exception itself, so it
                    // can tell a request failure apart from a response with no usable data.
                    view.onCashierInfoResult(null, time, ParseUtils.formatError(e), e);
                }
            }
        });
    }

    @Override
    public String resolveString(String input, String content) {
        return CashierApi.getQrCodeUrl(input, content);
    }
}
