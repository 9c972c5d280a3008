/*
 * Sends error and event reports. reportReactError and reportReactErrorWithCodes pass a Throwable
 * to BizExceptionBuilder under the "react" category. reportJsError, reportLottieError and
 * reportEvent each build a JSONObject and send it through RequestHelper as a GET request.
 * reportJsError and reportEvent merge in device and user info from ReactEnvInfo. If a
 * JSONException occurs, it is printed and the partly filled object is still sent.
 */
package com.velreren.qyreact.exception;

import com.velreren.qyreact.modules.DeviceModule;
import com.velreren.qyreact.modules.RequestHelper;
import com.velreren.qyreact.utils.ReactEnvInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.bizexception.BizExceptionBuilder;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.QyContext;
import org.velreren.net.Request;

public class ExceptionReporter {

	public static void reportReactError(String tag, String key, Throwable t, boolean async) {
		// A null throwable sends nothing. The retry limit is fixed at 4, and both limits at 100,
		// where the first limit is the interval, as reportReactErrorWithCodes shows.
		if (t == null) return;
		BizExceptionBuilder builder = BizExceptionBuilder.create();
		builder.setCategory("react");
		builder.setTag(tag);
		builder.setMaxRetry(4);
		builder.setLimits(100, 100);
		builder.setKey(key);
		builder.setThrowable(t, async);
		builder.report();
	}

	/**
	 * Works like reportReactError but takes the retry count and interval from the caller; the
	 * second limit stays 100.
	 */
	public static void reportReactErrorWithCodes(String tag, String key, int maxRetryTimes, int intervalTime, Throwable t, boolean async) {
		BizExceptionBuilder builder = BizExceptionBuilder.create();
		builder.setCategory("react");
		builder.setTag(tag);
		builder.setMaxRetry(maxRetryTimes);
		builder.setLimits(intervalTime, 100);
		builder.setKey(key);
		builder.setThrowable(t, async);
		builder.report();
	}


	/**
	 * Called from ReactExceptionHandler for JS errors. The target is the api.base.url system
	 * property, or a default, with "report" appended.
	 */
	static void reportJsError(String bizId, String moduleName, String initProps, String version,
			                         QYReactException throwable) {
		//post the data to the server
		String postUrl = System.getProperty("api.base.url", "https://stats.example/") + "report";
		final JSONObject json = new JSONObject();
		JSONObject deviceInfoJson =
				ReactEnvInfo.buildDeviceInfo();
		JSONObject userInfoJson =
				ReactEnvInfo.buildUserInfo();
		Iterator<String> deviceIterator = deviceInfoJson.keys();
		Iterator<String> userIterator = userInfoJson.keys();

		try {
			json.put("groupname", "rn_error");
			json.put("bizId", bizId);
			json.put("componentName",moduleName);
			json.put("initProps",initProps);
			json.put("test", DebugLog.isDebug());
			json.put("bundleVersion", version);
			json.put("fromNative", "1");

			// The crash message and stack go in as they are; the GET query encodes every value.
			json.put("infomsg", throwable.getCrashMessage());
			json.put("stack", throwable.getCrashStack());
			// Device keys and then user keys are added after the fixed fields, so a key with the
			// same name overwrites them. For example, a device key "bizId" would replace the bizId
			// set above, and a user key would replace a device key.
			while (deviceIterator.hasNext()) {
				String key = deviceIterator.next();
				json.put(key, deviceInfoJson.get(key));
			}
			while (userIterator.hasNext()) {
				String key = userIterator.next();
				json.put(key, userInfoJson.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestHelper.request(postUrl, json, null, null, Request.Method.GET);
	}


	/**
	 * Reports a lottie error with the given path and url.
	 */
	public static void reportLottieError(String path, String url) {
		//post the data to the server
		String postUrl = System.getProperty("api.base.url", "https://stats.example/") + "report";
		final JSONObject json = new JSONObject();
		JSONObject deviceInfoJson =
				ReactEnvInfo.buildDeviceInfo();
		JSONObject userInfoJson =
				ReactEnvInfo.buildUserInfo();
		deviceInfoJson.keys();
		userInfoJson.keys();

		try {
			json.put("groupname", "lottie_error");
			json.put("test", DebugLog.isDebug());
			// A null path or url is sent as an empty string.
			json.put("path", path!=null?path:"");
			json.put("url", url!=null?url:"");
			json.put("fromNative", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestHelper.request(postUrl, json, null, null, Request.Method.GET);
	}

	/**
	 * Reports the given params together with device and user info to the given URL.
	 */
	public static void reportEvent(String reportEvent, HashMap<String, String> paramsMap) {
		// Nothing is sent from a debug APK.
		if (DeviceModule.isApkInDebug(QyContext.getAppContext()))
			return;

		final JSONObject json = new JSONObject();
		JSONObject deviceInfoJson =
				ReactEnvInfo.buildDeviceInfo();
		JSONObject userInfoJson =
				ReactEnvInfo.buildUserInfo();

		// paramsMap must not be null. Its values go in first, so device and user info keys
		// override any parameter with the same name.
		Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
		Iterator<String> deviceIterator = deviceInfoJson.keys();
		Iterator<String> userIterator = userInfoJson.keys();

		try {
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				json.put(entry.getKey(), entry.getValue());
			}
			while (deviceIterator.hasNext()) {
				String key = deviceIterator.next();
				json.put(key, deviceInfoJson.get(key));
			}
			while (userIterator.hasNext()) {
				String key = userIterator.next();
				json.put(key, userInfoJson.get(key));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Here the first argument is the full target URL.
		RequestHelper.request(reportEvent, json, null, null, Request.Method.GET);
	}
}
