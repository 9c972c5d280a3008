package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for the JsBridge library (not served by Maven Central): the client a BridgeWebView
 * keeps; the bridge itself runs over the view's JavaScript interface.
 */
public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    public BridgeWebView getWebView() {
        return webView;
    }
}
