/*
 * Builds the HTTP requests for a bank-card payment flow: card lists and BIN lookups, identity and
 * SMS checks, card payment, password rules and setting, and fingerprint challenges. It also runs
 * one callback-driven check of whether fingerprint payment is available. Each builder method
 * creates an HttpRequestBuilder and calls applyDefaultConfig on it first. It then sets a URL from
 * UrlConfig or FingerprintUrlConfig, POST, a parser and a response type, and returns the built
 * request; sending it is left to the caller. Parameters go out in one of three shapes: plain
 * fields, plain fields plus a sign computed over the same values, or one encrypted content field
 * sent with w_h. Session and device values are read from DeviceUtils, DeviceIds or ConfigHelper
 * getters at build time, so a request carries the values current when it was built.
 */
package com.velreren.financesdk.forpay.api.request;

import android.content.Context;

import com.iqiyi.finance.fingerprintpay.callback.AuthResultCallback;
import com.iqiyi.finance.fingerprintpay.model.BaseFingerprintPayResponse;
import com.iqiyi.finance.fingerprintpay.net.FingerprintUrlConfig;
import com.iqiyi.finance.fingerprintpay.request.FingerprintApi;
import com.iqiyi.finance.fingerprintpay.config.ConfigHelper;
import com.iqiyi.finance.fingerprintpay.config.PassportUtils;
import com.iqiyi.security.crypto.CryptoToolbox;
import com.velreren.financesdk.forpay.bankpay.listener.StatusCallback;
import com.velreren.financesdk.forpay.base.init.ExternalManager;
import com.velreren.financesdk.forpay.base.request.RequestHelper;
import com.velreren.financesdk.forpay.bankcard.models.FValidatePwdResponseModel;
import com.velreren.financesdk.forpay.bankcard.models.FingerprintForPayResponse;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardListModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardOfferAndGiftModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.bankcard.models.WGetSmsModel;
import com.velreren.financesdk.forpay.bankcard.models.WGetVirtualOrderModel;
import com.velreren.financesdk.forpay.bankcard.models.WPromotionalInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WSetPwdModel;
import com.velreren.financesdk.forpay.bankcard.models.WSmsCodeModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyBankCardNumModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsCodeModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyUserInfoModel;
import com.velreren.financesdk.forpay.bankcard.parsers.FingerprintForPayResponseParser;
import com.velreren.financesdk.forpay.bankcard.parsers.PwdRuleParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WBankCardInfoParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WBankCardListParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WBankCardOfferAndGiftParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WBankCardPayParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WGetSmsParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WGetVirtualOrderParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WPromotionalInfoParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WSetPwdParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WSmsCodeParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WVerifyBankCardNumParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WVerifySmsCodeParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WVerifySmsParser;
import com.velreren.financesdk.forpay.bankcard.parsers.WVerifyUserInfoParser;
import com.velreren.financesdk.forpay.api.PayApi;
import com.velreren.financesdk.forpay.config.PayChannel;
import com.velreren.financesdk.forpay.config.UrlConfig;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.DeviceIds;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.ParamFormatter;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, and none of them keeps state between calls. Extending RequestHelper
 * lets the builders call applyDefaultConfig without a class prefix.
 */
public class BankCardApi extends RequestHelper {

