package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The prepared virtual order's answer.
 */
public class WGetVirtualOrderModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
