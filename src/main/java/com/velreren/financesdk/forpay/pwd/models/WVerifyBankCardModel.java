package com.velreren.financesdk.forpay.pwd.models;

/**
 * The answer to reading the bound bank card for the security check.
 */
public class WVerifyBankCardModel extends WBaseModel {
}
