/*
 * Builds ready-to-send HTTP POST requests for payment endpoints and returns them without sending
 * them. Two request styles are used. In sendSmsCode and payByCard, the same key/value pairs go
 * into a map that SignUtils.signParamsFiltered signs with the auth cookie, and are then sent as
 * plain form params along with that "sign". In requestPwdRule and setUserPassword, the fields are
 * packed by buildSignedContent into one encrypted "content" param, sent next to a "w_h" value from
 * CryptoToolbox. Each request gets its URL from UrlConfig, and a parser and response model that
 * decide how the reply is read.
 */
package com.velreren.financesdk.forpay.api;

import android.content.Context;

import com.iqiyi.security.crypto.CryptoToolbox;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.bankcard.parsers.WBankCardPayParser;
import com.velreren.financesdk.forpay.base.init.ExternalManager;
import com.velreren.financesdk.forpay.base.request.RequestHelper;
import com.velreren.financesdk.forpay.config.PayChannel;
import com.velreren.financesdk.forpay.config.UrlConfig;
import com.velreren.financesdk.forpay.smallchange.model.CommonResponseModel;
import com.velreren.financesdk.forpay.smallchange.model.SmallChangeSendSmsRespModel;
import com.velreren.financesdk.forpay.smallchange.parsers.CommonForPayParser;
import com.velreren.financesdk.forpay.smallchange.parsers.SmallChangeSendSmsParser;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.DeviceIds;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.ParamFormatter;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.velreren.net.adapter.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class PayApi extends RequestHelper {

    /**
     * paramsMap is used only to compute the sign, so its five entries must match the five addParam
     * calls below key for key and value for value, or the server-side sign check cannot agree.
     */
    public static HttpRequest<SmallChangeSendSmsRespModel> sendSmsCode(String orderCode, String mobile) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("order_code", orderCode);
        paramsMap.put("uid", DeviceUtils.getUserId());
        paramsMap.put("mobile", mobile);
        paramsMap.put("platform", PayChannel.getChannelCode());
        String authcookie = DeviceUtils.getAuthCookie();
        paramsMap.put("authcookie", authcookie);
        // The auth cookie is both a signed field and the secret appended to the signed string.
        // With filterNullParams true, fields with empty values are left out of the signed string.
        // If the auth cookie is empty, signParamsFiltered returns null.
        String sign = SignUtils.signParamsFiltered(paramsMap, authcookie, true);
        HttpRequest.HttpRequestBuilder<SmallChangeSendSmsRespModel> builder = new HttpRequest.HttpRequestBuilder<>();
        // Shared builder settings from RequestHelper are applied first; the endpoint-specific URL,
        // params and parser follow.
        RequestHelper.applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-bank-pay/validPay/sendsms");
        builder.addParam("order_code", orderCode);
        builder.addParam("uid", DeviceUtils.getUserId());
        builder.addParam("mobile", mobile);
        builder.addParam("platform", PayChannel.getChannelCode());
        builder.addParam("authcookie", authcookie);
        builder.addParam("sign", sign);
        builder.setParser(new SmallChangeSendSmsParser());
        builder.setResponseType(SmallChangeSendSmsRespModel.class);
        builder.setMethod(HttpRequest.Method.POST);
        return builder.build();
    }

    /**
     * Adds "cversion" and RequestHelper's common params to the caller's map, so the map must be
     * non-null and mutable. It then merges that map over "nounce", "timestamp" and "version"
     * entries, formats the result with ParamFormatter and returns the string produced by
     * CryptoToolbox.encrypt.
     */
    public static String buildSignedContent(Map<String, String> paramsMap) {
        Map<String, String> contentMap = new HashMap<>();
        // "nounce" and "timestamp" come from two separate currentTimeMillis calls, so they can
        // differ by a millisecond.
        contentMap.put("nounce", String.valueOf(System.currentTimeMillis()));
        contentMap.put("timestamp", System.currentTimeMillis() + "");
        contentMap.put("version", "1.0.0");
        paramsMap.put("cversion", DeviceUtils.getClientVersion());
        RequestHelper.addCommonParams(paramsMap);
        if (paramsMap != null) {
            // putAll runs after the three fixed entries, so a caller key named "version",
            // "timestamp" or "nounce" replaces the fixed value.
            contentMap.putAll(paramsMap);
        }
        return CryptoToolbox.encrypt(ParamFormatter.format(contentMap));
    }

    /**
     * Puts the password and the device value from DeviceUtils.getDfp into the encrypted content,
     * then posts it to the wallet "security/pwd/rule" path. CommonForPayParser turns the reply
     * into a CommonResponseModel.
     */
    public static HttpRequest<CommonResponseModel> requestPwdRule(String pwd) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("password", pwd);
        paramsMap.put("device_dfp", DeviceUtils.getDfp());
        HttpRequest.HttpRequestBuilder<CommonResponseModel> builder = new HttpRequest.HttpRequestBuilder<>();
        RequestHelper.applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/pwd/rule");
        builder.addParam("content", buildSignedContent(paramsMap));
        // The w_h value is sent next to the encrypted content and is not part of it.
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setMethod(HttpRequest.Method.POST);

        builder.setResponseType(CommonResponseModel.class);
        builder.setParser(new CommonForPayParser());
        builder.setMethod(HttpRequest.Method.POST);
        return builder.build();
    }

    /**
     * Collects card, password, order, SMS and device fields into 21 map entries and signs them
     * with the auth cookie. The same 21 values are then added as form params, plus "sign". Any
     * field added to one list must be added to the other with the same value, or the sign no
     * longer covers the request.
     */
    public static HttpRequest<WBankCardPayModel> payByCard(String card_id, String pwd, String order_code, String sms_key, String sms_code, String challenge,
                                                    String authType) {
        // The Context comes from the ExternalManager singleton rather than a parameter. It is used
        // by PayChannel and the DeviceIds lookups below.
        Context context = ExternalManager.getInstance().context;
        String platform = PayChannel.getChannelCode(context);
        String uid = DeviceUtils.getUserId();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("card_id", card_id);
        paramsMap.put("uid", uid);
        paramsMap.put("password", pwd);
        paramsMap.put("order_code", order_code);
        paramsMap.put("sms_key", sms_key);
        paramsMap.put("sms_code", sms_code);
        paramsMap.put("platform", platform);
        String authcookie = DeviceUtils.getAuthCookie();
        paramsMap.put("authcookie", authcookie);
        String dfp = DeviceUtils.getDfp();
        paramsMap.put("dfp", dfp);
        String qiyi_id = DeviceUtils.getQiyiId();
        paramsMap.put("qiyi_id", qiyi_id);
        String device_id = DeviceUtils.getQiyiId();
        paramsMap.put("device_id", device_id);

        String client_version = DeviceUtils.getClientVersion();
        paramsMap.put("client_version", client_version);
        String client_code = DeviceUtils.getClientCode();
        paramsMap.put("client_code", client_code);
        // plugin_version is the fixed text "unknown" in both the signed map and the form params.
        paramsMap.put("plugin_version", "unknown");
        String client_os_version = DeviceIds.getOsVersion(context);
        paramsMap.put("client_os_version", client_os_version);
        String android_id = DeviceIds.getAndroidId(context);
        paramsMap.put("android_id", android_id);
        String android_imei = DeviceIds.getImei(context);
        paramsMap.put("android_imei", android_imei);
        paramsMap.put("authType", authType);
        paramsMap.put("challenge", challenge);
        // getAgentType and getPtid are called again at the addParam stage, so the sign matches
        // only if both calls return the same value.
        paramsMap.put("agenttype", DeviceUtils.getAgentType());
        paramsMap.put("ptid", DeviceUtils.getPtid());
        // Signing happens after all 21 entries are in place. Entries with empty values are left
        // out of the signed string but are still passed to addParam.
        String sign = SignUtils.signParamsFiltered(paramsMap, authcookie, true);
        HttpRequest.HttpRequestBuilder<WBankCardPayModel> builder = new HttpRequest.HttpRequestBuilder<>();
        // Uses RequestHelper.applyConfig with argument 0, whereas the other methods here use
        // applyDefaultConfig.
        RequestHelper.applyConfig(builder, 0);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-bank-pay/money_plus/pay");
        builder.addParam("card_id", card_id);
        builder.addParam("uid", uid);
        builder.addParam("password", pwd);
        builder.addParam("order_code", order_code);
        builder.addParam("sms_key", sms_key);
        builder.addParam("sms_code", sms_code);
        builder.addParam("platform", platform);
        builder.addParam("authcookie", authcookie);
        builder.addParam("dfp", dfp);
        builder.addParam("qiyi_id", qiyi_id);
        builder.addParam("device_id", device_id);
        builder.addParam("client_version", client_version);
        builder.addParam("plugin_version", "unknown");
        builder.addParam("client_os_version", client_os_version);
        builder.addParam("client_code", client_code);
        builder.addParam("android_id", android_id);
        builder.addParam("android_imei", android_imei);
        builder.addParam("authType", authType);
        builder.addParam("agenttype", DeviceUtils.getAgentType());
        builder.addParam("ptid", DeviceUtils.getPtid());
        builder.addParam("challenge", challenge);
        builder.addParam("sign", sign);
        builder.setParser(new WBankCardPayParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBankCardPayModel.class);
        return builder.build();
    }

    /**
     * Sends the new password under the key "pwd" inside the encrypted content. The local map is
     * mutable, which buildSignedContent needs because it adds entries to it.
     */
    public static HttpRequest<CommonResponseModel> setUserPassword(String pwd) {
        Map<String, String> params = new HashMap<>();
        params.put("pwd", pwd);

        HttpRequest.HttpRequestBuilder<CommonResponseModel> builder = new HttpRequest.HttpRequestBuilder<>();
        RequestHelper.applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "pay-web-qiyiwallet/upgrade/setUserPwd");
        builder.addParam("content", buildSignedContent(params));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new CommonForPayParser());
        builder.setResponseType(CommonResponseModel.class);
        builder.setMethod(HttpRequest.Method.POST);
        return builder.build();
    }

}
