/*
 * Loads the Qidou recharge page for a RechargeView. loadRecharge rejects a null Uri, shows a
 * loading dialog and enqueues CashierApi.getCashierInfo with the view's host activity. On reply it
 * either hands a RechargeInfo to showRecharge or reports an error through showResult. It records
 * the outcome with PingbackSender and, on failure, also calls
 * QidouCashierPingback.sendQidouLoadFail. Only the payload type decides between the recharge page
 * and the error.
 */
package com.iqiyi.commoncashier.presenter;

import android.net.Uri;

import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.commoncashier.contract.EmptyCallback;
import com.iqiyi.commoncashier.contract.RechargeView;
import com.iqiyi.commoncashier.model.CashierModel;
import com.iqiyi.commoncashier.model.RechargeInfo;
import com.iqiyi.commoncashier.pingback.QidouCashierPingback;
import com.iqiyi.commoncashier.request.CashierApi;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/***
 * 奇豆充值
 */
public class RechargePresenter implements EmptyCallback {

    private RechargeView view;

    public RechargePresenter(RechargeView view) {
        this.view = view;
        view.setPresenter(this);

    }

    public void loadRecharge(Uri uri) {
        // A null Uri ends the call at once with three empty strings for time, category and code;
        // no loading dialog has been shown, so none needs dismissing.
        if (uri == null) {
            view.showResult("", "", "");
            return;
        }
        view.showLoading();
        HttpRequest<CashierModel> httpRequest = CashierApi.getCashierInfo(view.getHostActivity(), uri);
        final String partner = uri.getQueryParameter("partner");
        final String cashierType = uri.getQueryParameter("cashierType");
        final long startTime = System.nanoTime();
        httpRequest.enqueue(new ResponseCallback<CashierModel>() {
            @Override
            public void onSuccess(CashierModel response) {
                String time = TimeUtils.getElapsedTime(startTime);
                view.dismissDialogs();
                // A null response and a payload of any other type both fall to the dataWrong
                // branch, since instanceof is false for null.
                Object s = response != null ? response.cashierInfoObject : null;
                if (s instanceof RechargeInfo) {
                    RechargeInfo rechargeInfo = (RechargeInfo) s;
                    // Unlike QueryCashierPresenter, no code field is checked here, so any
                    // RechargeInfo is shown.
                    view.showRecharge(false, rechargeInfo, time);
                    PingbackSender.recordFail(cashierType, partner, "", time);
                } else {
                    view.showResult(time, ErrorCategory.reqError, ErrorCode2.dataWrong);
                    QidouCashierPingback.sendQidouLoadFail(partner);
                    PingbackSender.recordFail(cashierType, partner, "ShowDataNull", time);
                }
            }

            @Override
            public void onError(Exception e) {
                String time = TimeUtils.getElapsedTime(startTime);
                view.dismissDialogs();
                // A network failure gets the netError category and a code derived from the
                // exception, while the pingback records the formatted error string.
                view.showResult(time, ErrorCategory.netError, ErrorCode2.fromException(e));
                QidouCashierPingback.sendQidouLoadFail(partner);
                PingbackSender.recordFail(cashierType, partner, ParseUtils.formatError(e), time);
            }
        });
    }

}
