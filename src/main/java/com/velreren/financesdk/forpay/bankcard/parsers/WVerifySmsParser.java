/*
 * Reads the SMS card pay answer into a WVerifySmsModel: code and msg, the whole answer as text,
 * and the sms_key under data.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the fields under data.
 */
public class WVerifySmsParser extends PayBaseParser<WVerifySmsModel> {
    @Override
    public WVerifySmsModel parse(JSONObject json) {
        WVerifySmsModel model = new WVerifySmsModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        // The answer is serialised before data is read, so jsonData holds the full answer even
        // when data is missing.
        model.jsonData = json.toString();
        JSONObject data = readObj(json, "data");
        if (data != null) {
            model.sms_key = readString(data, "sms_key");
        }
        return model;
    }
}
