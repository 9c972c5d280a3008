package com.velreren.financesdk.forpay.bankpay.contract;

import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.base.TitleBarAction;

/**
 * Drives the risk SMS page: sends the code and pays again with it.
 */
public interface RiskSmsPresenter extends TitleBarAction {
    void requestSmsCode();

    void setRequestMode(BankPayRiskSmsRequestMode requestMode);

    void payWithSmsCode(String smsCode);
}
