package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The answer to setting the pay password by order (SUC00000 on success).
 */
public class WSetPwdModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
