package com.velreren.financesdk.forpay.smallchange.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The answer to sending the balance-pay SMS code.
 */
public class SmallChangeSendSmsRespModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
