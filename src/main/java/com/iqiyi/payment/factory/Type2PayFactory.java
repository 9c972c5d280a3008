/*
 * Builds a new CashierOrderTask on each call and fills its interceptor list by the pay type's
 * channel, as PayTypes classifies it. The WeChat and Alipay chains put an app-install check
 * between the login check and OrderPay, while the bank-card chain goes straight from the login
 * check to OrderPay. PayQueryHandler is added after the branch, so it ends every chain that is
 * returned.
 */
package com.iqiyi.payment.factory;

import com.iqiyi.payment.pay.Pay;
import com.iqiyi.payment.pay.PayContext;
import com.iqiyi.payment.pay.PayFactory;
import com.iqiyi.payment.pay.channel.AliPay;
import com.iqiyi.payment.pay.channel.CashierOrderTask;
import com.iqiyi.payment.pay.channel.FinanceSdkPay;
import com.iqiyi.payment.pay.channel.OrderPay;
import com.iqiyi.payment.pay.channel.PayQueryHandler;
import com.iqiyi.payment.pay.channel.WxPayTask;
import com.iqiyi.payment.pay.process.AliInstallCheckAction;
import com.iqiyi.payment.pay.process.LoginCheckAction;
import com.iqiyi.payment.pay.process.WxInstallCheckAction;

/**
 * The common cashier's pays: login check, the channel's app check, order submit, the channel's pay,
 * then the result query. A type of no known channel gives null (EmptyPay).
 */
public class Type2PayFactory implements PayFactory {

    private final PayContext payContext;

    public Type2PayFactory(PayContext payContext) {
        this.payContext = payContext;
    }

    @Override
    public Pay createPay(String payType) {
        // The task is created before the type is checked, so an unknown type simply drops it.
        CashierOrderTask task = new CashierOrderTask(payContext);
        // Types are tried in the order WeChat, Alipay, bank card; the PayTypes lists share no
        // name, so at most one branch matches.
        if (PayTypes.isWechat(payType)) {
            task.addInterceptor(new LoginCheckAction());
            task.addInterceptor(new WxInstallCheckAction());
            task.addInterceptor(new OrderPay());
            task.addInterceptor(new WxPayTask(true));
        } else if (PayTypes.isAlipay(payType)) {
            task.addInterceptor(new LoginCheckAction());
            task.addInterceptor(new AliInstallCheckAction(true));
            task.addInterceptor(new OrderPay());
            task.addInterceptor(new AliPay());
        } else if (PayTypes.isBankCard(payType)) {
            task.addInterceptor(new LoginCheckAction());
            task.addInterceptor(new OrderPay());
            task.addInterceptor(new FinanceSdkPay());
        } else {
            // Returning here skips PayQueryHandler, and the caller gets null rather than an empty
            // task.
            return null;
        }
        task.addInterceptor(new PayQueryHandler());
        return task;
    }
}
