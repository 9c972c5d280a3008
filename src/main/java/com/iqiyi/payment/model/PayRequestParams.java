/*
 * Holds the dopay request's values as public string fields, none derived here. Each starts as "",
 * so any value the builder does not set stays empty rather than null.
 */
package com.iqiyi.payment.model;

/**
 * Parameters of the VIP dopay request.
 */
public class PayRequestParams {
    public String aid = "";
    public String amount = "";
    public String expCard = "";
    public String fc = "";
    public String fr = "";
    public String fromCasher = "";
    public String fv = "";
    public String goods = "";
    public String hasShowedAgreement = "";
    /**
     * Flags like this one are strings, not booleans, and hold whatever text the caller puts in.
     */
    public String isPasswordFreePay = "";
    public String login = "";
    public String movieType = "";
    public String payAutoRenew = "";
    public String payParamCoupon = "";
    public String payType = "";
    public String paymentQuick = "";
    public String pid = "";
    public String productId = "";
    public String returnUrl = "";
    public String serviceCode = "";
    public String source = "";
    public String suiteABTestGroupId = "";
    public String test = "";
    public String upgradeFull = "";
    public String vd = "";
}
