/*
 * Reads the confirm answer: code, msg and message from the top level, then the order number, pay
 * type, fee and redirect URL from data.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.QiDouTelPayConfirmInfo;

import org.json.JSONObject;

/**
 * verifyCode.action: the confirmed phone-bill recharge.
 */
public class QiDouTelPayConfirmInfoParser extends PayBaseParser<QiDouTelPayConfirmInfo> {

    @Override
    public QiDouTelPayConfirmInfo parse(JSONObject json) {
        QiDouTelPayConfirmInfo model = new QiDouTelPayConfirmInfo();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        model.message = readString(json, "message");
        JSONObject data = readObj(json, "data");
        // Without data, the order fields keep their empty defaults, so generateCashierResult then
        // carries only the code and message.
        if (data != null) {
            model.partnerOrderNo = readString(data, "partner_order_no");
            model.payType = readString(data, "pay_type");
            model.fee = readString(data, "fee");
            model.redirectUrl = readString(data, "redirect_url");
        }
        return model;
    }
}
