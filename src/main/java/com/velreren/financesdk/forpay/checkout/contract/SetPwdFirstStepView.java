/*
 * View contract for the first password-setting step. SetPwdFirstStepFragment implements
 * onPasswordSubmitted by opening the second step.
 */
package com.velreren.financesdk.forpay.checkout.contract;

import com.velreren.financesdk.forpay.view.LoadingView;

public interface SetPwdFirstStepView extends LoadingView<FirstStepPresenter> {

    void clearPasswordInput();

    void onPasswordSubmitted(String pwd);

    void showToastRes(int resId);

    void showKeyboardInput();

    void hideDialog();

    void onStepFinished();

}
