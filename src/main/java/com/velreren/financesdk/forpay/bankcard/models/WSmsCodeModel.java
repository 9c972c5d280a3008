package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The answer to sending the bind-card SMS code.
 */
public class WSmsCodeModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
