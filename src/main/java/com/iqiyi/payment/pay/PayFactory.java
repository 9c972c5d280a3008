/*
 * Builds the pay for a pay type; PayController replaces null with EmptyPay.
 */
package com.iqiyi.payment.pay;

public interface PayFactory {
    Pay createPay(String payType);
}
