package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The second identity check's answer: the key of the SMS code sent.
 */
public class WGetSmsModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String sms_key = "";
}
