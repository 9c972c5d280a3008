/*
 * Parses a promotion response into WPromotionalInfoModel. code and msg come from the top level.
 * The discount, flags, user name, token and a list of notice strings come from "data". When "data"
 * is absent, only code and msg are set.
 */
package com.velreren.financesdk.forpay.bankcard.parsers;

import com.velreren.financesdk.forpay.bankcard.models.WPromotionalInfoModel;
import com.iqiyi.basepay.parser.PayBaseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WPromotionalInfoParser extends PayBaseParser<WPromotionalInfoModel> {
    @Override
    public WPromotionalInfoModel parse(JSONObject json) {
        WPromotionalInfoModel promotionalInfoModel = new WPromotionalInfoModel();
        promotionalInfoModel.code = readString(json, "code");
        promotionalInfoModel.msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        if (data != null) {
            promotionalInfoModel.off_price = readInt(data, "off_price");
            // Each flag falls back to false when its key is missing. The "bindMobile" key is
            // stored in hasBindTel.
            promotionalInfoModel.has_off = readBoolean(data, "has_off", false);
            promotionalInfoModel.hasBindTel = readBoolean(data, "bindMobile", false);
            promotionalInfoModel.display = readBoolean(data, "display", false);
            promotionalInfoModel.userName = readString(data, "userName");
            promotionalInfoModel.accessToken = readString(data, "accessToken");
            JSONArray docs = readArr(data, "docs");
            // noticeList is replaced with a new list only when "docs" exists. optString turns a
            // non-string entry into its text form, so the list size always equals the array
            // length.
            if (docs != null) {
                promotionalInfoModel.noticeList = new ArrayList<>();
                for (int i = 0; i < docs.length(); i++) {
                    promotionalInfoModel.noticeList.add(docs.optString(i));
                }
            }
        }
        return promotionalInfoModel;
    }
}
