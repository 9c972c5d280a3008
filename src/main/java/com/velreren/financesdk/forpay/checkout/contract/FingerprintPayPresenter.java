/*
 * Presenter contract for the fingerprint pay page. It loads the order, optionally for a given
 * support type, and verifies an SMS code against the current ticket.
 */
package com.velreren.financesdk.forpay.checkout.contract;

import com.velreren.financesdk.forpay.base.TitleBarAction;
import com.velreren.financesdk.forpay.smallchange.model.OrderInfoModel;

public interface FingerprintPayPresenter extends TitleBarAction {

    void requestOrder(OrderInfoModel orderInfo);

    void verifySms(OrderInfoModel orderInfo, String smsTicket, String code);

    void requestOrderWithType(OrderInfoModel orderInfo, int supportType);
}
