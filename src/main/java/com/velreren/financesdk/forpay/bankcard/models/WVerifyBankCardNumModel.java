/*
 * Carries the card-number check's answer as plain public fields, each string defaulting to empty
 * so readers need no null check.
 */
package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The finance server's answer to a card number: the bank, the card type and what the binding needs.
 */
public class WVerifyBankCardNumModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String addition_protocol_name = "";
    public String addition_protocol_url = "";
    public String bank_code = "";
    public String bank_name = "";
    public String bank_protocol_name = "";
    public String bank_protocol_url = "";
    public String card_num_last = "";
    public String card_type = "";
    public String card_type_string = "";
    /**
     * The fee is kept as an int, unlike the string fee of the card-pay answer.
     */
    public int fee;
    public String gift_msg = "";
    public boolean has_gift;
    public boolean has_off;
    public String id_card = "";
    public boolean isShowIdCardNum;
    /**
     * is_wallet_pwd_set is a string here, not a boolean like the switches below.
     */
    public String is_wallet_pwd_set = "";
    /**
     * needCvv and needExpireTime tell the binding which extra card fields it must ask for.
     */
    public boolean needCvv;
    public boolean needExpireTime;
    /**
     * off_price is only meaningful when has_off is true.
     */
    public int off_price;
    public String order_code = "";
    public String subject = "";
    public String telphoneNum = "";
    public String uid = "";
    public String user_name = "";
}
