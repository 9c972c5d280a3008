/*
 * Reads the card holder check's JSON answer into a WVerifyUserInfoModel, taking code and msg from
 * the top level and the four keys of the SMS step from data.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyUserInfoModel;

import org.json.JSONObject;

/**
 * Reads code and msg, and the fields under data.
 */
public class WVerifyUserInfoParser extends PayBaseParser<WVerifyUserInfoModel> {
    @Override
    public WVerifyUserInfoModel parse(JSONObject json) {
        WVerifyUserInfoModel model = new WVerifyUserInfoModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        // Without data all four keys stay empty strings rather than null.
        if (data != null) {
            model.cache_key = readString(data, "cache_key");
            model.order_code = readString(data, "order_code");
            model.trans_seq = readString(data, "trans_seq");
            model.sms_key = readString(data, "sms_key");
        }
        return model;
    }
}
