/*
 * Reads only the top-level code and msg of the order query answer and looks at nothing under data.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.ComOrderInfo;

import org.json.JSONObject;

/**
 * cashier/order/query: code and msg.
 */
public class ComOrderInfoParser extends PayBaseParser<ComOrderInfo> {

    @Override
    public ComOrderInfo parse(JSONObject json) {
        ComOrderInfo model = new ComOrderInfo();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
