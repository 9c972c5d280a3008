/*
 * Builds the POST requests to the pay and pay-confirm endpoints. buildGetOrderRequest and
 * buildDoPayRequest both delegate to the generic buildPayRequest, which posts to one dopay URL and
 * differs per caller only in response type, parser and extra parameters; buildPayResultRequest
 * builds the confirm query on its own. buildPayRequest sets the useSDK flag from the pay type and
 * Alipay installation, assembles an fr_version string of device and client details, and writes a
 * default returnUrl into the caller's params before copying its fields into the request. None of
 * these requests is signed.
 */
package com.iqiyi.payment.request.order;

import com.iqiyi.basepay.utils.PayHost;
import android.content.Context;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.info.PayPingbackInfoUtils;
import com.iqiyi.basepay.info.PayVipInfoUtils;
import com.iqiyi.basepay.parser.PayBaseModel;
import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.PackageUtils;
import com.iqiyi.payment.model.GetOrderResult;
import com.iqiyi.payment.model.PayConfirmParams;
import com.iqiyi.payment.model.PayDoPayData;
import com.iqiyi.payment.model.PayRequestParams;
import com.iqiyi.payment.parser.GetOrderResultParser;
import com.iqiyi.payment.parser.PayDoPayDataParser;
import com.iqiyi.payment.parser.PayResultDataParser;
import com.iqiyi.payment.pay.PayResultData;
import com.velreren.net.adapter.HttpRequest;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayRequests {

    /**
     * Same dopay request as buildDoPayRequest plus apiVersion=2 and goods, parsed into
     * GetOrderResult.
     */
    public static HttpRequest<GetOrderResult> buildGetOrderRequest(Context context, PayRequestParams params) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("apiVersion", "2");
        map.put("goods", params.goods);
        return buildPayRequest(context, params, GetOrderResult.class, new GetOrderResultParser(), map);
    }

    /**
     * Passing null for extendParams means no extra parameters are added.
     */
    public static HttpRequest<PayDoPayData> buildDoPayRequest(Context context, PayRequestParams params) {
        return buildPayRequest(context, params, PayDoPayData.class, new PayDoPayDataParser(), null);
    }

    /**
     * Generic over the model type: the caller supplies both the class and a matching parser, and
     * extendParams, which may be null or empty, is appended after every fixed parameter.
     */
    public static <T extends PayBaseModel> HttpRequest<T> buildPayRequest(Context context, PayRequestParams rec,
                                                                          Class<T> tPayModelClass, PayBaseParser<T> tPayBaseParser, Map<String, String> extendParams) {

        // useSDK is 1 unless the rule below clears it.
        String useSdk = "1";

        // Nine payType codes turn useSDK to 0 only when Alipay is not installed: payType 84
        // without it gives 0, 84 with it gives 1, and any code outside the nine gives 1 without
        // the install check being made. A null payType matches none of the codes.
        if (("84".equals(rec.payType) || "49".equals(rec.payType) || "404".equals(rec.payType) || "408".equals(rec.payType) || "414".equals(rec.payType) || "413".equals(rec.payType) || "412".equals(rec.payType) || "420".equals(rec.payType) || "426".equals(rec.payType))
                && !PackageUtils.isAlipayInstalled(context)) {
            // 列表中的支付方式在未安装支付宝时不使用SDK
            useSdk = "0";
        }

        // Only the device model is URL-encoded, with the one-argument URLEncoder.encode that uses
        // the platform default charset; every other value is concatenated raw, and a null field
        // appears as the text null.
        String frVersion = "cellphoneModel=" + URLEncoder.encode(CommonUtils.getDeviceModel())
                + "&dfp=" + PayBaseInfoUtils.getDeviceModel() + "&d=" + PayBaseInfoUtils.getAgentType()
                + "&k=" + PayPingbackInfoUtils.getKey() + "&v=" + PayBaseInfoUtils.getQiyiId() + "&aid=" + rec.aid + "&fr=" + rec.fr + "&test=" + rec.test
                + "&latitude=" + PayVipInfoUtils.getVipUid(context) + "&longitude=" + PayVipInfoUtils.getVipInfo(context) + "&coordType=2"
                + "&FromCasher=" + rec.fromCasher
                + "&login=" + rec.login
                + "&isPasswordFreePay=" + rec.isPasswordFreePay;

        // MovieType and paymentQuick are appended only when CommonUtils.isEmpty reports them
        // non-empty.
        if (!CommonUtils.isEmpty(rec.movieType)) {
            frVersion += "&MovieType=" + rec.movieType;
        }

        if (!CommonUtils.isEmpty(rec.paymentQuick)) {
            frVersion += "&paymentQuick=" + rec.paymentQuick;
        }

        // hasShowedAgreement must not be null, since equals is called on it; only the exact string
        // true adds the flag, here and again as its own parameter below.
        if (rec.hasShowedAgreement.equals("true")) {
            frVersion += "&hasShowedAgreement=true";
        }

        // An empty returnUrl is replaced in the caller's rec object itself, so the default stays
        // there after the call.
        if (CommonUtils.isEmpty(rec.returnUrl)) {
            rec.returnUrl = "vendor-phone://com.vendor.video/pay?";
        }

        HttpRequest.HttpRequestBuilder<T> builder = new HttpRequest.HttpRequestBuilder<T>();
        // Both getOrder and doPay post to this one URL; the response class and parser decide how
        // the reply is read.
        builder.setUrl(PayHost.rewrite("https://i.vip.vendor.example/pay/dopay.action"));
        builder.addParam("pid", rec.pid);
        builder.addParam("serviceCode", rec.serviceCode);
        builder.addParam("payType", rec.payType);
        builder.addParam("amount", String.valueOf(rec.amount));
        builder.addParam("P00001", AppInfoUtils.getAppVersion());
        builder.addParam("payParamCoupon", rec.payParamCoupon);
        builder.addParam("aid", rec.aid);
        builder.addParam("platform", PayVipInfoUtils.getBossPlatform());
        builder.addParam("version", "3.0");
        builder.addParam("expCard", rec.expCard);
        builder.addParam("fr_version", frVersion);
        builder.addParam("vd", rec.vd);
        builder.addParam("fc", rec.fc);
        builder.addParam("fv", rec.fv);
        builder.addParam("payAutoRenew", rec.payAutoRenew);
        builder.addParam("useSDK", useSdk);
        builder.addParam("suiteABTestGroupId", rec.suiteABTestGroupId);
        builder.addParam("clientVersion", PayBaseInfoUtils.getQiyiId());
        builder.addParam("device_id", PayBaseInfoUtils.getAgentType());
        builder.addParam("cellphoneModel", URLEncoder.encode(CommonUtils.getDeviceModel()));
        builder.addParam("dfp", PayBaseInfoUtils.getDeviceModel());
        builder.addParam("returnUrl", rec.returnUrl);
        builder.addParam("ptid", PayBaseInfoUtils.getDeviceId());
        builder.addParam("agenttype", PayBaseInfoUtils.getAppId());
        builder.addParam("authType", "1");
        builder.addParam("client_version", PayBaseInfoUtils.getQiyiId());
        builder.addParam("authcookie", AppInfoUtils.getAppVersion());
        builder.addParam("enableFingerprintPay", "true");
        builder.addParam("upgradeFull", rec.upgradeFull);
        builder.addParam("isPasswordFree", rec.isPasswordFreePay);
        // One retry is set for the dopay request, as for the confirm request below.
        builder.setRetryCount(1);
        builder.setMethod(HttpRequest.Method.POST);
        builder.setResponseType(tPayModelClass);
        builder.setParser(tPayBaseParser);

        builder.addParam("lang", "zh_CN");
        builder.addParam("app_lm", "cn");


        if (rec.hasShowedAgreement.equals("true")) {
            builder.addParam("hasShowedAgreement", "true");
        }

        // Extras are added last, after lang and app_lm, by iterating the map's key set; a HashMap
        // gives no fixed order, so the order of extra parameters is not defined.
        if (extendParams != null && extendParams.size() > 0) {
            for (String key : extendParams.keySet()) {
                builder.addParam(key, extendParams.get(key));
            }
        }

        return builder.build();
    }

    /*
     * 构建confirm的网络请求
     */
    public static HttpRequest<PayResultData> buildPayResultRequest(PayConfirmParams payConfirmParams) {
        // The confirm query takes its order fields from payConfirmParams and sends a fixed cid;
        // like the others in this file it carries no sign.
        HttpRequest.HttpRequestBuilder<PayResultData> builder = new HttpRequest.HttpRequestBuilder<PayResultData>();
        builder.setUrl(PayHost.rewrite("https://i.vip.vendor.example/payconfirm/query.action"));
        builder.addParam("version", "2.0");
        builder.addParam("content", payConfirmParams.content);
        builder.addParam("P00001", AppInfoUtils.getAppVersion());
        builder.addParam("payType", payConfirmParams.payType);
        builder.addParam("out_trade_no", payConfirmParams.outTradeNo);
        builder.addParam("orderCode", payConfirmParams.orderCode);
        builder.addParam("platform", PayVipInfoUtils.getBossPlatform());
        builder.addParam("serviceCode", payConfirmParams.serviceCode);
        builder.addParam("device_id", PayBaseInfoUtils.getAgentType());
        builder.addParam("cid", "YOUR_CID");
        builder.addParam("clientVersion", PayBaseInfoUtils.getQiyiId());
        builder.addParam("cellphoneModel", URLEncoder.encode(CommonUtils.getDeviceModel()));
        builder.addParam("dfp", PayBaseInfoUtils.getDeviceModel());
        builder.setParser(new PayResultDataParser());
        builder.setResponseType(PayResultData.class);
        builder.setRetryCount(1);
        builder.setMethod(HttpRequest.Method.POST);

        builder.addParam("lang", "zh_CN");
        builder.addParam("app_lm", "cn");

        return builder.build();
    }
}
