/*
 * The password goes out in one request, and the result is reported straight to PayPwdFragment,
 * which also supplies the error strings. Loading shows before the call, and every answer ends it
 * with hideDialog.
 */
package com.velreren.financesdk.forpay.checkout.presenter;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.api.PayApi;
import com.velreren.financesdk.forpay.checkout.ui.PayPwdFragment;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.smallchange.model.CommonResponseModel;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Sets the confirmed balance pay password (upgrade/setUserPwd; SUC00000 when set).
 */
public class PaymentPwdPresenter {

    private final PayPwdFragment view;

    public PaymentPwdPresenter(PayPwdFragment view) {
        this.view = view;
    }

    public void setPassword(String password) {
        view.showLoading();
        PayApi.setUserPassword(password).enqueue(new ResponseCallback<CommonResponseModel>() {
            @Override
            public void onSuccess(CommonResponseModel data) {
                view.hideDialog();
                // A null answer keeps the entry. A refusal or a network failure clears it before
                // the error shows.
                if (data == null) {
                    view.showError(view.getString(R.string.p_getdata_error));
                } else if ("SUC00000".equals(data.code)) {
                    view.onPasswordSet();
                } else {
                    view.clearPasswordInput();
                    view.showError(data.msg);
                }
            }

            @Override
            public void onError(Exception e) {
                PayLog.error(e);
                view.hideDialog();
                view.clearPasswordInput();
                view.showError(view.getString(R.string.p_network_error));
            }
        });
    }
}
