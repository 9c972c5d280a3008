package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The sign-and-pay / order query answer (A00000 when paid).
 */
public class WVerifySmsCodeModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
