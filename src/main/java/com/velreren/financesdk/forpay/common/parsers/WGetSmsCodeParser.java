/*
 * Turns the SMS-send answer JSON into a WGetSmsCodeModel.
 */
package com.velreren.financesdk.forpay.common.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.common.models.WGetSmsCodeModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the fields under data.
 */
public class WGetSmsCodeParser extends PayBaseParser<WGetSmsCodeModel> {
    @Override
    public WGetSmsCodeModel parse(JSONObject json) {
        WGetSmsCodeModel model = new WGetSmsCodeModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        // When data is absent, sms_key keeps the model's empty default, and only code and msg are
        // read.
        JSONObject data = readObj(json, "data");
        if (data != null) {
            model.sms_key = readString(data, "sms_key");
        }
        return model;
    }
}
