/*
 * Loads Qidou info for a QidouView from posted data and builds recharge QR URLs through
 * CashierApi. The constructor registers the presenter with the view. showToast sends the request
 * and passes the response, the elapsed time, an error label and the exception to onQidouResult.
 */
package com.iqiyi.commoncashier.presenter;

import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.commoncashier.contract.QidouView;
import com.iqiyi.commoncashier.contract.ResultHandler;
import com.iqiyi.commoncashier.model.QidouInfo;
import com.iqiyi.commoncashier.request.CashierApi;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/***
 * 奇豆数据加载
 */
public class QidouPresenter implements ResultHandler {

    private QidouView view;

    public QidouPresenter(QidouView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void showToast(String postData) {
        HttpRequest<QidouInfo> httpRequest = CashierApi.getQidouInfo(postData);
        final long startTime = System.nanoTime();
        httpRequest.enqueue(new ResponseCallback<QidouInfo>() {
            @Override
            public void onSuccess(QidouInfo response) {
                String time = TimeUtils.getElapsedTime(startTime);
                if (view != null) {
                    // The response is passed on without inspection, so the view may receive null
                    // here as well; the error label is empty and no exception is given.
                    view.onQidouResult(response, time, "", null);
                }
            }

            @Override
            public void onError(Exception e) {
                String time = TimeUtils.getElapsedTime(startTime);
                if (view != null) {
                    view.onQidouResult(null, time, ParseUtils.formatError(e), e);
                }
            }
        });
    }

    @Override
    public String resolveString(String input, String content) {
        // Delegates directly to CashierApi.getRechargeQrUrl with both arguments unchanged.
        return CashierApi.getRechargeQrUrl(input, content);
    }
}
