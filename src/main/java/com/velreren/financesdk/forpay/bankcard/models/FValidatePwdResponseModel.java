package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * Whether a new pay password meets the server's rules (SUC00000) or why not (msg).
 */
public class FValidatePwdResponseModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
