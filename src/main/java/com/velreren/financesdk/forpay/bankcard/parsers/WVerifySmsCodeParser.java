/*
 * Copies the sign-and-pay answer's top-level code and msg into a new WVerifySmsCodeModel; the rest
 * of the answer is not kept.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsCodeModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WVerifySmsCodeParser extends PayBaseParser<WVerifySmsCodeModel> {
    @Override
    public WVerifySmsCodeModel parse(JSONObject json) {
        WVerifySmsCodeModel model = new WVerifySmsCodeModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
