/*
 * Reads the set-password answer's top-level code and msg into a new WSetPwdModel; callers judge
 * success from the code.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WSetPwdModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WSetPwdParser extends PayBaseParser<WSetPwdModel> {
    @Override
    public WSetPwdModel parse(JSONObject json) {
        WSetPwdModel model = new WSetPwdModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
