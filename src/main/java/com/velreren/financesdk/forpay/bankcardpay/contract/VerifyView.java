/*
 * The getters hand FragmentRouter the holder form's values, which it signs and sends in one check.
 * The callbacks are how the answer comes back: showLoading before the request, submitBindCard with
 * the model on A00000, and showSubmitError with the server's msg or a stock error text. A back
 * click ends in onCancelClick.
 */
package com.velreren.financesdk.forpay.bankcardpay.contract;

import com.velreren.financesdk.forpay.bankcard.models.WVerifyUserInfoModel;
import com.velreren.financesdk.forpay.base.BaseView;

/**
 * The card holder page (name, ID, phone, card validity and CVV) as its presenter sees it.
 */
public interface VerifyView extends BaseView<VerifyPresenter> {
    String getCardNum();

    String getCardType();

    String getCvv();

    String getIdCard();

    String getOrderCode();

    String getProtocolName();

    String getProtocolUrl();

    String getPhone();

    String getAdditionProtocolName();

    String getAdditionProtocolUrl();

    String getStatBlock();

    String getUid();

    String getUserName();

    String getValidity();

    void onCancelClick();

    void showLoading();

    void showSubmitError(String message);

    void submitBindCard(WVerifyUserInfoModel resultModel);
}
