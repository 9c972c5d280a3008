/*
 * Holds one bank card's fields and fills them from JSON in one of two ways. parseCard reads a
 * JSONObject with the base class readers. parseExtraCard reads a raw string with strict getters.
 * isSelected is set only through setSelected; neither parser touches it.
 */
package com.velreren.financesdk.forpay.bankcard.models;

import android.text.TextUtils;

import com.iqiyi.basepay.parser.PayBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class WBankCardModel extends PayBaseModel {
    public String bank_code = "";
    public String bank_name = "";
    public String card_id = "";
    public String card_num_last = "";
    public String card_type = "";
    public String pay_type = "";
    public String bank_icon = "";
    public boolean secondCheckIdentity;
    public boolean cardValidityDisplay;
    public boolean cardCvv2Display;
    public boolean isSelected = false;

    /**
     * A null object returns at once and leaves every field unchanged. A thrown exception is
     * logged, and fields already assigned keep their new values.
     */
    public void parseCard(JSONObject json) {
        if (json == null)
            return;
        try {
            bank_code = readString(json, "bank_code");
            bank_name = readString(json, "bank_name");
            // The id is looked up under "cardId" first and under "card_id" only when that is
            // empty. So {"cardId":"12","card_id":"34"} yields "12", and {"card_id":"34"} yields
            // "34".
            card_id = readString(json, "cardId");
            if (TextUtils.isEmpty(card_id)) {
                card_id = readString(json, "card_id");
            }
            card_num_last = readString(json, "card_num_last");
            card_type = readString(json, "card_type");
            pay_type = readString(json, "pay_type");
            bank_icon = readString(json, "bank_icon");
            secondCheckIdentity = readBoolean(json, "second_checkIdentity");
            cardValidityDisplay = readBoolean(json, "card_validity_display");
            cardCvv2Display = readBoolean(json, "card_cvv2_display");
        } catch (Exception e) {
            com.velreren.financesdk.forpay.log.PayLog.error(e);
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Reads the camelCase keys, unlike parseCard. getString and getBoolean throw when a key is
     * missing, so parsing stops at that key and the later fields keep their old values.
     */
    public void parseExtraCard(String json) {
        try {
            // A malformed string throws here, before any field changes. The exception is printed
            // rather than rethrown.
            JSONObject jsonObject = new JSONObject(json);
            card_id = jsonObject.getString("card_id");
            bank_name = jsonObject.getString("bank_name");
            bank_code = jsonObject.getString("bank_code");
            card_num_last = jsonObject.getString("card_num_last");
            card_type = jsonObject.getString("card_type");
            secondCheckIdentity = jsonObject.getBoolean("secondCheckIdentity");
            cardValidityDisplay = jsonObject.getBoolean("cardValidityDisplay");
            cardCvv2Display = jsonObject.getBoolean("cardCvv2Display");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
