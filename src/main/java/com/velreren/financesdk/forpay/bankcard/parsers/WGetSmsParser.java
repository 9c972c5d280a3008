/*
 * Reads the SMS request's JSON answer into a WGetSmsModel, taking code and msg from the top level
 * and the sms_key of the sent code from the nested data.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WGetSmsModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the fields under data.
 */
public class WGetSmsParser extends PayBaseParser<WGetSmsModel> {
    @Override
    public WGetSmsModel parse(JSONObject json) {
        WGetSmsModel model = new WGetSmsModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        // Without data, sms_key stays empty.
        if (data != null) {
            model.sms_key = readString(data, "sms_key");
        }
        return model;
    }
}
