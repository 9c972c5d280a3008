/*
 * Turns the card offer answer's JSON into a WBankCardOfferAndGiftModel, with code and msg at the
 * top level and the discount and gift under data.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardOfferAndGiftModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the fields under data.
 */
public class WBankCardOfferAndGiftParser extends PayBaseParser<WBankCardOfferAndGiftModel> {
    @Override
    public WBankCardOfferAndGiftModel parse(JSONObject json) {
        WBankCardOfferAndGiftModel model = new WBankCardOfferAndGiftModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        // Without data the flags stay false, off_price stays 0 and gift_msg stays empty, which
        // reads as no discount and no gift.
        if (data != null) {
            model.has_off = readBoolean(data, "has_off");
            model.off_price = readInt(data, "off_price");
            model.has_gift = readBoolean(data, "has_gift");
            model.gift_msg = readString(data, "gift_msg");
        }
        return model;
    }
}
