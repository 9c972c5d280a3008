/*
 * Presenter for a payment password view with two independent requests: a rule check on a candidate
 * password, and setting the password for an order and card. Both treat SUC00000 as success and
 * show the reply message on other codes. For a null body or a failed call, both fall back to view
 * strings. Neither method shows loading itself, but every outcome hides it.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.FValidatePwdResponseModel;
import com.velreren.financesdk.forpay.bankcard.models.WSetPwdModel;
import com.velreren.financesdk.forpay.bankpay.contract.PayPasswordPresenterContract;
import com.velreren.financesdk.forpay.bankpay.contract.PayPasswordView;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.net.adapter.ResponseCallback;

public class PwdPresenterImpl implements PayPasswordPresenterContract {

    PayPasswordView view;

    public PwdPresenterImpl(PayPasswordView view){
        this.view = view;
    }


    @Override
    public void verifyPassword(String password) {
        // Only a rejected password clears the input; a null body or a network error keeps what was
        // typed.
        BankCardApi.checkPasswordRule(password)
                .enqueue(new ResponseCallback<FValidatePwdResponseModel>() {
                    @Override
                    public void onSuccess(FValidatePwdResponseModel data) {
                        view.hideLoading();
                        if (data != null) {
                            if ("SUC00000".equals(data.code)) {
                                view.onNextStep();
                            } else {
                                view.clearPasswordInput();
                                view.showError(data.msg);
                            }
                        } else {
                            view.showError(view.getStringOrEmpty(R.string.p_getdata_error));
                        }

                    }

                    @Override
                    public void onError(Exception exception) {
                        view.hideLoading();
                        view.showError(view.getStringOrEmpty(R.string.p_network_error));
                    }
                });
    }

    @Override
    public void setPassword(String orderCode, String password, String cardId) {
        // Success goes to onSetSuccess; unlike verifyPassword, a rejected reply shows the message
        // but does not clear the input.
        BankCardApi.setPasswordByOrder(orderCode, password, cardId)
                .enqueue(new ResponseCallback<WSetPwdModel>() {
                    @Override
                    public void onSuccess(WSetPwdModel data) {
                        if (data != null) {
                            view.hideLoading();
                            if ("SUC00000".equals(data.code)) {
                                view.onSetSuccess();
                            } else {//error
                                view.showError(data.msg);
                            }
                        } else {
                            view.hideLoading();
                            view.showError(view.getStringOrEmpty(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        view.hideLoading();
                        view.showError(view.getStringOrEmpty(R.string.p_network_error));
                    }
                });
    }
}
