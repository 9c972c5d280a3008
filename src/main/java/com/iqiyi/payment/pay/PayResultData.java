/*
 * Public string fields with no logic, each starting as "". orderCode and order_code are separate;
 * CashierPayResultInternal.generatePayResult fills both with the same value.
 */
package com.iqiyi.payment.pay;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The pay-confirm answer the VIP pollers read.
 */
public class PayResultData extends PayBaseModel {
    public String code = "";
    public String message = "";
    public String orderCode = "";
    public String orderId = "";
    public String order_code = "";
    public String payType = "";
    public String peopleId = "";
    public String serviceCode = "";
}
