/*
 * This is what the set-password presenter reports through: loading, errors, the next step once a
 * password passes the rules, success once it is set, and clearing or cancelled input.
 */
package com.velreren.financesdk.forpay.bankpay.contract;

import com.velreren.financesdk.forpay.base.BaseView;

/**
 * The set-pay-password pages as their presenter sees them.
 */
public interface PayPasswordView extends BaseView<PayPasswordPresenterContract> {
    String getStringOrEmpty(int stringResId);

    void onNextStep();

    void onSetSuccess();

    void showError(String msg);

    void showLoading();

    void hideLoading();

    void onPasswordClear();

    void onInputCancelled();

    void clearPasswordInput();
}
