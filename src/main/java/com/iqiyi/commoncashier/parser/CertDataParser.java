/*
 * Reads only the top-level code and msg; PayCheckIdnoView treats the code "SUCC" as a passed
 * check.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.CertData;

import org.json.JSONObject;

/**
 * cashier/minorCertCheck: code and msg.
 */
public class CertDataParser extends PayBaseParser<CertData> {

    @Override
    public CertData parse(JSONObject json) {
        CertData model = new CertData();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        return model;
    }
}
