/*
 * Parses a bank-card payment response into WBankCardPayModel, first copying code, msg and the raw
 * JSON text. Fields are then read from "data" according to the code. "A00000" fills the order
 * details and "RISK00001" fills the SMS verification fields. CARD00006, SMS00002, RISK00002 and
 * any other code read nothing from "data".
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.iqiyi.basepay.parser.PayBaseParser;

import org.json.JSONObject;

public class WBankCardPayParser extends PayBaseParser<WBankCardPayModel> {

    @Override
    public WBankCardPayModel parse(JSONObject json) {
        String code;
        WBankCardPayModel payModel = new WBankCardPayModel();
        // The whole response is kept as text, including fields this parser does not map.
        payModel.jsonData = json.toString();
        payModel.code = readString(json, "code");
        payModel.msg = readString(json, "msg");
        code = payModel.code;
        JSONObject data = readObj(json, "data");
        // Codes are matched as exact, case-sensitive strings.
        if (code.equals("A00000")) {
            payModel.order_code = readString(data, "order_code");
            payModel.create_time = readString(data, "create_time");
            payModel.order_status = readString(data, "order_status");
            payModel.fee = readString(data, "fee");
            payModel.uid = readString(data, "uid");
            payModel.pay_type = readString(data, "pay_type");
            payModel.subject = readString(data, "subject");
            payModel.partner = readString(data, "partner");
            payModel.mobile = readString(data, "mobile");
            payModel.partner_order_no = readString(data, "partner_order_no");
            payModel.extra_common_param = readString(data, "extra_common_param");
            payModel.service_id = readString(data, "service_id");
            payModel.pid = readString(data, "pid");
        } else if (code.equals("CARD00006") || code.equals("SMS00002")) {

        } else if (code.equals("RISK00001")) {
            // mobile comes from the same "mobile" key here as in the success branch.
            payModel.mobile = readString(data, "mobile");
            payModel.sms_key = readString(data, "sms_key");
            payModel.sms_code_length = readString(data, "sms_code_length");
            payModel.sms_template = readString(data, "sms_template");
        } else if (code.equals("RISK00002")) {

        }
        return payModel;
    }
}
