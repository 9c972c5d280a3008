/*
 * Reloads the cashier page for a CashierPageView, using the Uri the presenter was built with, each
 * time onRefresh is called. It shows a loading dialog and enqueues CashierApi.getCashierInfo. In
 * either callback it dismisses the dialogs first, then shows the cashier or a pay error. It also
 * records the elapsed time, cashier type, partner and an outcome label with PingbackSender.
 */
package com.iqiyi.commoncashier.presenter;

import android.net.Uri;

import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.commoncashier.contract.CashierPageView;
import com.iqiyi.commoncashier.contract.RefreshCallback;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.commoncashier.model.CashierModel;
import com.iqiyi.commoncashier.request.CashierApi;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/***
 * 更新收银台
 */

public class QueryCashierPresenter implements RefreshCallback {
    /**
     * Must not be null, because onRefresh reads query parameters from it without a check.
     */
    private Uri uri;

    private CashierPageView view;

    public QueryCashierPresenter(CashierPageView view, Uri uri) {
        this.view = view;
        this.uri = uri;
        view.setPresenter(this);
    }

    @Override
    public void onRefresh() {
        HttpRequest<CashierModel> httpRequest = CashierApi.getCashierInfo(view.getHostActivity(), uri);
        view.showLoading();
        // Read before the request finishes so the callbacks can report them; each is null when its
        // parameter is absent.
        final String partner = uri.getQueryParameter("partner");
        final String cashierType = uri.getQueryParameter("cashierType");
        final String rpage = uri.getQueryParameter("rpage");
        final long startTime = System.nanoTime();
        httpRequest.enqueue(new ResponseCallback<CashierModel>() {
            @Override
            public void onSuccess(CashierModel response) {
                String time = TimeUtils.getElapsedTime(startTime);
                view.dismissDialogs();
                if (null != response) {
                    Object p = response.cashierInfoObject;
                    if (p instanceof CashierInfo) {
                        CashierInfo info = (CashierInfo) p;
                        // A CashierInfo whose code matches is shown with false as the first
                        // argument. Any other code is shown as a request error carrying the
                        // server's msg and code, and is recorded under that code.
                        if ("".equals(info.code)) {
                            view.showCashier(false, info, time);
                            PingbackSender.recordFail(cashierType, partner, "", time);
                        } else {
                            view.showPayError(info.msg, time, ErrorCategory.reqError, info.code);
                            PingbackSender.recordFail(cashierType, partner, info.code, time);
                        }
                        // Returning here leaves the empty-data branch below only for null
                        // responses and for payloads that are not CashierInfo.
                        return;
                    }
                }
                view.showPayError(null, time, ErrorCategory.reqError, ErrorCode2.emptyData);
                PingbackSender.recordFail(cashierType, partner, "ShowDataNull", time);
            }

            @Override
            public void onError(Exception e) {
                String time = TimeUtils.getElapsedTime(startTime);
                view.dismissDialogs();
                // No message is passed, only the network error category and a code derived from
                // the exception.
                view.showPayError(null, time, ErrorCategory.netError, ErrorCode2.fromException(e));
                PingbackSender.recordFail(cashierType, partner, ParseUtils.formatError(e), time);
            }
        });
    }
}
