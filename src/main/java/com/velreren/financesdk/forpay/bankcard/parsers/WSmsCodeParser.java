/*
 * Copies the bind-card SMS send answer's top-level code and msg into a new WSmsCodeModel and reads
 * nothing else.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WSmsCodeModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WSmsCodeParser extends PayBaseParser<WSmsCodeModel> {
    @Override
    public WSmsCodeModel parse(JSONObject json) {
        WSmsCodeModel model = new WSmsCodeModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
