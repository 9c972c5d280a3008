package com.velreren.financesdk.forpay.pwd.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.pwd.models.WVerifyBankCardModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WVerifyBankCardParser extends PayBaseParser<WVerifyBankCardModel> {
    @Override
    public WVerifyBankCardModel parse(JSONObject json) {
        WVerifyBankCardModel model = new WVerifyBankCardModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
