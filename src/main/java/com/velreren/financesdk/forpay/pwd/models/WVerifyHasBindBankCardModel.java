package com.velreren.financesdk.forpay.pwd.models;

/**
 * The answer to checking the bound card and pay password.
 */
public class WVerifyHasBindBankCardModel extends WBaseModel {
}
