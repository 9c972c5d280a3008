package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The SMS card pay answer; the raw text is kept in jsonData for the pay result.
 */
public class WVerifySmsModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String jsonData = "";
    public String sms_key = "";
}
