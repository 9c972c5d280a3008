package com.iqiyi.payment.model;

/**
 * What the cashier sends to submit an order; filled from the cashier page and its uri.
 */
public class PayRequest {
    public String amount = "";
    public String cardId = "";
    public String cashierType = "";
    public String dotm = "";
    public String fingerprintOpen = "";
    public String ip = "";
    public boolean marketDisplay;
    public String minorCheck = "";
    public String needRechargeQd = "";
    public String orderNo = "";
    public String partner = "";
    public String partnerOrderNo = "";
    public String payType = "";
    public String requestType = "";
    public String retryFlag = "";
    public String retryMode = "";
    public String sdkTime = "";
    public String walletInfo = "";
}
