package com.iqiyi.payment.factory;

import com.iqiyi.basepay.utils.PackageUtils;
import com.iqiyi.payment.pay.Pay;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayFactory;
import com.iqiyi.payment.pay.PayInterceptor;
import com.iqiyi.payment.pay.bank.BankPayState;
import com.iqiyi.payment.pay.checkout.ContentBankPay;
import com.iqiyi.payment.pay.checkout.ContentPayStrategy;
import com.iqiyi.payment.pay.checkout.ExtraFieldPoller;
import com.iqiyi.payment.pay.checkout.FinanceSdkPay;
import com.iqiyi.payment.pay.checkout.OrderFetcher;
import com.iqiyi.payment.pay.checkout.PaySubmitPoller;
import com.iqiyi.payment.pay.checkout.PayTypeRouter;
import com.iqiyi.payment.pay.checkout.QiyiPayState;
import com.iqiyi.payment.pay.checkout.WeChatPay;
import com.iqiyi.payment.pay.process.LoginCheckAction;

/**
 * The VIP dopay pays: login check, dopay, then PayTypeRouter picks the "no_sign" route (the
 * channel's pay, then the submit poll) or the "sign" route (WeChat sign page, then a poll with the
 * pay type).
 */
public class Type1PayFactory implements PayFactory {

    private final PayContext payContext;

    public Type1PayFactory(PayContext payContext) {
        this.payContext = payContext;
    }

    /**
     * A VIP Alipay type goes to the Alipay app when it is installed: dopay then asks the server for
     * an order for its SDK (PayRequests' useSDK); without the app the order is a link to open.
     */
    static PayInterceptor channelFor(PayContext payContext, String payType) {
        if (PayTypes.isWechat(payType)) {
            return new WeChatPay(false);
        } else if (PayTypes.isAlipay(payType) || PayTypes.isVipAlipay(payType)
                && PackageUtils.isAlipayInstalled(payContext.getActivity())) {
            return new ContentBankPay();
        } else if (PayTypes.isBankCard(payType)) {
            return new FinanceSdkPay();
        }
        return new ContentPayStrategy();
    }

    @Override
    public Pay createPay(String payType) {
        QiyiPayState state = PayTypes.isBankCard(payType) ? new BankPayState(payContext, "") : new QiyiPayState(payContext, "");
        state.addInterceptor(new LoginCheckAction());
        state.addInterceptor(new OrderFetcher());
        state.addInterceptor(new PayTypeRouter());
        state.payWithoutSign(channelFor(payContext, payType));
        state.payWithoutSign(new PaySubmitPoller());
        state.paySign(new WeChatPay(true));
        state.paySign(new ExtraFieldPoller());
        return state;
    }
}
