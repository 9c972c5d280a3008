/*
 * Holds the dopay answer as public string fields with no logic of their own; each starts as "", so
 * a value the answer does not fill reads empty rather than null.
 */
package com.iqiyi.payment.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The VIP dopay answer.
 */
public class PayDoPayData extends PayBaseModel {
    public String code = "";
    public String content = "";
    public String isFingerprintOpen = "";
    public String message = "";
    public String nonceNum = "";
    /**
     * orderCode and order_code are separate fields, so filling one leaves the other at "".
     */
    public String orderCode = "";
    public String orderId = "";
    public String order_code = "";
    public String partnerId = "";
    public String payType = "";
    public String peopleId = "";
    public String prepayId = "";
    public String reason = "";
    public String redirectUrl = "";
    public String respcode = "";
    public String serviceCode = "";
    public String sign = "";
    public String timeStamp = "";
    public String wpackage = "";
    public String wxsign_url = "";
}
