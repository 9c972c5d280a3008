package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The order's discount (off_price, in fen) and gift for the chosen card.
 */
public class WBankCardOfferAndGiftModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public boolean has_off;
    public int off_price;
    public boolean has_gift;
    public String gift_msg = "";
}
