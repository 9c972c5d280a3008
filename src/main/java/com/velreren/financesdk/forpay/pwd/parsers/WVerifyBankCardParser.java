/*
 * Turns the bound-card answer into a WVerifyBankCardModel, holding the display flags, the known
 * holder and one WBankCardModel per array entry.
 */
package com.velreren.financesdk.forpay.pwd.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyBankCardModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads code and msg, and from data the holder rows asked for, the known holder and the bound
 * cards.
 */
public class WVerifyBankCardParser extends PayBaseParser<WVerifyBankCardModel> {
    @Override
    public WVerifyBankCardModel parse(JSONObject json) {
        WVerifyBankCardModel model = new WVerifyBankCardModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        // Without data, every display flag stays false, the holder fields stay empty, and cards
        // stays an empty list.
        if (data != null) {
            model.card_num_display = readBoolean(data, "card_num_display");
            model.real_name_display = readBoolean(data, "real_name_display");
            model.cert_num_display = readBoolean(data, "cert_num_display");
            model.card_cvv2_display = readBoolean(data, "card_cvv2_display");
            model.card_validity_display = readBoolean(data, "card_validity_display");
            model.real_name = readString(data, "real_name");
            model.cert_num = readString(data, "cert_num");
            JSONArray cards = readArr(data, "cards");
            // The null check sits in the loop condition, so a missing cards array adds nothing.
            // Each entry is parsed into a fresh WBankCardModel.
            for (int i = 0; cards != null && i < cards.length(); i++) {
                WBankCardModel card = new WBankCardModel();
                card.parseCard(readObj(cards, i));
                model.cards.add(card);
            }
        }
        return model;
    }
}
