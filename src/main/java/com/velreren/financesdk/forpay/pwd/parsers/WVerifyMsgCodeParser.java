/*
 * Turns the SMS code check answer into a WVerifyMsgCodeModel.
 */
package com.velreren.financesdk.forpay.pwd.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the phone_token of a checked code from data.
 */
public class WVerifyMsgCodeParser extends PayBaseParser<WVerifyMsgCodeModel> {
    @Override
    public WVerifyMsgCodeModel parse(JSONObject json) {
        WVerifyMsgCodeModel model = new WVerifyMsgCodeModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        // Without data, phone_token stays empty, and setting the password then gets no token.
        JSONObject data = readObj(json, "data");
        if (data != null) {
            model.phone_token = readString(data, "phone_token");
        }
        return model;
    }
}
