/*
 * Turns the JSON reply to the balance-pay SMS send request into a SmallChangeSendSmsRespModel,
 * keeping only the code and msg strings that callers check.
 */
package com.velreren.financesdk.forpay.smallchange.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.smallchange.model.SmallChangeSendSmsRespModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class SmallChangeSendSmsParser extends PayBaseParser<SmallChangeSendSmsRespModel> {
    @Override
    public SmallChangeSendSmsRespModel parse(JSONObject json) {
        // Each parse builds its own model; the empty-string field defaults hold only until
        // readString overwrites them.
        SmallChangeSendSmsRespModel model = new SmallChangeSendSmsRespModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
