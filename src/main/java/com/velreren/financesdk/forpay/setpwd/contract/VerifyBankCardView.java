/*
 * The calls this page makes to VerifyBankCardPresenterImpl. The presenter reads the typed holder
 * and card fields through the getters and reports results through the show and refresh methods.
 */
package com.velreren.financesdk.forpay.setpwd.contract;

import android.widget.TextView;

import com.velreren.financesdk.forpay.base.BaseView;
import com.velreren.financesdk.forpay.pwd.models.WVerifyBankCardModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;

/**
 * The verify-bank-card page as its presenter sees it.
 */
public interface VerifyBankCardView extends BaseView<VerifyBankCardPresenter> {
    void onRefresh();

    void showMessage(String message);

    void showLoading();

    void showCardInfo(WVerifyBankCardModel cardModel);

    void onMsgCodeVerified(WVerifyMsgCodeModel msgCodeModel);

    void goBack();

    void goToSetPwd();

    /**
     * The presenter disables this button and rewrites its text on each countdown tick.
     */
    TextView getMsgCodeButton();

    String getMsgCode();

    String getPhone();

    String getCvv();

    String getExpiryDate();

    String getCertNum();

    String getCardId();

    String getRealName();

    String getBankCardNum();
}
