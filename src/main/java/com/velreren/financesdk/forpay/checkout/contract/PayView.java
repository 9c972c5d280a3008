/*
 * View contract for the pay page. It covers the password prompt, the SMS dialog, bank-card failure
 * and error dialogs, toasts, the pay start and success callbacks, and storing the pay ticket for
 * later submission.
 */
package com.velreren.financesdk.forpay.checkout.contract;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.view.LoadingView;

public interface PayView extends LoadingView<PayPresenter> {
    void showNeedPwd(String showStr);

    void hideSmsDialog();

    void showPaySms(String hasMask, String paySmsRetCode);

    void resetSmsDialog();

    public void showBankCardError(WBankCardPayModel  payResultModel);

    public void showDialogMessage(String errorMessage);

    public void dismissPayDialog();

    public void showErrorMessage(String errorMessage);

    public void showToast(String msg);

    void onPayStart();

    public void onPaySuccess();

    public void showToastRes(int resId);


    public void setPayTicket(String ticket);

}
