package com.iqiyi.qyverificationcenter.interfaces;

import com.iqiyi.qyverificationcenter.webview.JSWebView;

import org.json.JSONObject;

/**
 * Handles one action type that the verification page invokes through the JS bridge.
 */
public interface JsActionHandler {
    void handle(JSONObject request, JSWebView webView);
}
