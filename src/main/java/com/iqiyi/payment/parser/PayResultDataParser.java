/*
 * Reads code, message with a msg fallback, and data.orderCode into a PayResultData, unwrapping
 * response.result first when the body has a response key.
 */
package com.iqiyi.payment.parser;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.payment.pay.PayResultData;

import org.json.JSONObject;

public class PayResultDataParser extends PayBaseParser<PayResultData> {
    @Override
    public PayResultData parse(JSONObject json) {
        PayResultData payResultData = new PayResultData();
        if (json.has("response")) {
            // After unwrapping, json is the result object. If response has no result object, json
            // becomes null and an empty PayResultData is returned.
            json = json.optJSONObject("response").optJSONObject("result");
        }
        if (json != null) {
            payResultData.code = json.optString("code");
            payResultData.message = json.optString("message");
            if (CommonUtils.isEmpty(payResultData.message)) {
                payResultData.message = json.optString("msg");
            }
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                payResultData.orderCode = dataJson.optString("orderCode");
            }
        }
        return payResultData;
    }
}
