/*
 * Turns a pay-request response into a PayDoPayData and accepts two shapes. The wrapped form
 * carries response.header and response.result, while the flat form uses the given object as the
 * result itself. From the result it copies status fields and, from its data object, signing and
 * order fields. Four of those fields fall back to a camelCase key when the lower-case key yields
 * nothing.
 */
package com.iqiyi.payment.parser;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.payment.model.PayDoPayData;

import org.json.JSONObject;

public class PayDoPayDataParser extends PayBaseParser<PayDoPayData> {
    @Override
    public PayDoPayData parse(JSONObject json) {
        JSONObject resultJson;
        PayDoPayData payDoPayData = new PayDoPayData();
        if (json.has("response")) {
            JSONObject responseJson = json.optJSONObject("response");
            JSONObject headerJson = responseJson.optJSONObject("header");
            // Only the wrapped form carries respcode and reason, read from the header with an
            // empty default. In the flat form they stay unset.
            payDoPayData.respcode = readString(headerJson, "respcode", "");
            payDoPayData.reason = readString(headerJson, "reason", "");
            resultJson = responseJson.optJSONObject("result");
        } else {
            resultJson = json;
        }
        if (resultJson != null) {
            // org.json optString returns an empty string for a missing key, so these fields are
            // never null once a result object exists.
            payDoPayData.code = resultJson.optString("code");
            payDoPayData.message = resultJson.optString("message");
            if (CommonUtils.isEmpty(payDoPayData.message)) {
                payDoPayData.message = resultJson.optString("msg");
            }
            payDoPayData.payType = resultJson.optString("payType");
            payDoPayData.serviceCode = resultJson.optString("serviceCode");
            payDoPayData.peopleId = resultJson.optString("peopleId");
            JSONObject dataJson = resultJson.optJSONObject("data");
            if (dataJson != null) {
                // content is read twice: once as text, which for an object value is its JSON text,
                // and once as an object, from which is_fp_open is taken when content is an object.
                payDoPayData.content = dataJson.optString("content");
                JSONObject contentJson = dataJson.optJSONObject("content");
                if (contentJson != null) {
                    payDoPayData.isFingerprintOpen = contentJson.optString("is_fp_open");
                }
                payDoPayData.orderCode = dataJson.optString("orderCode");
                payDoPayData.sign = dataJson.optString("sign");
                payDoPayData.timeStamp = dataJson.optString("timestamp");
                // For example, if data has only timeStamp, the timestamp lookup yields an empty
                // string and the second lookup supplies the value. The same fallback applies to
                // noncestr, partnerid and prepayid.
                if (CommonUtils.isEmpty(payDoPayData.timeStamp)) {
                    payDoPayData.timeStamp = dataJson.optString("timeStamp");
                }
                payDoPayData.nonceNum = dataJson.optString("noncestr");
                if (CommonUtils.isEmpty(payDoPayData.nonceNum)) {
                    payDoPayData.nonceNum = dataJson.optString("nonceNum");
                }
                payDoPayData.wpackage = dataJson.optString("package");
                payDoPayData.partnerId = dataJson.optString("partnerid");
                if (CommonUtils.isEmpty(payDoPayData.partnerId)) {
                    payDoPayData.partnerId = dataJson.optString("partnerId");
                }
                payDoPayData.prepayId = dataJson.optString("prepayid");
                if (CommonUtils.isEmpty(payDoPayData.prepayId)) {
                    payDoPayData.prepayId = dataJson.optString("prepayId");
                }
                payDoPayData.order_code = dataJson.optString("order_code");
                payDoPayData.orderCode = dataJson.optString("orderCode");
                payDoPayData.redirectUrl = dataJson.optString("redirectUrl");
                payDoPayData.orderId = dataJson.optString("orderId", "");
                payDoPayData.wxsign_url = dataJson.optString("url", "");
            }
        }
        return payDoPayData;
    }
}
