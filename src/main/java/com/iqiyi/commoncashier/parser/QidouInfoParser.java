/*
 * Fills a QidouInfo from the recharge info answer: code and msg, then from data the QR lifetime,
 * the two limits and one Qidou per object in amount_list. The list is then reordered by
 * PayBaseModel.sort.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseModel;
import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.QidouInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * recharge/cqInfos.action: the QR recharge's amounts (data.amount_list, sorted by by_sort), the QR
 * code's lifetime and the recharge limits.
 */
public class QidouInfoParser extends PayBaseParser<QidouInfo> {

    @Override
    public QidouInfo parse(JSONObject json) {
        QidouInfo model = new QidouInfo();
        model.code = readString(json, "code");
        model.msg = readString(json, "msg");
        // The list is created before the data check, so callers get an empty list rather than null
        // when data is missing.
        model.qidouList = new ArrayList<>();
        JSONObject data = readObj(json, "data");
        if (data == null) {
            return model;
        }
        model.qrCodeExpire = readInt(data, "qr_code_expire");
        model.rechargeLimitMax = readInt(data, "recharge_limit_max");
        model.rechargeLimitMin = readInt(data, "recharge_limit_min");
        JSONArray amounts = readArr(data, "amount_list");
        for (int i = 0; amounts != null && i < amounts.length(); i++) {
            JSONObject obj = readObj(amounts, i);
            if (obj != null) {
                QidouInfo.Qidou qidou = new QidouInfo.Qidou();
                qidou.amount = readString(obj, "amount");
                qidou.bySort = readInt(obj, "by_sort");
                // checked is true only when the field reads as the string "1".
                qidou.checked = "1".equals(readString(obj, "checked"));
                // can_edit defaults to false, so an entry without it is a fixed amount.
                qidou.canEdit = readBoolean(obj, "can_edit", false);
                model.qidouList.add(qidou);
            }
        }
        // The list is replaced by the value sort returns, not sorted in place.
        model.qidouList = PayBaseModel.sort(model.qidouList);
        return model;
    }
}
