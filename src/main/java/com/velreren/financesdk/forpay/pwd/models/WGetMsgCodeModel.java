package com.velreren.financesdk.forpay.pwd.models;

/**
 * The answer to sending a security SMS code.
 */
public class WGetMsgCodeModel extends WBaseModel {
}
