package com.velreren.financesdk.forpay.bankcard.models;

/**
 * What the card holder check hands to the bind-card SMS page (as JSON in the page arguments).
 */
public class FBindBankCardBean {
    public String cache_key = "";
    public String order_code = "";
    public String trans_seq = "";
    public String uid = "";
    public String sms_key = "";
    public String fromPage = "";
    public String tel = "";
}
