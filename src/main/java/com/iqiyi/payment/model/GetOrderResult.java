package com.iqiyi.payment.model;

import com.iqiyi.basepay.parser.PayBaseModel;

import org.json.JSONObject;

/**
 * The VIP getOrder answer: the bank pay object (cards, fingerprint state) for the finance SDK.
 */
public class GetOrderResult extends PayBaseModel {
    public String code = "";
    public String message = "";
    public PayData payData = new PayData();

    public static class PayData {
        public PayObject payObject = new PayObject(new JSONObject());
    }

    public static class PayObject {
        private final JSONObject json;

        public PayObject(JSONObject json) {
            this.json = json;
        }

        public JSONObject getOriginalJsonObj() {
            return json;
        }

        public String getString(String key) {
            return json.optString(key);
        }
    }
}
