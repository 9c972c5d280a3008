package com.velreren.financesdk.forpay.pwd.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WVerifyMsgCodeParser extends PayBaseParser<WVerifyMsgCodeModel> {
    @Override
    public WVerifyMsgCodeModel parse(JSONObject json) {
        WVerifyMsgCodeModel model = new WVerifyMsgCodeModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
