package com.velreren.financesdk.forpay.pwd.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The wallet security server's plain answer: code (A00000 on success) and msg.
 */
public class WBaseModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
