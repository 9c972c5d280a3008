package com.velreren.financesdk.forpay.common.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The SMS service's answer (SUC00000 when sent): the key of the code sent.
 */
public class WGetSmsCodeModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String sms_key = "";
}
