/*
 * Builds the order-level cashier requests: a signed order submit parsed into CashierPayOrderData
 * and an unsigned order status check parsed into CashierPayResultInternal. The submit follows the
 * easy submit in EasyCashierRequests but sends version 2.0 and resets payRequest.ip before
 * signing. Both are POST requests whose device and app fields come from the shared info getters at
 * call time.
 */
package com.iqiyi.payment.request.order;

import com.iqiyi.basepay.utils.PayHost;
import android.app.Activity;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.iqiyi.payment.model.OrderCheckParams;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.parser.CashierPayOrderDataParser;
import com.iqiyi.payment.parser.CashierPayResultParser;
import com.velreren.net.adapter.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/*
 * 收银台 - 网络请求
 */
public class OrderRequests {

	/*
	 * 收银台构造提交order的网络请求
	 */
	public static HttpRequest<CashierPayOrderData> buildOrderSubmitRequest(Activity activity, PayRequest payRequest) {
		// This overwrites the caller's PayRequest, so after the call payRequest.ip is empty
		// whatever it held; the map and request then both read that cleared field.
		payRequest.ip = "";
		// Seventeen keys are signed here; the builder adds the same keys plus agenttype and sign,
		// so agenttype is not covered by the sign.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("amount", payRequest.amount);
		paramsMap.put("authcookie", AppInfoUtils.getAppVersion());
		paramsMap.put("partner_order_no", payRequest.partnerOrderNo);
		paramsMap.put("partner", payRequest.partner);
		// Version 2.0 here and in the check request, against 1.0 on the easy cashier endpoints;
		// the value is both signed and sent.
		paramsMap.put("version", "2.0");
		paramsMap.put("platform", PayBaseInfoUtils.getUserId());
		paramsMap.put("pay_type", payRequest.payType);
		paramsMap.put("device_id", PayBaseInfoUtils.getAgentType());
		paramsMap.put("ip", payRequest.ip);
		paramsMap.put("dfp", PayBaseInfoUtils.getDeviceModel());
		paramsMap.put("qiyi_id", PayBaseInfoUtils.getAgentType());
		paramsMap.put("client_version", PayBaseInfoUtils.getQiyiId());
		paramsMap.put("plugin_version", "unknown");
		paramsMap.put("client_code", PayBaseInfoUtils.getOsVersion());
		paramsMap.put("android_id", PayBaseInfoUtils.getAppVersion());
		paramsMap.put("minorCheck", payRequest.minorCheck);
		paramsMap.put("cashier_version", "1.2");		// 收银台版本
		// Computed from the map only, with a fixed key string, after every entry is in place.
		String sign = SignUtils.signParams(paramsMap, "YOUR_SIGN_KEY");
		HttpRequest.HttpRequestBuilder<CashierPayOrderData> builder = new HttpRequest.HttpRequestBuilder<CashierPayOrderData>();
		builder.setUrl(PayHost.rewrite("https://pay.vendor.example/cashier/order/submit"));
		builder.addParam("amount", payRequest.amount);
		builder.addParam("authcookie", AppInfoUtils.getAppVersion());
		builder.addParam("partner_order_no", payRequest.partnerOrderNo);
		builder.addParam("partner", payRequest.partner);
		builder.addParam("version", "2.0");
		builder.addParam("platform", PayBaseInfoUtils.getUserId());
		builder.addParam("pay_type", payRequest.payType);
		builder.addParam("device_id", PayBaseInfoUtils.getAgentType());
		builder.addParam("ip", payRequest.ip);
		builder.addParam("dfp", PayBaseInfoUtils.getDeviceModel());
		builder.addParam("qiyi_id", PayBaseInfoUtils.getAgentType());
		builder.addParam("client_version", PayBaseInfoUtils.getQiyiId());
		builder.addParam("plugin_version", "unknown");
		builder.addParam("client_code", PayBaseInfoUtils.getOsVersion());
		builder.addParam("android_id", PayBaseInfoUtils.getAppVersion());
		builder.addParam("agenttype", PayBaseInfoUtils.getAppId());
		builder.addParam("minorCheck", payRequest.minorCheck);
		builder.addParam("cashier_version", "1.2");
		builder.addParam("sign", sign);
		builder.setParser(new CashierPayOrderDataParser());
		builder.setResponseType(CashierPayOrderData.class);
		builder.setMethod(HttpRequest.Method.POST);
		return builder.build();
	}

    /*
     * 收银台构造检测订单状态的网络请求
     */
    public static HttpRequest<CashierPayResultInternal> buildOrderCheckRequest(OrderCheckParams orderCheckParams) {
        // No parameter map or sign is built for the check; all fields go straight into the
        // request.
        HttpRequest.HttpRequestBuilder<CashierPayResultInternal> builder = new HttpRequest.HttpRequestBuilder<CashierPayResultInternal>();
		builder.setUrl(PayHost.rewrite("https://pay.vendor.example/cashier/order/check"));
		builder.addParam("authcookie", AppInfoUtils.getAppVersion());
		// The order to check is given by orderCode and partnerOrderNo from the caller's params.
		builder.addParam("order_code", orderCheckParams.orderCode);
		builder.addParam("partner_order_no", orderCheckParams.partnerOrderNo);
		builder.addParam("platform", PayBaseInfoUtils.getUserId());
		builder.addParam("pay_type", orderCheckParams.payType);
		builder.addParam("partner", orderCheckParams.partner);
		// The check uses the key clientVersion, where the submit uses client_version, for the same
		// getter value.
		builder.addParam("clientVersion", PayBaseInfoUtils.getQiyiId());
		builder.addParam("version", "2.0");	// 接口版本号
		builder.addParam("device_id", PayBaseInfoUtils.getAgentType());
		builder.addParam("dfp", PayBaseInfoUtils.getDeviceModel());
		builder.addParam("agenttype", PayBaseInfoUtils.getAppId());
		builder.addParam("ptid", PayBaseInfoUtils.getDeviceId());
		builder.addParam("authType", "1");
		builder.setParser(new CashierPayResultParser());
		builder.setMethod(HttpRequest.Method.POST);
		builder.setResponseType(CashierPayResultInternal.class);
		// The check sets a retry count of 1; the submit sets no retry count.
		builder.setRetryCount(1);
		return builder.build();
	}
}
