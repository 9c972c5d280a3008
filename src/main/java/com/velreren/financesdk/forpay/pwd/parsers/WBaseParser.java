/*
 * Turns a plain security answer into a WBaseModel by reading only the two top-level fields. Any
 * data object is ignored.
 */
package com.velreren.financesdk.forpay.pwd.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.pwd.models.WBaseModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WBaseParser extends PayBaseParser<WBaseModel> {
    @Override
    public WBaseModel parse(JSONObject json) {
        WBaseModel model = new WBaseModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
