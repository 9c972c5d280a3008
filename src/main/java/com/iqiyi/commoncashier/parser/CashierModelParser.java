/*
 * Picks the cashier model class from the answer's data.cashier_type and passes the whole JSON, not
 * just data, to its constructor.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.commoncashier.model.CashierModel;
import com.iqiyi.commoncashier.model.RechargeInfo;

import org.json.JSONObject;

/**
 * cashier/info: a "qidou" cashier_type in data gives a RechargeInfo, any other a CashierInfo.
 */
public class CashierModelParser extends PayBaseParser<CashierModel> {

    @Override
    public CashierModel parse(JSONObject json) {
        CashierModel model = new CashierModel();
        JSONObject data = readObj(json, "data");
        // A missing data object, or any type other than exactly "qidou", falls through to
        // CashierInfo, so an unexpected answer still yields a normal cashier.
        if (data != null && "qidou".equals(readString(data, "cashier_type"))) {
            model.cashierInfoObject = new RechargeInfo(json);
        } else {
            model.cashierInfoObject = new CashierInfo(json);
        }
        return model;
    }
}
