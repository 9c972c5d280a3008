package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The finance server's card-pay answer (money_plus/pay and card pay): the order's state, or the SMS step it asks for.
 */
public class WBankCardPayModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String jsonData = "";
    public String create_time = "";
    public String extra_common_param = "";
    public String fee = "";
    public String mobile = "";
    public String order_code = "";
    public String order_status = "";
    public String partner = "";
    public String partner_order_no = "";
    public String pay_type = "";
    public String pid = "";
    public String service_id = "";
    public String sms_code_length = "";
    public String sms_key = "";
    public String sms_template = "";
    public String subject = "";
    public String uid = "";
}
