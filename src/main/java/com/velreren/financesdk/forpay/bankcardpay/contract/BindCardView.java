package com.velreren.financesdk.forpay.bankcardpay.contract;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WPromotionalInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyBankCardNumModel;
import com.velreren.financesdk.forpay.base.BaseView;

/**
 * A card-number page of binding a card as its presenter sees it.
 */
public interface BindCardView extends BaseView<BindCardPresenter> {
    String getCardNum();

    String getOrderCode();

    String getContractNo();

    void showLoading();

    /** Only pages with a loading state of their own hide it here. */
    default void hideLoading() {
    }

    void showError(String message);

    void exitPage();

    /** The clear/scan icon beside a typed card number; pages without it ignore it. */
    default void onRightButtonClick() {
    }

    void onPromotionLoaded(WPromotionalInfoModel promotionInfo);

    void showBankCardInfo(WBankCardInfoModel model);

    void showCardNumError(WBankCardInfoModel model);

    void onVerifyResult(WVerifyBankCardNumModel verifyResultModel);

    void goToNextStep(WVerifyBankCardNumModel verifyResultModel);
}
