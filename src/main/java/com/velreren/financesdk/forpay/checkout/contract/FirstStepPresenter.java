/*
 * Presenter contract for the first password-setting step. It takes the entered password or reports
 * an input error.
 */
package com.velreren.financesdk.forpay.checkout.contract;

import com.velreren.financesdk.forpay.base.TitleBarAction;

public interface FirstStepPresenter extends TitleBarAction {

    void showInputError(String message);

    void submitPassword(String password);
}
