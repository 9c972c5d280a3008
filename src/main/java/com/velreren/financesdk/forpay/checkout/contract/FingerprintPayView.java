/*
 * View contract that the fingerprint pay presenter drives. It covers SMS verification (ticket,
 * show, hide, reset), the failure, error and message dialogs, toasts, and the exits on success or
 * on fingerprint failure. FingerprintPayFragment implements it.
 */
package com.velreren.financesdk.forpay.checkout.contract;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.view.LoadingView;

public interface FingerprintPayView extends LoadingView<FingerprintPayPresenter> {

    void hideSmsDialog();

    void showSmsVerify(String smsTicket, String smsRetCode);

    void goBackToPay();

    void setSmsTicket(String ticket);

    void resetSmsDialog();

    void showPayFailure(WBankCardPayModel payResultModel); //返回支付失败

    void showErrorMessage(String errorMessage);

    void showDialogMessage(String dialogMessage);

    void onFingerprintFailed();

    void showToast(String msg);

    void onPaySuccess();

    void showToastRes(int resId);

    void exitToPayPage();

    void hideDialog();
}
