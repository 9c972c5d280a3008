/*
 * Turns the bound-card-and-password check into a WVerifyHasBindBankCardModel by reading only code
 * and msg.
 */
package com.velreren.financesdk.forpay.pwd.parsers;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.velreren.financesdk.forpay.pwd.models.WVerifyHasBindBankCardModel;

import org.json.JSONObject;

/**
 * Reads code and msg.
 */
public class WVerifyHasBindBankCardParser extends PayBaseParser<WVerifyHasBindBankCardModel> {
    @Override
    public WVerifyHasBindBankCardModel parse(JSONObject json) {
        WVerifyHasBindBankCardModel model = new WVerifyHasBindBankCardModel();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
