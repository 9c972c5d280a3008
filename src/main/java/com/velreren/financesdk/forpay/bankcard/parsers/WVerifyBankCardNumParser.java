/*
 * Parses a bank-card number check response into WVerifyBankCardNumModel. code and msg are always
 * read. Card, bank, user, order, protocol, discount, gift, fee and input-requirement fields come
 * from "data". When "data" is absent, every data-backed field keeps the model's initial value.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.velreren.financesdk.forpay.bankcard.models.WVerifyBankCardNumModel;
import com.iqiyi.basepay.parser.PayBaseParser;

import org.json.JSONObject;

public class WVerifyBankCardNumParser extends PayBaseParser<WVerifyBankCardNumModel> {
    @Override
    public WVerifyBankCardNumModel parse(JSONObject json) {
        WVerifyBankCardNumModel verifyBankCardNumModel = new WVerifyBankCardNumModel();
        verifyBankCardNumModel.code = readString(json, "code");
        verifyBankCardNumModel.msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        if (data != null) {
            verifyBankCardNumModel.bank_code = readString(data, "bank_code");
            verifyBankCardNumModel.bank_name = readString(data, "bank_name");
            verifyBankCardNumModel.card_type = readString(data, "card_type");
            verifyBankCardNumModel.card_type_string = readString(data, "card_type_string");
            verifyBankCardNumModel.card_num_last = readString(data, "card_num_last");
            verifyBankCardNumModel.id_card = readString(data, "id_card");
            // is_wallet_pwd_set is kept as a string and is not converted to a boolean like the
            // flags below.
            verifyBankCardNumModel.is_wallet_pwd_set = readString(data, "is_wallet_pwd_set");
            verifyBankCardNumModel.order_code = readString(data, "order_code");
            verifyBankCardNumModel.uid = readString(data, "uid");
            verifyBankCardNumModel.user_name = readString(data, "user_name");
            verifyBankCardNumModel.bank_protocol_url = readString(data, "bank_protocol_url");
            verifyBankCardNumModel.bank_protocol_name = readString(data, "bank_protocol_name");
            verifyBankCardNumModel.addition_protocol_url = readString(data, "addition_protocol_url");
            verifyBankCardNumModel.addition_protocol_name = readString(data, "addition_protocol_name");
            verifyBankCardNumModel.subject = readString(data, "subject");
            verifyBankCardNumModel.off_price = readInt(data, "off_price");
            verifyBankCardNumModel.has_off = readBoolean(data, "has_off", false);
            verifyBankCardNumModel.has_gift = readBoolean(data, "has_gift", false);
            verifyBankCardNumModel.gift_msg = readString(data, "gift_msg");
            // Two keys are renamed on the way in: "mobile_phone" goes to telphoneNum here, and
            // "id_card_display" goes to isShowIdCardNum below.
            verifyBankCardNumModel.telphoneNum = readString(data, "mobile_phone");
            // fee and off_price go through readInt, so they are integers here. WBankCardPayParser,
            // by contrast, stores fee as a string.
            verifyBankCardNumModel.fee = readInt(data, "fee");
            // Like the other flags, these default to false when missing, so a response without
            // them leaves both requirements false.
            verifyBankCardNumModel.needCvv = readBoolean(data, "needCvv", false);
            verifyBankCardNumModel.needExpireTime = readBoolean(data, "needExpireTime", false);
            verifyBankCardNumModel.isShowIdCardNum = readBoolean(data, "id_card_display", false);
        }
        return verifyBankCardNumModel;
    }
}
