package com.velreren.financesdk.forpay.smallchange.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The balance-pay server's plain answer: code and msg.
 */
public class CommonResponseModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
