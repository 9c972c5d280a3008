package com.velreren.financesdk.forpay.verify.contract;

import com.velreren.financesdk.forpay.base.BaseView;

/**
 * The verify-ID page as its presenter sees it: the typed name and ID number, and the steps the
 * check leads to.
 */
public interface AccountInfoProvider extends BaseView<VerifyIdPresenter> {
    void showLoading();

    void goToVerifyPhone();

    void showError(String errorMessage);

    String getUserName();

    String getUserId();

    void clearNameInput();

    void clearIdInput();

    void showGiveUpDialog();
}
