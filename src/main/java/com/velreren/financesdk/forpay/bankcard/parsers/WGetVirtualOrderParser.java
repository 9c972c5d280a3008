/*
 * Reads only the top-level code and msg of the virtual order answer into a new
 * WGetVirtualOrderModel; any other fields in the answer are ignored.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WGetVirtualOrderModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WGetVirtualOrderParser extends PayBaseParser<WGetVirtualOrderModel> {
    @Override
    public WGetVirtualOrderModel parse(JSONObject json) {
        WGetVirtualOrderModel model = new WGetVirtualOrderModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
