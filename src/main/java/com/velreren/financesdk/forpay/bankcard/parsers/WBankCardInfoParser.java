/*
 * Turns the card BIN lookup's JSON into a WBankCardInfoModel, taking code and msg from the top
 * level and the bank name and icon from the nested data object.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardInfoModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the fields under data.
 */
public class WBankCardInfoParser extends PayBaseParser<WBankCardInfoModel> {
    @Override
    public WBankCardInfoModel parse(JSONObject json) {
        WBankCardInfoModel model = new WBankCardInfoModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        // Without a data object the bank fields keep their empty defaults, so a failed lookup
        // still yields its code and msg.
        if (data != null) {
            model.bankName = readString(data, "bank_name");
            model.bankIconUrl = readString(data, "bank_icon");
        }
        return model;
    }
}
