package com.velreren.financesdk.forpay.setpwd.contract;

import com.velreren.financesdk.forpay.base.TitleBarAction;

/**
 * Drives the verify-bank-card page of the security centre: loads the bound cards, sends and
 * checks the SMS code.
 */
public interface VerifyBankCardPresenter extends TitleBarAction {
    void loadData();

    boolean handleBack();
}
