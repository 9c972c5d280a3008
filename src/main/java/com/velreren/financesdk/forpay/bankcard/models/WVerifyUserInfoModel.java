package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The card holder check's answer: what the bind-card SMS step sends back.
 */
public class WVerifyUserInfoModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String cache_key = "";
    public String order_code = "";
    public String trans_seq = "";
    public String sms_key = "";
}
