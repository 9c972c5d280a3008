package com.velreren.financesdk.forpay.bankpay.contract;

import com.velreren.financesdk.forpay.base.BaseView;

/**
 * The risk SMS page as its presenter sees it.
 */
public interface RiskSmsView extends BaseView<RiskSmsPresenter> {
    void showSmsCodeDialog();

    void onPayResult(String payResult);

    void onSmsSendFailed(String msg);

    void showToast(String msg);

    void showErrorDialog(String msg);

    void showLoading();

    void hideDialog();
}
