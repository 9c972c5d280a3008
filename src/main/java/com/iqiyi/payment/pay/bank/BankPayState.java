package com.iqiyi.payment.pay.bank;

import com.iqiyi.payment.model.GetOrderResult;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.checkout.QiyiPayState;

/**
 * A VIP pay by bank card: besides the dopay answer it holds the getOrder answer whose bank pay
 * object (cards, fingerprint state) the finance SDK is opened with.
 */
public class BankPayState extends QiyiPayState {

    public GetOrderResult orderResult;

    public BankPayState(PayContext payContext, String referrer) {
        super(payContext, referrer);
    }
}
