/*
 * Builds, without sending, a POST that asks the wallet SMS service to send a code.
 * RequestHelper.applyDefaultConfig runs first. The URL, five form fields and a parser that turns
 * the response into a WGetSmsCodeModel are then set. The caller enqueues or executes the returned
 * request.
 */
package com.velreren.financesdk.forpay.sms;

import com.velreren.financesdk.forpay.base.request.RequestHelper;
import com.velreren.financesdk.forpay.common.models.WGetSmsCodeModel;
import com.velreren.financesdk.forpay.common.parsers.WGetSmsCodeParser;
import com.velreren.financesdk.forpay.config.UrlConfig;
import com.velreren.net.adapter.HttpRequest;

public class SmsCodeRequest extends RequestHelper {

    public static HttpRequest<WGetSmsCodeModel> buildSendRequest(String uid, String sms_template, String mobile, String sms_code_length,
                                                        String sign) {
        HttpRequest.HttpRequestBuilder<WGetSmsCodeModel> builder = new HttpRequest.HttpRequestBuilder<>();
        applyDefaultConfig(builder);
        // walletBaseUrl must end with "/" because the path is appended directly.
        builder.setUrl(UrlConfig.walletBaseUrl + "pay-service-sms/service/sms/send?");
        builder.addParam("uid", uid);
        builder.addParam("sms_template", sms_template);
        builder.addParam("mobile", mobile);
        builder.addParam("sms_code_length", sms_code_length);
        builder.addParam("sign", sign);
        builder.setParser(new WGetSmsCodeParser());
        builder.setResponseType(WGetSmsCodeModel.class);
        builder.setMethod(HttpRequest.Method.POST);
        return builder.build();
    }
}
