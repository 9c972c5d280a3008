/*
 * Turns a balance-pay JSON reply into a CommonResponseModel by copying only its code and msg
 * string fields; every other field of the reply is dropped.
 */
package com.velreren.financesdk.forpay.smallchange.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.smallchange.model.CommonResponseModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class CommonForPayParser extends PayBaseParser<CommonResponseModel> {
    @Override
    public CommonResponseModel parse(JSONObject json) {
        // A new model for each reply, so parsed results never share state between calls.
        CommonResponseModel model = new CommonResponseModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
