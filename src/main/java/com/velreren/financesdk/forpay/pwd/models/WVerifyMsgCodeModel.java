package com.velreren.financesdk.forpay.pwd.models;

/**
 * The answer to checking a security SMS code.
 */
public class WVerifyMsgCodeModel extends WBaseModel {
    /** The token that proves the phone was verified, handed on to setting the password. */
    public String phone_token = "";
}
