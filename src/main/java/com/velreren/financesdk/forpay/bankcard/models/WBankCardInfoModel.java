package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The bank of a card number's first digits (card BIN): its name and icon.
 */
public class WBankCardInfoModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String bankName = "";
    public String bankIconUrl = "";
}
