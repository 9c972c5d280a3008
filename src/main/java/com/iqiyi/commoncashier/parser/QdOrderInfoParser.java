/*
 * Reads the order-state answer: code from the top level, then status, fee and the retry flag from
 * data.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.QdOrderInfo;

import org.json.JSONObject;

/**
 * order/status.action: the QR recharge's status and fee; needRetry while it is unpaid.
 */
public class QdOrderInfoParser extends PayBaseParser<QdOrderInfo> {

    @Override
    public QdOrderInfo parse(JSONObject json) {
        QdOrderInfo model = new QdOrderInfo();
        model.code = readString(json, "code");
        JSONObject data = readObj(json, "data");
        if (data != null) {
            model.status = readString(data, "status");
            model.fee = readString(data, "fee");
            // need_retry defaults to false, so when data or the key is missing the caller is told
            // not to retry.
            model.needRetry = readBoolean(data, "need_retry", false);
        }
        return model;
    }
}
