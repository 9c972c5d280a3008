package com.velreren.financesdk.forpay.pwd.models;

/**
 * The answer to sending a security SMS code.
 */
public class WGetMsgCodeModel extends WBaseModel {
    /** The key of the code sent, handed back when the code is checked. */
    public String sms_key = "";
}
