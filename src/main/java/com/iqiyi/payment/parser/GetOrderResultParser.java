/*
 * Turns the getOrder JSON into a GetOrderResult, keeping the pay_object found under data as its
 * raw JSONObject.
 */
package com.iqiyi.payment.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.payment.model.GetOrderResult;

import org.json.JSONObject;

/**
 * The VIP getOrder answer: code, message and data.pay_object.
 */
public class GetOrderResultParser extends PayBaseParser<GetOrderResult> {

    @Override
    public GetOrderResult parse(JSONObject json) {
        // When readObj gives null for data or for pay_object, the result keeps its default
        // PayObject over an empty JSONObject, so getString on it returns "" rather than failing.
        GetOrderResult result = new GetOrderResult();
        result.code = readString(json, "code");
        result.message = readString(json, "message");
        JSONObject data = readObj(json, "data");
        JSONObject payObject = data != null ? readObj(data, "pay_object") : null;
        if (payObject != null) {
            result.payData.payObject = new GetOrderResult.PayObject(payObject);
        }
        return result;
    }
}
