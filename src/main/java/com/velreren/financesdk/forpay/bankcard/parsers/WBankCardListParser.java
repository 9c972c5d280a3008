/*
 * Turns a bank-card list response into a WBankCardListModel. It reads the top-level code and
 * message, then uid, the link url and optional spread info from "data". Each card is parsed by
 * WBankCardModel.parseCard and sorted into the credit or debit list. Card parsing is guarded, so a
 * bad entry stops the loop but the model built so far is still returned.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.velreren.financesdk.forpay.bankcard.models.CardSpreadInfo;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardListModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardModel;
import com.iqiyi.basepay.parser.PayBaseParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class WBankCardListParser extends PayBaseParser<WBankCardListModel> {
    @Override
    public WBankCardListModel parse(JSONObject json) {
        WBankCardListModel bankCardListModel = new WBankCardListModel();
        bankCardListModel.code = readString(json, "code");
        bankCardListModel.message = readString(json, "message");
        JSONObject data = readObj(json, "data");
        // Starts as an empty array, so the card loop is skipped when "data" is absent.
        JSONArray cards = new JSONArray();
        if (data != null) {
            bankCardListModel.uid = readString(data, "uid");
            bankCardListModel.credit_link_url = readString(data, "credit_link_url");
            cards = readArr(data, "cards");
            bankCardListModel.cards.clear();
            JSONObject card_spread_info = readObj(data, "card_spread_info");
            // When the response has no such object, card_spread_info on the model stays null.
            if (null != card_spread_info) {
                CardSpreadInfo card_spread_infoB = new CardSpreadInfo();
                bankCardListModel.card_spread_info = card_spread_infoB;
                card_spread_infoB.setTitle(readString(card_spread_info, "title"));
                card_spread_infoB.setLinkUrl(readString(card_spread_info, "link_url"));
                card_spread_infoB.setDesc(readString(card_spread_info, "desc"));
                card_spread_infoB.setIconUrl(readString(card_spread_info, "icon_url"));
                card_spread_infoB.setButtonDesc(readString(card_spread_info, "button_desc"));
                card_spread_infoB.setBgUrl(readString(card_spread_info, "bg_url"));
            }
        }
        try {
            // A missing or empty array leaves all three lists empty as created.
            if (cards != null && cards.length() != 0) {
                bankCardListModel.cards.clear();
                bankCardListModel.creditCards.clear();
                bankCardListModel.debitCards.clear();
                for (int i = 0; i < cards.length(); i++) {
                    WBankCardModel bankCardModel = new WBankCardModel();
                    // getJSONObject throws when an entry is not an object. The catch below then
                    // ends the loop, and cards added before that entry are kept.
                    bankCardModel.parseCard(cards.getJSONObject(i));
                    // Only this exact label sends a card to creditCards; any other value,
                    // including an empty card_type, counts as debit. Example: three cards with one
                    // credit card give creditCards 1, debitCards 2 and cards 3, all in response
                    // order.
                    if ((bankCardModel.card_type).equals("信用卡")) {
                        bankCardListModel.creditCards.add(bankCardModel);
                    } else {
                        bankCardListModel.debitCards.add(bankCardModel);
                    }
                    bankCardListModel.cards.add(bankCardModel);
                }
            }
        } catch (Exception e) {
            com.velreren.financesdk.forpay.log.PayLog.error(e);
        }
        return bankCardListModel;
    }
}
