package com.velreren.qyreact.exception;

import android.text.TextUtils;

import com.facebook.react.common.JavascriptException;
import com.facebook.react.devsupport.JSException;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.utils.RnLogger;
import com.qualafen.crashreporter.CrashReporter;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;

/**
 * Default listener that ReactHostManager gives to new hosts when no custom one is set. In debug
 * builds it rethrows the error as a QYReactException, prefixed with bizId when that is non-empty.
 * In release builds it logs the error, then sends JS errors to reportJsError and the crash
 * reporter, and sends all other errors to reportReactError.
 */
public class ReactExceptionHandler implements com.velreren.qyreact.base.ReactExceptionHandler.ExceptionListener {

	@Override
	public void onException(String bizId, String moduleName,
	                        String initProps, String version, Exception e) {
		if (e != null) {
			if (DebugLog.isDebug()) {
				if (TextUtils.isEmpty(bizId)) {
					throw new QYReactException(e);
				} else {
					throw new QYReactException(bizId, e);
				}
			} else {
				RnLogger.error("exception handle", bizId, e);
				if (e instanceof JSException || e instanceof JavascriptException) {
					// For example, bizId "abc" and version "12" give the message
					// "QYReactException:abc-12".
					final QYReactException exception = new QYReactException(bizId + "-" + version, e);
					ExceptionReporter.reportJsError(bizId, moduleName, initProps, version, exception);

					reportToXcrash(bizId, moduleName, initProps, version, exception);
				} else {
					// For example, bizId "abc" gives the key {'bizId':'abc'} and the tag "rn_abc".
					String key = "{'" + "bizId" + "':'" + bizId + "'}";
					String tag = "rn_" + bizId;
					ExceptionReporter.reportReactError(tag, key, e, true);
				}
			}
		}
	}

	private void reportToXcrash(String bizId, String moduleName, String initProps, String version, QYReactException rnException) {
		// AppData is stored as a JSON string inside crashData, not as a nested object; the version
		// fills both bundleVersion and sdkv.
		final JSONObject envData = new JSONObject();
		final JSONObject crashData = new JSONObject();

		try {
			envData.put("bizId", bizId);
			envData.put("moduleName", moduleName);
			envData.put("initProps", initProps);
			envData.put("test", DebugLog.isDebug());
			envData.put("bundleVersion", version);
			envData.put("sdkv", version);
			envData.put("fromNative", "1");

			crashData.put("AppData", envData.toString());
			crashData.put("CrashMsg", rnException.getCrashMessage());
			crashData.put("CrashStack", rnException.getCrashStack());

			CrashReporter.getInstance().reportCrash(crashData);
		} catch (JSONException e) {
			// If building the JSON fails, the error goes to the bridge instead, named
			// bizId-version, or just bizId when the version is empty.
			String name = "";
			if (!TextUtils.isEmpty(version)) {
				name = bizId + "-" + version;
			} else {
				name = bizId;
			}
			BridgeHolder.getBridge().reportError(name, rnException);
		}
	}
}