    /**
     * Sends the six arguments as plain form fields. The sign is taken as given: this method
     * neither computes it nor checks it against the other values.
     */
    public static HttpRequest<WBankCardOfferAndGiftModel> queryOrderActivity(String cardId, String userId, String orderCode,
                                                                             String platform, String authCookie, String sign) {
        HttpRequest.HttpRequestBuilder<WBankCardOfferAndGiftModel> builder = new HttpRequest.HttpRequestBuilder<>();
        // Each builder in this class applies the shared defaults right after creating the builder,
        // before setting its own URL, params and parser.
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "bank/order/activity");
        builder.addParam("card_id", cardId);
        builder.addParam("user_id", userId);
        builder.addParam("order_code", orderCode);
        builder.addParam("platform", platform);
        builder.addParam("authcookie", authCookie);
        builder.addParam("sign", sign);
        builder.setParser(new WBankCardOfferAndGiftParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBankCardOfferAndGiftModel.class);
        return builder.build();
    }

    /**
     * Nothing here is signed or encrypted. The whole map is copied onto the request by addParams,
     * so any sign or auth cookie must already be inside it.
     */
    public static HttpRequest<WBankCardListModel> queryBankCardList(Map<String, String> params) {
        HttpRequest.HttpRequestBuilder<WBankCardListModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/cardList");
        builder.setParser(new WBankCardListParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBankCardListModel.class);
        addParams(params, builder);
        return builder.build();
    }

    /**
     * 构建加密参数
     */
    public static String buildEncryptedParams(Map<String, String> params) {
        // Defaults go into the map first and the caller's params are merged afterwards, so a
        // caller key with the same name replaces the default. For example, passing version "2.0"
        // sends "2.0", not "1.0.0". cversion is put after the merge, so a caller's cversion is
        // always overwritten by the client version.
        Map<String, String> baseParams = new HashMap<>();
        // nounce and timestamp come from two separate clock reads. They are usually equal but can
        // differ by a millisecond if the clock ticks between the calls.
        baseParams.put("nounce", String.valueOf(System.currentTimeMillis()));
        baseParams.put("timestamp", "" + System.currentTimeMillis());
        baseParams.put("version", "1.0.0");
        baseParams.put("authcookie", DeviceUtils.getAuthCookie());

        // With null params, only the five defaults plus cversion are formatted and encrypted.
        if (params != null) {
            baseParams.putAll(params);
        }
        baseParams.put("cversion", DeviceUtils.getClientVersion());

        // The merged map is flattened to one string by ParamFormatter and then encrypted. The
        // result is what callers send as the content field.
        return CryptoToolbox.encrypt(ParamFormatter.format(baseParams));
    }

    /**
     * Unlike buildEncryptedParams, this adds no nounce, timestamp, version, auth cookie or
     * cversion; it encrypts exactly what is in the map. A null map yields an empty string, which
     * callers still send as content.
     */
    public static String encryptContent(Map<String, String> map) {
        if (map == null) return "";
        return CryptoToolbox.encrypt(ParamFormatter.format(map));
    }

    /**
     * Parsed with the same parser and model as signAndPay, so callers of either method get the
     * same response shape.
     */
    public static HttpRequest<WVerifySmsCodeModel> queryOrder(Map<String, String> params) {
        HttpRequest.HttpRequestBuilder<WVerifySmsCodeModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/order/query");
        builder.setParser(new WVerifySmsCodeParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifySmsCodeModel.class);
        addParams(params, builder);
        return builder.build();
    }

    /**
     * The response is parsed as WGetSmsModel. All request fields come from the caller's map
     * through addParams.
     */
    public static HttpRequest<WGetSmsModel> requestSecondCheck(Map<String, String> params) {
        HttpRequest.HttpRequestBuilder<WGetSmsModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/secondCheckIdentity");
        builder.setParser(new WGetSmsParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WGetSmsModel.class);
        addParams(params, builder);
        return builder.build();
    }

    /**
     * Like the other map-based builders, this relies on the caller to put any sign and session
     * values into params.
     */
    public static HttpRequest<WVerifySmsModel> paySmsCard(Map<String, String> params) {
        HttpRequest.HttpRequestBuilder<WVerifySmsModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/smsCardPay");
        builder.setParser(new WVerifySmsParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifySmsModel.class);
        addParams(params, builder);
        return builder.build();
    }

    /**
     * All seven arguments, including the caller's sign, are packed into a single encrypted content
     * field through encryptContent. None of them travels as a plain field; only content and w_h
     * are sent.
     */
    public static HttpRequest<WVerifyBankCardNumModel> verifyBankCardNum(String authcookie, String order_code,
                                                                         String card_num, String platform, String uid, String is_contract, String sign) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("authcookie", authcookie);
        paramsMap.put("order_code", order_code);
        paramsMap.put("card_num", card_num);
        paramsMap.put("platform", platform);
        paramsMap.put("uid", uid);
        paramsMap.put("is_contract", is_contract);
        paramsMap.put("sign", sign);

        HttpRequest.HttpRequestBuilder<WVerifyBankCardNumModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        // The trailing question mark is part of the URL string. The parameters themselves are
        // added through addParam, not written into the URL.
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/route?");
        builder.addParam("content", encryptContent(paramsMap));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WVerifyBankCardNumParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifyBankCardNumModel.class);
        return builder.build();
    }

    /**
     * Sends the password together with the dfp value, wrapped by PayApi.buildSignedContent into
     * content. It goes to the wallet base URL rather than the pay base URL.
     */
    public static HttpRequest<FValidatePwdResponseModel> checkPasswordRule(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("device_dfp", DeviceUtils.getDfp());

        HttpRequest.HttpRequestBuilder<FValidatePwdResponseModel> builder = new HttpRequest.HttpRequestBuilder<>();
        RequestHelper.applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/pwd/rule");
        builder.addParam("content", PayApi.buildSignedContent(params));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(FValidatePwdResponseModel.class);
        builder.setParser(new PwdRuleParser());
        builder.setMethod(HttpRequest.Method.POST);
        return builder.build();
    }

    /**
     * Collects the caller's values, session values and device identifiers into paramsSign and
     * signs that map with the auth cookie as key. It then sends every one of those 21 values again
     * as plain fields, plus the sign. The two lists must stay in step: a key added to one but not
     * the other makes the sent values differ from the signed ones.
     */
    public static HttpRequest<WBankCardPayModel> payByBankCard(String card_id, String password, String order_code,
                                                               String sms_key, String sms_code, String challenge, String authType) {
        // The channel code and all three DeviceIds lookups take this context, which is read from
        // the ExternalManager singleton at call time.
        Context context = ExternalManager.getInstance().context;
        String platform = PayChannel.getChannelCode(context);
        String uid = DeviceUtils.getUserId();

        Map<String, String> paramsSign = new HashMap<>();
        paramsSign.put("card_id", card_id);
        paramsSign.put("uid", uid);
        paramsSign.put("password", password);
        paramsSign.put("order_code", order_code);
        paramsSign.put("sms_key", sms_key);
        paramsSign.put("sms_code", sms_code);
        paramsSign.put("platform", platform);

        // Each session and device value is read once into a local, so the signed map and the sent
        // field carry the very same string even if a getter would return something else on a
        // second call.
        String authcookie = DeviceUtils.getAuthCookie();
        paramsSign.put("authcookie", authcookie);
        String dfp = DeviceUtils.getDfp();
        paramsSign.put("dfp", dfp);
        String qiyi_id = DeviceUtils.getQiyiId();
        paramsSign.put("qiyi_id", qiyi_id);
        // device_id is filled from the same getQiyiId getter as qiyi_id, so both fields carry
        // identical values.
        String device_id = DeviceUtils.getQiyiId();
        paramsSign.put("device_id", device_id);
        String client_version = DeviceUtils.getClientVersion();
        paramsSign.put("client_version", client_version);
        String client_code = DeviceUtils.getClientCode();
        paramsSign.put("client_code", client_code);

        // plugin_version is the fixed string "unknown" in both the signed map and the sent fields.
        paramsSign.put("plugin_version", "unknown");
        String client_os_version = DeviceIds.getOsVersion(context);
        paramsSign.put("client_os_version", client_os_version);
        String android_id = DeviceIds.getAndroidId(context);
        paramsSign.put("android_id", android_id);
        String android_imei = DeviceIds.getImei(context);
        paramsSign.put("android_imei", android_imei);
        paramsSign.put("authType", authType);
        paramsSign.put("challenge", challenge);
        // agenttype and ptid are not cached in locals. They are read again when the fields are
        // added, so they match the signed values only while these getters return the same result.
        paramsSign.put("agenttype", DeviceUtils.getAgentType());
        paramsSign.put("ptid", DeviceUtils.getPtid());

        // Signing happens after all 21 entries are in place. Anything put into paramsSign after
        // this line would not be covered by the sign. The true flag and the filtering are handled
        // inside SignUtils.
        String sign = SignUtils.signParamsFiltered(paramsSign, authcookie, true);

        HttpRequest.HttpRequestBuilder<WBankCardPayModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/pay?");
        builder.addParam("card_id", card_id);
        builder.addParam("uid", uid);
        builder.addParam("password", password);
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
        // The sign is added last, next to the fields it was computed from.
        builder.addParam("sign", sign);
        builder.setParser(new WBankCardPayParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBankCardPayModel.class);
        return builder.build();
    }

    /**
     * Signs four values with signParams, keyed by the auth cookie, then sends the same four values
     * plus the sign. The auth cookie getter runs three times: once for the map, once for the key
     * and once for the field. The three agree only while the session cookie does not change during
     * the call.
     */
    public static HttpRequest<WSmsCodeModel> sendSmsCode(String order_code, String cache_key, String platform) {
        Map<String, String> paramsSign = new HashMap<>();
        paramsSign.put("authcookie", DeviceUtils.getAuthCookie());
        paramsSign.put("order_code", order_code);
        paramsSign.put("cache_key", cache_key);
        paramsSign.put("platform", platform);

        String sign = SignUtils.signParams(paramsSign, DeviceUtils.getAuthCookie());

        HttpRequest.HttpRequestBuilder<WSmsCodeModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/sendsms?");
        builder.addParam("authcookie", DeviceUtils.getAuthCookie());
        builder.addParam("order_code", order_code);
        builder.addParam("cache_key", cache_key);
        builder.addParam("platform", platform);
        builder.addParam("sign", sign);
        builder.setParser(new WSmsCodeParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WSmsCodeModel.class);
        return builder.build();
    }

    /**
     * content is sent exactly as the caller passes it, alongside w_h. This method does no
     * encryption or signing of its own.
     */
    public static HttpRequest<WGetVirtualOrderModel> prepareVirtualOrder(String content) {
        HttpRequest.HttpRequestBuilder<WGetVirtualOrderModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "card/prepareOrder.action?");
        builder.addParam("content", content);
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WGetVirtualOrderParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WGetVirtualOrderModel.class);
        return builder.build();
    }

    /**
     * Five plain fields, with the sign supplied by the caller and passed through unchanged.
     */
    public static HttpRequest<WPromotionalInfoModel> queryPromotionalInfo(String authcookie, String order_code,
                                                                          String platform, String user_id, String sign) {
        HttpRequest.HttpRequestBuilder<WPromotionalInfoModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "bank/activity/doc?");
        builder.addParam("authcookie", authcookie);
        builder.addParam("order_code", order_code);
        builder.addParam("platform", platform);
        builder.addParam("user_id", user_id);
        builder.addParam("sign", sign);
        builder.setParser(new WPromotionalInfoParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WPromotionalInfoModel.class);
        return builder.build();
    }

    /**
     * Card number, validity, CVV2, mobile, certificate number and user name are not sent as plain
     * fields. All thirteen arguments, including the caller's sign, are encrypted together into
     * content. The auth_cookie argument is stored under the key authcookie.
     */
    public static HttpRequest<WVerifyUserInfoModel> verifyUserInfo(String auth_cookie, String order_code, String uid,
                                                                   String card_num, String card_type, String card_validity, String card_cvv2, String card_mobile,
                                                                   String cert_num, String platform, String user_name,String dfp, String sign) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("authcookie", auth_cookie);
        paramsMap.put("order_code", order_code);
        paramsMap.put("uid", uid);
        paramsMap.put("card_num", card_num);
        paramsMap.put("card_type", card_type);
        paramsMap.put("card_validity", card_validity);
        paramsMap.put("card_cvv2", card_cvv2);
        paramsMap.put("card_mobile", card_mobile);
        paramsMap.put("cert_num", cert_num);
        paramsMap.put("platform", platform);
        paramsMap.put("user_name", user_name);
        paramsMap.put("dfp", dfp);
        paramsMap.put("sign", sign);

        HttpRequest.HttpRequestBuilder<WVerifyUserInfoModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/checkIdentity?");
        builder.addParam("content", encryptContent(paramsMap));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WVerifyUserInfoParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifyUserInfoModel.class);
        return builder.build();
    }

    /**
     * Builds the signed map and the plain fields from the same sources, then signs the 17 entries
     * with signParams keyed by the auth cookie. Unlike payByBankCard, session values are read
     * fresh for the map and again for the fields rather than cached. The OS version is taken from
     * the android_os_version argument, not read from DeviceIds.
     */
    public static HttpRequest<WVerifySmsCodeModel> signAndPay(String order_code, String cache_key, String platform,
                                               String card_id, String sms_key, String sms_code,
                                               String android_os_version, String android_id, String android_imei) {
        Map<String, String> paramsSign = new HashMap<>();
        paramsSign.put("authcookie", DeviceUtils.getAuthCookie());
        paramsSign.put("order_code", order_code);
        paramsSign.put("cache_key", cache_key);
        paramsSign.put("platform", platform);
        // The card_id argument is sent under the name trans_seq, both here and in the plain field
        // further down.
        paramsSign.put("trans_seq", card_id);
        paramsSign.put("uid", DeviceUtils.getUserId());
        paramsSign.put("sms_key", sms_key);
        paramsSign.put("sms_code", sms_code);
        paramsSign.put("dfp", DeviceUtils.getDfp());
        paramsSign.put("qiyi_id", DeviceUtils.getQiyiId());
        paramsSign.put("device_id", DeviceUtils.getQiyiId());
        paramsSign.put("client_version", DeviceUtils.getClientVersion());
        paramsSign.put("plugin_version", "unknown");
        paramsSign.put("client_os_version", android_os_version);
        paramsSign.put("client_code", DeviceUtils.getClientCode());
        paramsSign.put("android_id", android_id);
        paramsSign.put("android_imei", android_imei);

        // The sign covers exactly the 17 entries above. Any field later added to the request but
        // not to paramsSign would go out unsigned.
        String sign = SignUtils.signParams(paramsSign, DeviceUtils.getAuthCookie());

        HttpRequest.HttpRequestBuilder<WVerifySmsCodeModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "pay-web-frontend/bank/signAndPay?");
        builder.addParam("authcookie", DeviceUtils.getAuthCookie());
        builder.addParam("order_code", order_code);
        builder.addParam("cache_key", cache_key);
        builder.addParam("platform", platform);
        builder.addParam("trans_seq", card_id);
        builder.addParam("uid", DeviceUtils.getUserId());
        builder.addParam("sms_key", sms_key);
        builder.addParam("sms_code", sms_code);
        builder.addParam("dfp", DeviceUtils.getDfp());
        builder.addParam("qiyi_id", DeviceUtils.getQiyiId());
        builder.addParam("device_id", DeviceUtils.getQiyiId());
        builder.addParam("client_version", DeviceUtils.getClientVersion());
        builder.addParam("plugin_version", "unknown");
        builder.addParam("client_os_version", android_os_version);
        builder.addParam("client_code", DeviceUtils.getClientCode());
        builder.addParam("android_id", android_id);
        builder.addParam("android_imei", android_imei);
        builder.addParam("sign", sign);
        builder.setParser(new WVerifySmsCodeParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifySmsCodeModel.class);
        return builder.build();
    }

    /**
     * Sends the four caller values unchanged and adds cversion from DeviceUtils beside them.
     */
    public static HttpRequest<WBankCardInfoModel> queryBankCardInfo(String authcookie, String card_num_first, String type, String sign) {
        HttpRequest.HttpRequestBuilder<WBankCardInfoModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.payBaseUrl + "bank/cardBin");
        builder.addParam("authcookie", authcookie);
        builder.addParam("card_num_first", card_num_first);
        builder.addParam("type", type);
        builder.addParam("sign", sign);
        builder.addParam("cversion", DeviceUtils.getClientVersion());
        builder.setParser(new WBankCardInfoParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBankCardInfoModel.class);
        return builder.build();
    }

    /**
     * Sends to FingerprintUrlConfig.baseUrl instead of UrlConfig. device_id and version come from
     * ConfigHelper; the other values come from DeviceUtils or the argument. The same ten values go
     * into paramsMap for signing and out as plain fields, and ConfigHelper.signParams computes the
     * sign.
     */
    public static HttpRequest<FingerprintForPayResponse> requestFingerprintChallenge(String authType) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("authcookie", DeviceUtils.getAuthCookie());
        paramsMap.put("device_id", ConfigHelper.getDeviceId());
        paramsMap.put("version", ConfigHelper.getVersion());
        paramsMap.put("platform", DeviceUtils.getPlatform());
        paramsMap.put("client_version", DeviceUtils.getClientVersion());
        paramsMap.put("dfp", DeviceUtils.getDfp());
        paramsMap.put("agenttype", DeviceUtils.getAgentType());
        paramsMap.put("ptid", DeviceUtils.getPtid());
        // phone_platform is a fixed "2" in both the signed map and the sent field, so both must
        // change together.
        paramsMap.put("phone_platform", "2");
        paramsMap.put("authType", authType);

        HttpRequest.HttpRequestBuilder<FingerprintForPayResponse> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);

        builder.setUrl(FingerprintUrlConfig.baseUrl + "security/fingerprint/challenge");
        builder.addParam("authcookie", DeviceUtils.getAuthCookie());
        builder.addParam("device_id", ConfigHelper.getDeviceId());
        builder.addParam("version", ConfigHelper.getVersion());
        builder.addParam("platform", DeviceUtils.getPlatform());
        builder.addParam("client_version", DeviceUtils.getClientVersion());
        builder.addParam("dfp", DeviceUtils.getDfp());
        builder.addParam("agenttype", DeviceUtils.getAgentType());
        builder.addParam("ptid", DeviceUtils.getPtid());
        builder.addParam("phone_platform", "2");
        builder.addParam("authType", authType);
        // The signing key is the auth cookie read again from DeviceUtils.
        builder.addParam("sign", ConfigHelper.signParams(paramsMap, DeviceUtils.getAuthCookie()));
        builder.setResponseType(FingerprintForPayResponse.class);
        builder.setParser(new FingerprintForPayResponseParser());
        builder.setMethod(HttpRequest.Method.POST);

        return builder.build();
    }

    /**
     * The map goes through buildEncryptedParams, so nounce, timestamp, version and cversion are
     * added. The authcookie put here replaces the default one from the same DeviceUtils getter.
     */
    public static HttpRequest<WSetPwdModel> setPasswordByOrder(String orderCode, String password, String platform) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("authcookie", DeviceUtils.getAuthCookie());
        paramsMap.put("order_code", orderCode);
        paramsMap.put("password", password);
        paramsMap.put("platform", platform);

        HttpRequest.HttpRequestBuilder<WSetPwdModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        // Sent to the wallet base URL, like checkPasswordRule, rather than to the pay base URL.
        builder.setUrl(UrlConfig.walletBaseUrl + "security/pwd/wh_set_by_order");
        // Only content and w_h go out as fields. The order code, password and platform travel
        // solely inside the encrypted content.
        builder.addParam("content", buildEncryptedParams(paramsMap));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WSetPwdParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WSetPwdModel.class);
        return builder.build();
    }


    /**
     * 验证是否支持指纹支付
     */
    public static void verifyFingerprint(final StatusCallback statusCallback) {
        // A null callback returns at once; no login check and no request is made.
        if (null == statusCallback) {
            return;
        }

        // The login check comes first, and onEnabledChanged reports its result directly. The
        // fingerprint query runs only when the user is authorized, so an unauthorized user gets
        // onEnabledChanged(false) and never any onIndexChanged call.
        PassportUtils.checkLoginState(new AuthResultCallback() {
            @Override
            public void onAuthResult(boolean authorized, int userId) {
                statusCallback.onEnabledChanged(authorized);
                if (authorized) {
                    // The numeric user id is turned into a string for FingerprintApi. The request
                    // is enqueued, so the index arrives later through the callback below.
                    FingerprintApi.verifyFingerprint(String.valueOf(userId)).enqueue(new ResponseCallback<BaseFingerprintPayResponse>() {
                        @Override
                        public void onSuccess(BaseFingerprintPayResponse response) {
                            if (null != response) {
                                // The index is 1 only when the code is SUC00000 and data parses as
                                // true. Boolean.parseBoolean accepts "true" in any case and
                                // returns false for null or any other text. For example, data
                                // "TRUE" gives 1, while data null or "1" gives 0.
                                if ("SUC00000".equals(response.code)) {
                                    if (!Boolean.parseBoolean(response.data)) {
                                        statusCallback.onIndexChanged(0);
                                    } else {
                                        statusCallback.onIndexChanged(1);
                                    }
                                } else if ("ERR00025".equals(response.code)){
                                    statusCallback.onIndexChanged(0);
                                } else {
                                    // Any other code yields -1, the same value used for a null
                                    // response and for a request error.
                                    statusCallback.onIndexChanged(-1);
                                }

                            } else {
                                statusCallback.onIndexChanged(-1);
                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed request is reported as -1, so callers cannot tell a network
                            // error from an unknown response code.
                            statusCallback.onIndexChanged(-1);
                        }
                    });

                }
            }
        });
    }


}
