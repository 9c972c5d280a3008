/*
 * Builds the two signed POST requests for the easy cashier: one fetching cashier info, parsed into
 * EasyCashierInfo, and one submitting a pay order, parsed into CashierPayOrderData. Each method
 * first fills a map of parameters, signs it with SignUtils.signParams, then adds the same values
 * plus the sign to an HttpRequest builder, so the sign reflects the map, not what the builder
 * sends. Both read device and app values from the PayBaseInfoUtils and AppInfoUtils getters at
 * call time and share no state.
 */
package com.iqiyi.payment.request.easy;

import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.parser.CashierPayOrderDataParser;
import com.iqiyi.payment.paytype.models.EasyCashierInfo;
import com.iqiyi.payment.paytype.parser.EasyCashierInfoParser;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.RequestPriority;

import java.util.HashMap;
import java.util.Map;

/*
 * 收银台 - 网络请求
 */
public class EasyCashierRequests {


	/**
	 * partner and productCodes are copied unchanged into both the signed map and the request
	 * parameters.
	 */
	public static HttpRequest<EasyCashierInfo> buildEasyInfoRequest(String partner, String productCodes, Long amount) {
		// Holds the seventeen fields the sign covers; the builder below adds these same seventeen
		// keys, in a different order, plus sign.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("agenttype", PayBaseInfoUtils.getAppId());
		paramsMap.put("android_id", PayBaseInfoUtils.getAppVersion());
		paramsMap.put("authcookie", AppInfoUtils.getAppVersion());
		paramsMap.put("authType", "1");
		paramsMap.put("cashier_version", "1.2");        //收银台版本
		paramsMap.put("client_code", PayBaseInfoUtils.getOsVersion());
		paramsMap.put("client_version", PayBaseInfoUtils.getQiyiId());
		paramsMap.put("device_id", PayBaseInfoUtils.getAgentType());
		paramsMap.put("dfp", PayBaseInfoUtils.getDeviceModel());
		paramsMap.put("gpad_platform_status", "0");
		paramsMap.put("partner", partner);
		paramsMap.put("platform", PayBaseInfoUtils.getUserId());
		paramsMap.put("plugin_version", "unknown");
		paramsMap.put("product_codes", productCodes);
		paramsMap.put("ptid", PayBaseInfoUtils.getDeviceId());
		paramsMap.put("qiyi_id", PayBaseInfoUtils.getAgentType());
		paramsMap.put("version", "1.0");

		// The sign is derived from this map alone with a fixed key string, so it must be computed
		// after every put above; entries added later would be sent but not signed.
		String sign = SignUtils.signParams(paramsMap, "YOUR_SIGN_KEY");
		HttpRequest.HttpRequestBuilder<EasyCashierInfo> builder = new HttpRequest.HttpRequestBuilder<EasyCashierInfo>();
		// The literal URL goes through PayHost.rewrite and the builder uses whatever it returns.
		builder.setUrl(PayHost.rewrite("https://pay.vendor.example/cashier/easy/info"));
		builder.addParam("authcookie", AppInfoUtils.getAppVersion());
		builder.addParam("partner", partner);
		builder.addParam("product_codes", productCodes);
		builder.addParam("version", "1.0");
		builder.addParam("platform", PayBaseInfoUtils.getUserId());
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
		builder.addParam("gpad_platform_status", "0");
		builder.addParam("cashier_version", "1.2");
		builder.addParam("sign", sign);
		// Connect, read and write timeouts are each 10000 here; the submit request below sets none
		// and keeps the builder's defaults.
		builder.setConnectTimeout(10000);
		builder.setReadTimeout(10000);
		builder.setWriteTimeout(10000);
		// IMMEDIATE priority is set only on this info request, not on the submit request.
		builder.setPriority(RequestPriority.IMMEDIATE);
		builder.setParser(new EasyCashierInfoParser());
		builder.setMethod(HttpRequest.Method.POST);
		builder.setResponseType(EasyCashierInfo.class);
		return builder.build();
	}


	/*
	 * 收银台构造提交order的网络请求
	 */
	public static HttpRequest<CashierPayOrderData> buildEasySubmitRequest(PayRequest payRequest) {
		// Signed fields for the submit call: 17 keys, with amount, partner_order_no, partner,
		// pay_type and minorCheck taken from payRequest and version fixed at 1.0.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("amount", payRequest.amount);
		paramsMap.put("authcookie", AppInfoUtils.getAppVersion());
		paramsMap.put("partner_order_no", payRequest.partnerOrderNo);
		paramsMap.put("partner", payRequest.partner);
		paramsMap.put("version", "1.0");
		paramsMap.put("platform", PayBaseInfoUtils.getUserId());
		paramsMap.put("pay_type", payRequest.payType);
		paramsMap.put("device_id", PayBaseInfoUtils.getAgentType());
		// ip is always the empty string, in both the signed map and the request.
		paramsMap.put("ip", "");
		paramsMap.put("dfp", PayBaseInfoUtils.getDeviceModel());
		paramsMap.put("qiyi_id", PayBaseInfoUtils.getAgentType());
		paramsMap.put("client_version", PayBaseInfoUtils.getQiyiId());
		paramsMap.put("plugin_version", "unknown");
		paramsMap.put("client_code", PayBaseInfoUtils.getOsVersion());
		paramsMap.put("android_id", PayBaseInfoUtils.getAppVersion());
		paramsMap.put("minorCheck", payRequest.minorCheck);
		paramsMap.put("cashier_version", "1.2");        // 收银台版本
		String sign = SignUtils.signParams(paramsMap, "YOUR_SIGN_KEY");

		HttpRequest.HttpRequestBuilder<CashierPayOrderData> builder = new HttpRequest.HttpRequestBuilder<CashierPayOrderData>();
		builder.setUrl(PayHost.rewrite("https://pay.vendor.example/cashier/easy/submit"));
		builder.addParam("amount", payRequest.amount);
		builder.addParam("authcookie", AppInfoUtils.getAppVersion());
		builder.addParam("partner_order_no", payRequest.partnerOrderNo);
		builder.addParam("partner", payRequest.partner);
		builder.addParam("version", "1.0");
		builder.addParam("platform", PayBaseInfoUtils.getUserId());
		builder.addParam("pay_type", payRequest.payType);
		builder.addParam("device_id", PayBaseInfoUtils.getAgentType());
		builder.addParam("ip", "");
		builder.addParam("dfp", PayBaseInfoUtils.getDeviceModel());
		builder.addParam("qiyi_id", PayBaseInfoUtils.getAgentType());
		builder.addParam("client_version", PayBaseInfoUtils.getQiyiId());
		builder.addParam("plugin_version", "unknown");
		builder.addParam("client_code", PayBaseInfoUtils.getOsVersion());
		builder.addParam("android_id", PayBaseInfoUtils.getAppVersion());
		// agenttype is added to the request but is not in paramsMap, so it falls outside the sign
		// computed above.
		builder.addParam("agenttype", PayBaseInfoUtils.getAppId());
		builder.addParam("minorCheck", payRequest.minorCheck);
		builder.addParam("cashier_version", "1.2");        // 收银台版本
		builder.addParam("sign", sign);
		// The response is parsed by CashierPayOrderDataParser, the same parser and type the order
		// submit request in OrderRequests uses.
		builder.setParser(new CashierPayOrderDataParser());
		builder.setResponseType(CashierPayOrderData.class);
		builder.setMethod(HttpRequest.Method.POST);
		return builder.build();
	}
}
