/*
 * Public string fields for the pay-confirm query, each starting as "" so an unset value reads
 * empty, not null.
 */
package com.iqiyi.payment.model;

/**
 * Parameters of the pay-confirm query.
 */
public class PayConfirmParams {
    public String content = "";
    public String orderCode = "";
    public String orderNo = "";
    public String outTradeNo = "";
    public String payType = "";
    public String peopleId = "";
    public String selectedPayType = "";
    public String serviceCode = "";
}
