/*
 * Turns the security SMS-send answer into a WGetMsgCodeModel.
 */
package com.velreren.financesdk.forpay.pwd.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.pwd.models.WGetMsgCodeModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the sent code's sms_key from data.
 */
public class WGetMsgCodeParser extends PayBaseParser<WGetMsgCodeModel> {
    @Override
    public WGetMsgCodeModel parse(JSONObject json) {
        WGetMsgCodeModel model = new WGetMsgCodeModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        // Without a data object, sms_key stays at its empty default, and the later verify then
        // sends an empty key.
        JSONObject data = readObj(json, "data");
        if (data != null) {
            model.sms_key = readString(data, "sms_key");
        }
        return model;
    }
}
