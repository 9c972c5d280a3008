/*
 * Builds the HTTP requests and QR-code URL strings used by the cashier: loading cashier info,
 * querying an order, market data, an identity check, QR codes for payment and recharge, and
 * polling recharge status. Most requests are POSTs built with HttpRequest.HttpRequestBuilder, each
 * given a parser and response type matching its model. Signed methods put the same key/value pairs
 * into a map for SignUtils.signParams and into the request, then append the result as "sign". The
 * static orderKey is shared state: getRechargeQrUrl writes a fresh key into it, and getQdOrderInfo
 * sends it, so the QR URL must be built before its status is polled.
 */
package com.iqiyi.commoncashier.request;

import com.iqiyi.basepay.utils.PayHost;
import android.app.Activity;
import android.net.Uri;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.iqiyi.commoncashier.model.CashierModel;
import com.iqiyi.commoncashier.model.CertData;
import com.iqiyi.commoncashier.model.ComOrderInfo;
import com.iqiyi.commoncashier.model.MarketData;
import com.iqiyi.commoncashier.model.QdOrderInfo;
import com.iqiyi.commoncashier.model.QidouInfo;
import com.iqiyi.commoncashier.parser.CashierModelParser;
import com.iqiyi.commoncashier.parser.CertDataParser;
import com.iqiyi.commoncashier.parser.ComOrderInfoParser;
import com.iqiyi.commoncashier.parser.MarketDataParser;
import com.iqiyi.commoncashier.parser.QdOrderInfoParser;
import com.iqiyi.commoncashier.parser.QidouInfoParser;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.RequestPriority;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so no instance is created; every URL passes through PayHost.rewrite
 * before use.
 */
public class CashierApi {
    // Order key of the last recharge QR code URL, polled by getQdOrderInfo()
    private static String orderKey = "";

