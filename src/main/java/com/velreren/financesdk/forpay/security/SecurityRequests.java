/*
 * Static factories that build, but do not send, POST requests to the wallet security endpoints
 * under UrlConfig.walletBaseUrl. Each starts from RequestHelper's default config, then sets its
 * path, parser and response type. Most carry one "content" parameter plus a w_h value from
 * CryptoToolbox. Methods taking separate fields assemble a map and encrypt it through
 * encryptContent, while methods taking a single string send it as content unchanged.
 * verifyBankCardPassword is the exception: it sends its four arguments as plain parameters without
 * w_h.
 */
package com.velreren.financesdk.forpay.security;

import com.iqiyi.security.crypto.CryptoToolbox;
import com.velreren.financesdk.forpay.base.request.RequestHelper;
import com.velreren.financesdk.forpay.config.UrlConfig;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.ParamFormatter;
import com.velreren.financesdk.forpay.pwd.models.WBaseModel;
import com.velreren.financesdk.forpay.pwd.models.WGetMsgCodeModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyBankCardModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyHasBindBankCardModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;
import com.velreren.financesdk.forpay.pwd.parsers.WBaseParser;
import com.velreren.financesdk.forpay.pwd.parsers.WGetMsgCodeParser;
import com.velreren.financesdk.forpay.pwd.parsers.WVerifyBankCardParser;
import com.velreren.financesdk.forpay.pwd.parsers.WVerifyHasBindBankCardParser;
import com.velreren.financesdk.forpay.pwd.parsers.WVerifyMsgCodeParser;
import com.velreren.net.adapter.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 安全中心模块请求
 */
public class SecurityRequests extends RequestHelper {

