/*
 * Turns the password-rule check's JSON answer into an FValidatePwdResponseModel, copying only the
 * top-level code and msg that tell whether the new password passes.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.FValidatePwdResponseModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class PwdRuleParser extends PayBaseParser<FValidatePwdResponseModel> {
    @Override
    public FValidatePwdResponseModel parse(JSONObject json) {
        FValidatePwdResponseModel model = new FValidatePwdResponseModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