    /**
     * Eighteen key/value pairs go both into a map that is only signed and into the request, and
     * the sign is then added as a nineteenth parameter; the activity argument is not read here.
     */
    public static HttpRequest<CashierModel> getCashierInfo(Activity activity, com.iqiyi.payment.model.PayRequest payRequest) {
        // A pad is sent as "1", a phone as "0", under gpad_platform_status.
        String mode = PayBaseInfoUtils.isDarkMode() ? "1" : "0";
        Map<String, String> map = new HashMap<>();
        map.put("partner_order_no", payRequest.partnerOrderNo);
        map.put("partner", payRequest.partner);
        map.put("version", "2.0");
        map.put("platform", PayBaseInfoUtils.getUserId());
        map.put("need_recharge_qd", payRequest.needRechargeQd);
        map.put("authcookie", AppInfoUtils.getAppVersion());
        map.put("dfp", PayBaseInfoUtils.getDeviceModel());
        map.put("qiyi_id", PayBaseInfoUtils.getAgentType());
        map.put("device_id", PayBaseInfoUtils.getAgentType());
        map.put("client_version", PayBaseInfoUtils.getQiyiId());
        map.put("plugin_version", "unknown");
        map.put("client_code", PayBaseInfoUtils.getOsVersion());
        map.put("android_id", PayBaseInfoUtils.getAppVersion());
        map.put("agenttype", PayBaseInfoUtils.getAppId());
        map.put("ptid", PayBaseInfoUtils.getDeviceId());
        map.put("authType", "1");
        map.put("gpad_platform_status", mode);
        map.put("cashier_version", "1.2");

        // The sign is computed before the builder exists, so any parameter later added only to the
        // builder would be sent but left outside the signature; keep both lists in step.
        String sign = SignUtils.signParams(map, "SIGN_KEY_PLACEHOLDER");

        HttpRequest.HttpRequestBuilder<CashierModel> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://pay.example/cashier/info?"));
        builder.addParam("partner_order_no", payRequest.partnerOrderNo);
        builder.addParam("partner", payRequest.partner);
        builder.addParam("version", "2.0");
        builder.addParam("platform", PayBaseInfoUtils.getUserId());
        builder.addParam("need_recharge_qd", payRequest.needRechargeQd);
        builder.addParam("authcookie", AppInfoUtils.getAppVersion());
        builder.addParam("dfp", PayBaseInfoUtils.getDeviceModel());
        builder.addParam("qiyi_id", PayBaseInfoUtils.getAgentType());
        builder.addParam("device_id", PayBaseInfoUtils.getAgentType());
        builder.addParam("client_version", PayBaseInfoUtils.getQiyiId());
        builder.addParam("plugin_version", "unknown");
        builder.addParam("client_code", PayBaseInfoUtils.getOsVersion());
        builder.addParam("android_id", PayBaseInfoUtils.getAppVersion());
        builder.addParam("agenttype", PayBaseInfoUtils.getAppId());
        builder.addParam("ptid", PayBaseInfoUtils.getDeviceId());
        builder.addParam("authType", "1");
        builder.addParam("gpad_platform_status", mode);
        builder.addParam("cashier_version", "1.2");
        builder.addParam("sign", sign);

        // Ten-second read and connect timeouts, one retry and IMMEDIATE priority; getComOrderInfo,
        // getCertData and getQidouInfo set none of these and get the builder's defaults.
        builder.setReadTimeout(10000);
        builder.setConnectTimeout(10000);
        builder.setRetryCount(1);
        builder.setPriority(RequestPriority.IMMEDIATE);
        builder.setParser(new CashierModelParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(CashierModel.class);
        return builder.build();
    }

    /**
     * Signs just partner and partner_order_no, sends both with the sign, and leaves timeouts,
     * retries and priority unset.
     */
    public static HttpRequest<ComOrderInfo> getComOrderInfo(String partnerOrderNo, String partner) {
        Map<String, String> map = new HashMap<>();
        map.put("partner", partner);
        map.put("partner_order_no", partnerOrderNo);

        String sign = SignUtils.signParams(map, "SIGN_KEY_PLACEHOLDER");

        HttpRequest.HttpRequestBuilder<ComOrderInfo> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://pay.example/cashier/order/query"));
        builder.addParam("partner_order_no", partnerOrderNo);
        builder.addParam("partner", partner);
        builder.addParam("sign", sign);

        builder.setParser(new ComOrderInfoParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(ComOrderInfo.class);
        return builder.build();
    }

    /**
     * Returns a URL string rather than a request, and as a side effect replaces orderKey, so
     * calling it twice means getQdOrderInfo only polls the newer code.
     */
    public static String getRechargeQrUrl(String ot, String amount) {
        StringBuilder stringBuilder;
        // nextLong can return any 64-bit value, negatives included, so a key may start with a
        // minus sign, e.g. -5 becomes "-5".
        orderKey = "" + new SecureRandom().nextLong();
        stringBuilder = new StringBuilder();
        stringBuilder.append(PayHost.rewrite("https://account.example/account-recharge/recharge/code.action?ot="));
        stringBuilder.append(ot);
        stringBuilder.append("&platform=");
        stringBuilder.append(PayBaseInfoUtils.getUserId());
        stringBuilder.append("&amount=");
        stringBuilder.append(amount);
        stringBuilder.append("&order_key=");
        stringBuilder.append(orderKey);
        // The width is fixed at 384, the same value getQrCodeUrl sends and signs.
        stringBuilder.append("&width=384&dfp=");
        stringBuilder.append(PayBaseInfoUtils.getDeviceModel());
        stringBuilder.append("&P00001=");
        stringBuilder.append(AppInfoUtils.getAppVersion());
        return stringBuilder.toString();
    }

    /**
     * Adapts a URI to the PayRequest overload; this URI uses needRechargeQD, while the request
     * sent to the server uses need_recharge_qd.
     */
    public static HttpRequest<CashierModel> getCashierInfo(Activity activity, Uri uri) {
        com.iqiyi.payment.model.PayRequest payRequest = new com.iqiyi.payment.model.PayRequest();
        // Uri.getQueryParameter returns null for an absent key, so a missing parameter reaches the
        // map and builder as null.
        payRequest.partnerOrderNo = uri.getQueryParameter("partner_order_no");
        payRequest.partner = uri.getQueryParameter("partner");
        payRequest.needRechargeQd = uri.getQueryParameter("needRechargeQD");
        // cashierType is copied onto the request, but the overload it is passed to reads only
        // partnerOrderNo, partner and needRechargeQd.
        payRequest.cashierType = uri.getQueryParameter("cashierType");
        return getCashierInfo(activity, payRequest);
    }

    /**
     * No signing happens here: the caller's sign is sent unchanged next to the seven other fields,
     * and this is the only method that also sets a write timeout.
     */
    public static HttpRequest<MarketData> getMarketData(String uid, String partner, String version, String platform, String clientVersion, String cashierType, String orderCode, String sign) {
        HttpRequest.HttpRequestBuilder<MarketData> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://pay.example/cashier/newMarket"));
        builder.addParam("uid", uid);
        builder.addParam("partner", partner);
        builder.addParam("version", version);
        builder.addParam("platform", platform);
        builder.addParam("client_version", clientVersion);
        builder.addParam("cashier_type", cashierType);
        builder.addParam("order_code", orderCode);
        builder.addParam("sign", sign);

        builder.setReadTimeout(10000);
        builder.setConnectTimeout(10000);
        builder.setRetryCount(1);
        builder.setPriority(RequestPriority.IMMEDIATE);
        builder.setParser(new MarketDataParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(MarketData.class);
        builder.setWriteTimeout(10000);
        return builder.build();
    }

    /**
     * Signed like getCashierInfo over eleven pairs; name and idNum are sent as idName and idNo,
     * and the request order of the pairs differs from the map order.
     */
    public static HttpRequest<CertData> getCertData(Activity activity, String checkType, String name, String idNum) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AppInfoUtils.getAppId());
        map.put("checkType", checkType);
        map.put("idNo", idNum);
        map.put("idName", name);
        map.put("dfp", PayBaseInfoUtils.getDeviceModel());
        map.put("qiyi_id", PayBaseInfoUtils.getAgentType());
        map.put("device_id", PayBaseInfoUtils.getAgentType());
        map.put("client_version", PayBaseInfoUtils.getQiyiId());
        map.put("plugin_version", "unknown");
        map.put("client_code", PayBaseInfoUtils.getOsVersion());
        map.put("android_id", PayBaseInfoUtils.getAppVersion());

        String sign = SignUtils.signParams(map, "SIGN_KEY_PLACEHOLDER");

        HttpRequest.HttpRequestBuilder<CertData> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://pay.example/cashier/minorCertCheck"));
        builder.addParam("userId", AppInfoUtils.getAppId());
        builder.addParam("checkType", checkType);
        builder.addParam("idNo", idNum);
        builder.addParam("idName", name);
        builder.addParam("qiyi_id", PayBaseInfoUtils.getAgentType());
        builder.addParam("device_id", PayBaseInfoUtils.getAgentType());
        builder.addParam("dfp", PayBaseInfoUtils.getDeviceModel());
        builder.addParam("client_version", PayBaseInfoUtils.getQiyiId());
        builder.addParam("plugin_version", "unknown");
        builder.addParam("client_code", PayBaseInfoUtils.getOsVersion());
        builder.addParam("android_id", PayBaseInfoUtils.getAppVersion());
        builder.addParam("sign", sign);

        builder.setParser(new CertDataParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(CertData.class);
        return builder.build();
    }

    /**
     * Builds the payment QR URL as a string; the map signs partner, partner_order_no, dfp and
     * width, and the same values are then written into the query.
     */
    public static String getQrCodeUrl(String partner, String partnerOrderNo) {
        Map<String, String> map = new HashMap<>();
        map.put("partner", partner);
        map.put("partner_order_no", partnerOrderNo);
        map.put("dfp", PayBaseInfoUtils.getDeviceModel());
        map.put("width", "384");

        String sign = SignUtils.signParams(map, "SIGN_KEY_PLACEHOLDER");

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PayHost.rewrite("https://pay.example/cashier/gen_qr_code?"));
        stringBuilder.append("partner=");
        stringBuilder.append(partner);
        stringBuilder.append("&");
        stringBuilder.append("partner_order_no=");
        stringBuilder.append(partnerOrderNo);
        stringBuilder.append("&");
        stringBuilder.append("dfp=");
        stringBuilder.append(PayBaseInfoUtils.getDeviceModel());
        stringBuilder.append("&");
        // P00001 is written into the URL but was not put into the map, so its value, taken from
        // getPlatform here, is outside the sign.
        stringBuilder.append("P00001=");
        stringBuilder.append(PayBaseInfoUtils.getPlatform());
        stringBuilder.append("&");
        stringBuilder.append("width=");
        stringBuilder.append("384");
        stringBuilder.append("&");
        stringBuilder.append("sign=");
        stringBuilder.append(sign);
        return stringBuilder.toString();
    }

    /**
     * Sent without a sign; platform, uid and P00001 come from the same helpers used by
     * getRechargeQrUrl.
     */
    public static HttpRequest<QidouInfo> getQidouInfo(String accessCode) {
        HttpRequest.HttpRequestBuilder<QidouInfo> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://account.example/recharge/cqInfos.action"));
        builder.addParam("access_code", accessCode);
        builder.addParam("platform", PayBaseInfoUtils.getUserId());
        builder.addParam("uid", AppInfoUtils.getAppId());
        builder.addParam("P00001", AppInfoUtils.getAppVersion());

        builder.setParser(new QidouInfoParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(QidouInfo.class);
        return builder.build();
    }

    /**
     * Carries no value of its own beyond orderKey, so it reports on whichever recharge QR URL
     * getRechargeQrUrl built most recently.
     */
    public static HttpRequest<QdOrderInfo> getQdOrderInfo() {
        HttpRequest.HttpRequestBuilder<QdOrderInfo> builder = new HttpRequest.HttpRequestBuilder<>();
        builder.setUrl(PayHost.rewrite("https://account.example/order/status.action"));
        builder.addParam("order_key", orderKey);

        builder.setParser(new QdOrderInfoParser());
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(QdOrderInfo.class);
        return builder.build();
    }
}
