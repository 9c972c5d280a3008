/*
 * Builds three unsigned POST requests for a mobile-phone payment flow: loading cashier info, a
 * request with a mobile number and pay type, and a confirmation carrying a verify code. Each
 * method fills fixed fields from PayBaseInfoUtils and AppInfoUtils, passes the URL through
 * PayHost.rewrite, and sets a parser and response type for its model. No timeouts, retries or
 * shared state are set, so the methods can be called in any order; the flow between them is left
 * to the caller.
 */
package com.iqiyi.commoncashier.request;

import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.commoncashier.model.QiDouTelPayCashierInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayConfirmInfo;
import com.iqiyi.commoncashier.model.QiDouTelPayGetMsgInfo;
import com.iqiyi.commoncashier.parser.QiDouTelPayCashierInfoParser;
import com.iqiyi.commoncashier.parser.QiDouTelPayConfirmInfoParser;
import com.iqiyi.commoncashier.parser.QiDouTelPayGetMsgInfoParser;
import com.velreren.net.adapter.HttpRequest;

public class TelPayApi {
    /**
     * Takes no arguments: accessCode is fixed at "mobile-qd", and needBindDutTypes, openIdType and
     * lpt are still sent, each as an empty string.
     */
    public static HttpRequest<QiDouTelPayCashierInfo> getCashierInfo() {
        HttpRequest.HttpRequestBuilder<QiDouTelPayCashierInfo> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://account.example/services/account/data.action"));
        builder.addParam("version", PayBaseInfoUtils.getQiyiId());
        builder.addParam("P00001", AppInfoUtils.getAppVersion());
        builder.addParam("platform", PayBaseInfoUtils.getUserId());
        builder.addParam("uid", AppInfoUtils.getAppId());
        builder.addParam("accessCode", "mobile-qd");
        builder.addParam("needBindDutTypes", "");
        builder.addParam("openIdType", "");
        builder.addParam("lpt", "");
        builder.setMethod(HttpRequest.Method.POST);
        builder.setParser(new QiDouTelPayCashierInfoParser());
        builder.setResponseType(QiDouTelPayCashierInfo.class);
        return builder.build();
    }

    /**
     * The server's amount field is filled from the partnerOrderNo argument, and version is always
     * sent as the literal "1.1.0"; the version argument does not reach the request.
     */
    public static HttpRequest<QiDouTelPayGetMsgInfo> getMsgInfo(String partnerOrderNo, String payType, String ot, String mobileNum, String version) {
        HttpRequest.HttpRequestBuilder<QiDouTelPayGetMsgInfo> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://account.example/recharge/mobilePay.action"));
        builder.addParam("payType", payType);
        builder.addParam("P00001", AppInfoUtils.getAppVersion());
        builder.addParam("platform", PayBaseInfoUtils.getUserId());
        builder.addParam("amount", partnerOrderNo);
        builder.addParam("ot", ot);
        builder.addParam("mobile", mobileNum);
        builder.addParam("version", "1.1.0");
        builder.addParam("client_version", PayBaseInfoUtils.getQiyiId());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setParser(new QiDouTelPayGetMsgInfoParser());
        builder.setResponseType(QiDouTelPayGetMsgInfo.class);
        return builder.build();
    }

    /**
     * Uses snake_case keys, pay_type and partner_order_no, where getMsgInfo sends payType; mobile
     * is spelled the same in both requests.
     */
    public static HttpRequest<QiDouTelPayConfirmInfo> getConfirmInfo(String payType, String partnerOrderNo, String mobileNum, String verifyCode) {
        HttpRequest.HttpRequestBuilder<QiDouTelPayConfirmInfo> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://account.example/recharge/verifyCode.action"));
        builder.addParam("partner_order_no", partnerOrderNo);
        builder.addParam("P00001", AppInfoUtils.getAppVersion());
        builder.addParam("verify_code", verifyCode);
        builder.addParam("pay_type", payType);
        builder.addParam("mobile", mobileNum);
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(QiDouTelPayConfirmInfo.class);
        builder.setParser(new QiDouTelPayConfirmInfoParser());
        return builder.build();
    }
}
