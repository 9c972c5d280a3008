/*
 * Drives a three-step phone payment flow for a QiDouTelPayView: handleUri loads the cashier info,
 * showTelCashier requests a message for the given phone number, and showTelMessage confirms with
 * the SMS code. Each step shows a loading dialog before enqueueing and dismisses it in its
 * callbacks. Results reach the view through showTelCashierPage, showMessage and showConfirm. Only
 * handleUri reports load time and failure labels through PingbackSender and QidouCashierPingback;
 * the later steps show failures as toasts, as a PayResultDialog, or not at all.
 */
package com.iqiyi.commoncashier.presenter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.basepay.pingback.ErrorCode2;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.contract.QiDouTelPayCallback;
import com.iqiyi.commoncashier.contract.QiDouTelPayView;
import com.iqiyi.commoncashier.model.QiDouTelPayCashierInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayConfirmInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayGetMsgInfo;
import com.iqiyi.commoncashier.pingback.QidouCashierPingback;
import com.iqiyi.commoncashier.request.TelPayApi;
import com.iqiyi.commoncashier.view.PayResultDialog;
import com.iqiyi.payment.activity.H5PayActivity;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

/***
 * 奇豆TelPay相关业务
 */
public class QiDouTelPayPresenter implements QiDouTelPayCallback {
    private Activity activity;
    private QiDouTelPayView view;

    public QiDouTelPayPresenter(Activity activity, QiDouTelPayView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void handleUri(Uri uri) {

        // With no network, the view first gets an empty time and the no-network error code, then a
        // toast is shown, and no request is made.
        if (!CommonUtils.isNetworkConnected(activity)) {
            view.showTelResult("", ErrorCategory.clientError, ErrorCode2.noneNet);
            ToastUtils2.showToast(activity, activity.getString(R.string.p_loading_data_not_network));
            return;
        }

        // uri must not be null here; its partner parameter is kept so that the pingback calls in
        // both callbacks can use it.
        final String partner = uri.getQueryParameter("partner");
        HttpRequest<QiDouTelPayCashierInfo> httpRequest = TelPayApi.getCashierInfo();
        view.showLoading();
        final String rpage = uri.getQueryParameter("rpage");
        final long startTime = System.nanoTime();
        httpRequest.enqueue(new ResponseCallback<QiDouTelPayCashierInfo>() {
            @Override
            public void onSuccess(QiDouTelPayCashierInfo response) {
                String time = TimeUtils.getElapsedTime(startTime);
                // Only a response whose code matches takes this branch; it closes the dialogs
                // before showing the page and returns, so the failure reporting below is skipped.
                if (response != null && response.code.equals("")) {
                    view.dismissDialogs();
                    view.showTelCashierPage(response, time);
                    PingbackSender.recordFail("", partner, "", time);
                    return;
                }
                // A null response is reported as emptyData; any other response passes its own code
                // on as the error code.
                view.showTelResult(time, ErrorCategory.reqError, response == null ? ErrorCode2.emptyData : response.code);
                QidouCashierPingback.sendQidouTelephoneLoadFail("");
                PingbackSender.recordFail("", partner, "ShowDataNull", time);
            }

            @Override
            public void onError(Exception e) {
                String time = TimeUtils.getElapsedTime(startTime);
                // The error code is derived from the exception and filed under the network error
                // category rather than the request error category.
                view.showTelResult(time, ErrorCategory.netError, ErrorCode2.fromException(e));
                ToastUtils2.showToast(activity, activity.getString(R.string.p_getdata_error));
                QidouCashierPingback.sendQidouTelephoneLoadFail("");
                PingbackSender.recordFail("", partner, ParseUtils.formatError(e), time);
            }
        });
    }

    @Override
    public void showTelCashier(QiDouTelPayCashierInfo model, String phoneNumber, String fastTel) {

        if (!CommonUtils.isNetworkConnected(activity)) {
            ToastUtils2.showToast(activity, activity.getString(R.string.p_loading_data_not_network));
            return;
        }

        // The first pay type is the one used, so the list must be non-empty; a null model, a null
        // list or an empty list only shows a toast.
        if (model == null || model.qdPayTypes == null || model.qdPayTypes.isEmpty()) {
            ToastUtils2.showToast(activity, "params error");
            return;
        }

        // Only the first entry's payType is sent, and the same value is handed to H5PayActivity if
        // a redirect URL comes back.
        String payType = model.qdPayTypes.get(0).payType;
        HttpRequest<QiDouTelPayGetMsgInfo> httpRequest = TelPayApi.getMsgInfo(phoneNumber, payType, model.ot,
                fastTel, model.platform);
        view.showLoading();

        final String finalPayType = payType;
        httpRequest.enqueue(new ResponseCallback<QiDouTelPayGetMsgInfo>() {
            @Override
            public void onSuccess(QiDouTelPayGetMsgInfo response) {
                view.dismissDialogs();
                if (response != null) {
                    if (response.code.equals("")) {

                        // A matching response without a redirect URL shows the message inside the
                        // view; one with a URL opens H5PayActivity instead and leaves the view as
                        // it is.
                        if (TextUtils.isEmpty(response.redirectUrl)) {
                            view.showMessage(response);
                        } else {
                            activity.startActivity(H5PayActivity.createIntent(activity, finalPayType, response.redirectUrl));
                        }

                    } else {
                        // Any other code shows the server's message as a toast.
                        ToastUtils2.showToast(activity, response.message);
                    }
                } else {
                    ToastUtils2.showToast(activity, "get  data  error");
                }
            }

            @Override
            public void onError(Exception e) {
                view.dismissDialogs();
                ToastUtils2.showToast(activity, "get  data  error");
            }
        });
    }

    @Override
    public void showTelMessage(String phoneNumber, String smsCode, String params, String ot) {
        // Unlike the other two steps, this one makes no network check before sending the
        // confirmation.
        HttpRequest<QiDouTelPayConfirmInfo> httpRequest = TelPayApi.getConfirmInfo(phoneNumber, smsCode, params, ot);
        view.showLoading();

        httpRequest.enqueue(new ResponseCallback<QiDouTelPayConfirmInfo>() {
            @Override
            public void onSuccess(QiDouTelPayConfirmInfo response) {
                view.dismissDialogs();
                if (response != null) {

                    // A response with neither a code nor a msg is ignored once the dialog has
                    // closed.
                    if (TextUtils.isEmpty(response.code) && TextUtils.isEmpty(response.msg)) {
                        return;
                    }

                    // There are three outcomes: the matching code shows the confirm view, the code
                    // RESULT_RISK00001 opens a PayResultDialog with a fixed error string, and any
                    // other code toasts msg if it is present.
                    if (response.code.equals("")) {
                        view.showConfirm(response);
                    } else if (response.code.equals("RESULT_RISK00001")) {
                        PayResultDialog payResultDialog = new PayResultDialog(activity);
                        payResultDialog.show(activity.getString(R.string.qidou_tele_pay_error));
                    } else {
                        if (!TextUtils.isEmpty(response.msg)) {
                            ToastUtils2.showToast(activity, response.msg);
                        }
                    }

                }
            }

            @Override
            public void onError(Exception e) {
                // A failed request only closes the loading dialog; the user is shown no message.
                view.dismissDialogs();
            }
        });
    }
}
