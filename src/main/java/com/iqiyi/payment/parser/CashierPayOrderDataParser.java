/*
 * Turns a cashier order-creation response into a CashierPayOrderData. It reads the top-level code
 * and message, the fields of the data object and the fields of its nested business_data object.
 * Both nested objects are also kept whole as JSON text, so later steps can use either the split
 * fields or the raw payload. When an object is absent, its fields are left unset.
 */
package com.iqiyi.payment.parser;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.payment.model.CashierPayOrderData;

import org.json.JSONObject;

public class CashierPayOrderDataParser extends PayBaseParser<CashierPayOrderData> {
    @Override
    public CashierPayOrderData parse(JSONObject json) {
        CashierPayOrderData cashierPayData = new CashierPayOrderData();
        cashierPayData.code = readString(json, "code");
        cashierPayData.message = readString(json, "message");
        // The message falls back to the msg key only when message is empty, so a non-empty message
        // wins even if msg is also present.
        if (CommonUtils.isEmpty(cashierPayData.message)) {
            cashierPayData.message = readString(json, "msg");
        }
        JSONObject dataJson = readObj(json, "data");
        if (dataJson != null) {
            // The whole data object is kept as text in data before its individual keys are copied
            // out.
            cashierPayData.data = dataJson.toString();
            cashierPayData.partner_order_no = readString(dataJson, "partner_order_no");
            cashierPayData.pay_type = readString(dataJson, "pay_type");
            cashierPayData.create_time = readString(dataJson, "create_time");
            cashierPayData.order_code = readString(dataJson, "order_code");
            cashierPayData.partner = readString(dataJson, "partner");
            cashierPayData.key = readString(dataJson, "key");
            cashierPayData.pay_center_order_code = readString(dataJson, "pay_center_order_code");
            cashierPayData.status = readString(dataJson, "status");
            cashierPayData.content = readString(dataJson, "content");
            cashierPayData.channelCode = readString(dataJson, "channel_code");
            cashierPayData.channelData = readString(dataJson, "channel_data");
            cashierPayData.channelMsg = readString(dataJson, "channel_msg");
            // The url key is stored in wxsign_url, not in a field named url.
            cashierPayData.wxsign_url = readString(dataJson, "url");
            cashierPayData.name = readString(dataJson, "name");
            JSONObject objBusinessData = readObj(dataJson, "business_data");
            if (objBusinessData != null) {
                // business_data is also kept whole in payData, and its package key goes to
                // mpackage.
                cashierPayData.payData = objBusinessData.toString();
                cashierPayData.appid = readString(objBusinessData, "appid");
                cashierPayData.mpackage = readString(objBusinessData, "package");
                cashierPayData.prepayid = readString(objBusinessData, "prepayid");
                cashierPayData.partnerid = readString(objBusinessData, "partnerid");
                cashierPayData.noncestr = readString(objBusinessData, "noncestr");
                cashierPayData.timestamp = readString(objBusinessData, "timestamp");
                cashierPayData.sign = readString(objBusinessData, "sign");
                cashierPayData.pre_entrustweb_id = readString(objBusinessData, "pre_entrustweb_id");
            }
        }
        return cashierPayData;
    }
}
