/*
 * Holds the SMS step's code and messages plus, from data, the order number, pay type and redirect
 * URL; every field starts empty.
 */
package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The phone-bill pay's SMS step answer (mobilePay.action).
 */
public class QiDouTelPayGetMsgInfo extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String message = "";
    public String partnerOrderNo = "";
    public String payType = "";
    public String redirectUrl = "";
}
