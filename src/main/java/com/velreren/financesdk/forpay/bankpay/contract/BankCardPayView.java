/*
 * The getters give the presenter the card, the order and the codes the user entered. The rest are
 * the states and outcomes it reports back: loading, content or error, a coded error, pay failure
 * or success, offers, the risk SMS step, the card list, keyboard changes and leaving the page.
 */
package com.velreren.financesdk.forpay.bankpay.contract;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardOfferAndGiftModel;
import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.base.BaseView;

/**
 * The pay-with-a-bound-card page as its presenter sees it.
 */
public interface BankCardPayView extends BaseView<BankCardPayContract> {
    String getCardId();

    String getOrderCode();

    String getSmsCode();

    String getCvv2();

    String getCardValidity();

    String getPageName();

    void showLoading();

    void showContentState();

    void showError(String msg);

    void showCodeError(String msg, String code, String subCode);

    void onPayError(String msg);

    /**
     * The pay result arrives as a raw JSON string, not as a parsed model.
     */
    void onPaySuccess(String payResultJson);

    void onRetry();

    void showOfferAndGift(WBankCardOfferAndGiftModel model);

    void showRiskSms(BankPayRiskSmsRequestMode requestMode);

    void openCardList();

    void updatePwdKeyboard();

    void hideKeyboard();

    void goBack();
}
