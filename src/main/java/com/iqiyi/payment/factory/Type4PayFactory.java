package com.iqiyi.payment.factory;

import com.iqiyi.payment.pay.Pay;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayFactory;
import com.iqiyi.payment.pay.checkout.OrderFetcher;
import com.iqiyi.payment.pay.checkout.OrderPoller;
import com.iqiyi.payment.pay.checkout.PayMethodRouter;
import com.iqiyi.payment.pay.checkout.QiyiPayState;
import com.iqiyi.payment.pay.checkout.RetryPayPoller;
import com.iqiyi.payment.pay.checkout.WeChatPay;
import com.iqiyi.payment.pay.process.LoginCheckAction;

/**
 * The VIP dopay pays routed by PayMethodRouter: the "no_sign" route pays through the channel and
 * polls the order, the "sign" route opens the WeChat sign page and polls the pay.
 */
public class Type4PayFactory implements PayFactory {

    private final PayContext payContext;

    public Type4PayFactory(PayContext payContext) {
        this.payContext = payContext;
    }

    @Override
    public Pay createPay(String payType) {
        QiyiPayState state = new QiyiPayState(payContext, "");
        state.addInterceptor(new LoginCheckAction());
        state.addInterceptor(new OrderFetcher());
        state.addInterceptor(new PayMethodRouter());
        state.payWithoutSign(Type1PayFactory.channelFor(payContext, payType));
        state.payWithoutSign(new OrderPoller());
        state.paySign(new WeChatPay(true));
        state.paySign(new RetryPayPoller());
        return state;
    }
}
