/*
 * The presenter reads the card being bound from here and gets its outcomes back: the sent code's
 * model, the verify result's model or a bare failure, an error text, and the end of loading.
 */
package com.velreren.financesdk.forpay.bankpay.contract;

import com.velreren.financesdk.forpay.bankcard.models.FBindBankCardBean;
import com.velreren.financesdk.forpay.bankcard.models.WSmsCodeModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsCodeModel;

/**
 * The bind-card SMS page as its presenter sees it.
 */
public interface SmsCodeView {
    FBindBankCardBean getBindCardBean();

    void onSmsCodeSuccess(WSmsCodeModel data);

    void onVerifySuccess(WVerifySmsCodeModel data);

    void onVerifyFailed();

    void showError(String msg);

    void hideLoading();
}
