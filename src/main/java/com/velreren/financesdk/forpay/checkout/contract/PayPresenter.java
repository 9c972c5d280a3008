/*
 * Presenter contract for the pay page. It loads the order and submits payment with a password,
 * card id and ticket. A second variant of the submit also carries an SMS verification code.
 * bindContext supplies the Android context.
 */
package com.velreren.financesdk.forpay.checkout.contract;

import android.content.Context;

import com.velreren.financesdk.forpay.base.TitleBarAction;
import com.velreren.financesdk.forpay.smallchange.model.OrderInfoModel;

public interface PayPresenter extends TitleBarAction {

    void loadOrder(OrderInfoModel orderInfo);

    public void submitPayment(String password, OrderInfoModel oderInfoModel, String banchCardId, String ticket);

    public void submitPaymentWithCode(String password, OrderInfoModel oderInfoModel, String banchCardId, String ticket, String smsVercode);

    void bindContext(Context context);

}
