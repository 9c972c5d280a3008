/*
 * Turns a cashier pay-result response into a CashierPayResultInternal, mostly through its setters
 * plus three public flags: isFreeDut, is_pwd_set and is_fp_open. All data fields and flags come
 * from the data object. When data is absent, none of them are set here and only code and message
 * are filled.
 */
package com.iqiyi.payment.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.payment.model.CashierPayResultInternal;

import org.json.JSONObject;

public class CashierPayResultParser extends PayBaseParser<CashierPayResultInternal> {
    @Override
    public CashierPayResultInternal parse(JSONObject json) {
        CashierPayResultInternal cashierPayResult = new CashierPayResultInternal();
        cashierPayResult.setCode(readString(json, "code"));
        cashierPayResult.setMessage(readString(json, "message"));
        // Unlike the order parser, msg overrides message whenever the key exists, even if message
        // was already filled, because only presence is tested.
        if (json.has("msg")) {
            cashierPayResult.setMessage(readString(json, "msg"));
        }
        JSONObject objData = readObj(json, "data");
        if (objData != null) {
            // isFreeDut is true only when cashier_type equals sign ignoring case, for example
            // SIGN. Any other value or a missing key gives false.
            if ("sign".equalsIgnoreCase(readString(objData, "cashier_type"))) {
                cashierPayResult.isFreeDut = true;
            } else {
                cashierPayResult.isFreeDut = false;
            }
            cashierPayResult.setUid(readString(objData, "uid"));
            cashierPayResult.setService_id(readString(objData, "service_id"));
            cashierPayResult.setSubject(readString(objData, "subject"));
            cashierPayResult.setPid(readString(objData, "pid"));
            cashierPayResult.setPay_time(readString(objData, "pay_time"));
            cashierPayResult.setOrder_code(readString(objData, "order_code"));
            cashierPayResult.setOrder_status(readString(objData, "order_status"));
            cashierPayResult.setFee(readString(objData, "fee"));
            cashierPayResult.setBonus(readString(objData, "bonus"));
            cashierPayResult.setUpdate_time(readString(objData, "update_time"));
            cashierPayResult.setExtra_common_param(readString(objData, "extra_common_param"));
            cashierPayResult.setPay_type(readString(objData, "pay_type"));
            cashierPayResult.setTrade_code(readString(objData, "trade_code"));
            cashierPayResult.setCreate_time(readString(objData, "create_time"));
            cashierPayResult.setReal_fee(readString(objData, "real_fee"));
            cashierPayResult.setPartner(readString(objData, "partner"));
            cashierPayResult.setPartner_order_no(readString(objData, "partner_order_no"));
            cashierPayResult.setMobile(readString(objData, "mobile"));
            cashierPayResult.setShowResultPage(readBoolean(objData, "market_display"));
            // A missing is_pwd_set key counts as true. When the key is present, only the text true
            // in any case, such as TRUE, gives true, and a value like 1 or false gives false.
            if (objData.has("is_pwd_set")) {
                if ("true".equalsIgnoreCase(readString(objData, "is_pwd_set"))) {
                    cashierPayResult.is_pwd_set = true;
                } else {
                    cashierPayResult.is_pwd_set = false;
                }
            } else {
                cashierPayResult.is_pwd_set = true;
            }
            // is_fp_open follows the same rule: absent means true, and present means true only for
            // the text true ignoring case.
            if (objData.has("is_fp_open")) {
                if ("true".equalsIgnoreCase(readString(objData, "is_fp_open"))) {
                    cashierPayResult.is_fp_open = true;
                } else {
                    cashierPayResult.is_fp_open = false;
                }
            } else {
                cashierPayResult.is_fp_open = true;
            }
        }
        return cashierPayResult;
    }
}
