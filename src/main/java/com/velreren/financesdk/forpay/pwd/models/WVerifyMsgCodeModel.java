package com.velreren.financesdk.forpay.pwd.models;

/**
 * The answer to checking a security SMS code.
 */
public class WVerifyMsgCodeModel extends WBaseModel {
}