    /**
     * 发送短信
     *
     * @param verify_type 验证类型
     * @param real_name   真实姓名
     * @param card_id     证件号码
     * @param password    支付密码
     */
    public static HttpRequest<WGetMsgCodeModel> sendSmsCode(String verify_type, String real_name, String card_id, String password) {
        // Mutable map: encryptContent writes cversion and the common parameters into it before
        // encrypting.
        Map<String, String> params = new HashMap();
        params.put("verifyType", verify_type);
        params.put("real_name", real_name);
        params.put("card_id", card_id);
        params.put("password", password);
        params.put("version", "1.0.0");

        HttpRequest.HttpRequestBuilder<WGetMsgCodeModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/sendsms");
        // Only content is encrypted; w_h travels beside it as a separate parameter.
        builder.addParam("content", SecurityRequests.encryptContent(params));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WGetMsgCodeParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WGetMsgCodeModel.class);
        return builder.build();
    }

    /**
     * 发送短信
     */
    public static HttpRequest<WGetMsgCodeModel> sendSmsCodeWithParams(Map<String, String> params) {

        // The caller's map must be non-null and mutable, because encryptContent adds cversion and
        // the common parameters to it in place; the caller sees those additions afterwards.
        HttpRequest.HttpRequestBuilder<WGetMsgCodeModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/sendsms");
        builder.addParam("content", SecurityRequests.encryptContent(params));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WGetMsgCodeParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WGetMsgCodeModel.class);
        return builder.build();
    }

    /**
     * 参数加密
     */

    public static String encryptContent(Map<String, String> params) {
        // Builds the plain payload with nounce and timestamp first and then every entry of params,
        // so a params key with the same name overrides them. The merged map is formatted by
        // ParamFormatter and the resulting string is encrypted by CryptoToolbox.
        Map<String, String> content = new HashMap<>();
        // nounce and timestamp come from two separate clock reads, so they can differ by a
        // millisecond.
        String nounce = String.valueOf(System.currentTimeMillis());
        String timestamp = System.currentTimeMillis() + "";
        content.put("nounce", nounce);
        content.put("timestamp", timestamp);
        // params is written to here, so it must be non-null and mutable; a null map throws
        // NullPointerException at this line.
        params.put("cversion", DeviceUtils.getClientVersion());
        addCommonParams(params);
        String userId = DeviceUtils.getUserId() + "";
        if (params != null) {
            content.putAll(params);
        }
        String source = ParamFormatter.format(content);
        return CryptoToolbox.encrypt(source);
    }

    /**
     * 获取银行卡信息
     */
    public static HttpRequest<WVerifyBankCardModel> getBankCard(String content) {
        // content is sent exactly as given; no encryption happens here, unlike the methods that go
        // through encryptContent.
        HttpRequest.HttpRequestBuilder<WVerifyBankCardModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/card/get");
        builder.addParam("content", content);
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WVerifyBankCardParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifyBankCardModel.class);
        return builder.build();
    }

    /**
     * 修改密码
     */
    public static HttpRequest<WBaseModel> modifyPassword(String content) {
        // Same shape as getBankCard: the caller-supplied content string goes out unchanged
        // alongside w_h.
        HttpRequest.HttpRequestBuilder<WBaseModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/pwd/modify");
        builder.addParam("content", content);
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WBaseParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBaseModel.class);
        return builder.build();
    }

    /**
     * 资料设置
     */
    public static HttpRequest<WBaseModel> setSecurityInfo(String fansnum) {
        // The fansnum argument is sent unchanged as the content parameter.
        HttpRequest.HttpRequestBuilder<WBaseModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/info/set");
        builder.addParam("content", fansnum);
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WBaseParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBaseModel.class);
        return builder.build();
    }


    /**
     * 验证短信验证码
     */
    public static HttpRequest<WVerifyMsgCodeModel> verifySmsCode(String sms_key, String sms_code) {
        Map<String, String> params = new HashMap();
        // Unlike sendSmsCode, this request puts the user id from DeviceUtils into the encrypted
        // payload.
        params.put("user_id", DeviceUtils.getUserId());
        params.put("sms_key", sms_key);
        params.put("sms_code", sms_code);
        params.put("version", "1.0.0");

        HttpRequest.HttpRequestBuilder<WVerifyMsgCodeModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/verifyCode");
        builder.addParam("content", SecurityRequests.encryptContent(params));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WVerifyMsgCodeParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifyMsgCodeModel.class);
        return builder.build();
    }

    /**
     * 校验是否已绑定银行卡
     */
    public static HttpRequest<WVerifyHasBindBankCardModel> verifyBankCardPassword(String p00118, String real_name, String card_id, String operation_type) {
        // The arguments are sent in order under authcookie, user_id, device_id and version
        // (p00118, real_name, card_id and operation_type respectively), unencrypted and without
        // w_h.
        HttpRequest.HttpRequestBuilder<WVerifyHasBindBankCardModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/card/pwd");
        builder.addParam("authcookie", p00118);
        builder.addParam("user_id", real_name);
        builder.addParam("device_id", card_id);
        builder.addParam("version", operation_type);
        builder.setParser(new WVerifyHasBindBankCardParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WVerifyHasBindBankCardModel.class);
        return builder.build();
    }

    /**
     * 校验身份证号
     *
     * @param real_name      姓名
     * @param card_id        身份证号
     * @param operation_type 操作类型
     */

    public static HttpRequest<WBaseModel> validateIdCard(String real_name, String card_id, String operation_type) {
        // Same encrypted-payload pattern as sendSmsCode, with operation_type in place of the
        // verify type and no password.
        Map<String, String> params = new HashMap();
        params.put("real_name", real_name);
        params.put("card_id", card_id);
        params.put("operation_type", operation_type);
        params.put("version", "1.0.0");

        HttpRequest.HttpRequestBuilder<WBaseModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/id/valid");
        builder.addParam("content", SecurityRequests.encryptContent(params));
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WBaseParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBaseModel.class);
        return builder.build();
    }

    /**
     * 找回钱包密码
     */
    public static HttpRequest<WBaseModel> retrievePassword(String authcookie) {
        // The authcookie argument goes out unchanged as content, not as a separate authcookie
        // parameter as in verifyBankCardPassword.
        HttpRequest.HttpRequestBuilder<WBaseModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        builder.setUrl(UrlConfig.walletBaseUrl + "security/pwd/retrieve");
        builder.addParam("content", authcookie);
        builder.addParam("w_h", CryptoToolbox.getWhParam());
        builder.setParser(new WBaseParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(WBaseModel.class);
        return builder.build();
    }
}
