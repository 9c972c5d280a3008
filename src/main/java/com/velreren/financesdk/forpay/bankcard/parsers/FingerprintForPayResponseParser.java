/*
 * Builds a FingerprintForPayResponse from the challenge's JSON answer by copying the top-level
 * code and msg; nothing else in the answer is read.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.FingerprintForPayResponse;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class FingerprintForPayResponseParser extends PayBaseParser<FingerprintForPayResponse> {
    @Override
    public FingerprintForPayResponse parse(JSONObject json) {
        // Each call makes a new model, so calls share no state.
        FingerprintForPayResponse model = new FingerprintForPayResponse();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
