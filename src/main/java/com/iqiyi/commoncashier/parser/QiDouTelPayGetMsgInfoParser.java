/*
 * Reads the SMS step answer: code and both message fields from the top level, then the order
 * number, pay type and redirect URL from data.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.QiDouTelPayGetMsgInfo;

import org.json.JSONObject;

/**
 * mobilePay.action: the SMS step, or a redirectUrl for an H5 pay.
 */
public class QiDouTelPayGetMsgInfoParser extends PayBaseParser<QiDouTelPayGetMsgInfo> {

    @Override
    public QiDouTelPayGetMsgInfo parse(JSONObject json) {
        QiDouTelPayGetMsgInfo model = new QiDouTelPayGetMsgInfo();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        model.message = readString(json, "message");
        JSONObject data = readObj(json, "data");
        // A missing data object leaves those three fields empty; unlike the confirm answer, no fee
        // is read here.
        if (data != null) {
            model.partnerOrderNo = readString(data, "partner_order_no");
            model.payType = readString(data, "pay_type");
            model.redirectUrl = readString(data, "redirect_url");
        }
        return model;
    }
}
