/*
 * Lets the presenter read the name, ID number, old password and typed code, and drive the page:
 * loading, errors, resend state, the give-up dialog and the next step.
 */
package com.velreren.financesdk.forpay.verify.contract;

import com.velreren.financesdk.forpay.base.BaseView;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;

/**
 * The verify-phone page as its presenter sees it.
 */
public interface VerifyPhoneView extends BaseView<VerifyPhonePresenter> {
    String getOldPassword();

    String getIdNum();

    String getUserName();

    String getMsgCode();

    void showLoading();

    void hideDialog();

    void showError(String errorMessage);

    void setResendEnabled(boolean enabled);

    /**
     * Called after the typed code is checked (A00000), with the check's answer, not after a code
     * is sent.
     */
    void onMsgCodeSent(WVerifyMsgCodeModel model);

    void showGiveUpDialog();
}
