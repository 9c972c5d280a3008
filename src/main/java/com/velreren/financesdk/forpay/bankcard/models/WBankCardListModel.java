/*
 * Holds one parsed bank-card list response: status fields, user id, link data and the cards.
 * WBankCardListParser fills cards in response order and also splits them into debitCards and
 * creditCards.
 */
package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

import java.util.ArrayList;

public class WBankCardListModel extends PayBaseModel {
    public String code = "";
    public String message = "";
    public String uid = "";
    public ArrayList<WBankCardModel> cards = new ArrayList<>();
    public ArrayList<WBankCardModel> debitCards = new ArrayList<>();//储蓄卡和预付费卡
    public ArrayList<WBankCardModel> creditCards = new ArrayList<>();//信用卡
    public String credit_link_url = "";
    public CardSpreadInfo card_spread_info;
    public String cardId;
}
