package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JsBridge library (not served by Maven Central): a WebView whose page and
 * native code call each other by handler name. The page calls native handlers through the
 * "NativeBridge" JavaScript interface (send(handlerName, data, callbackId), answered with
 * window.PageBridge.respond(callbackId, data)); native code calls the page's handlers with
 * callHandler (window.PageBridge.receive({handlerName, data, callbackId})), which the page answers
 * through NativeBridge.respond(callbackId, data).
 */
public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> pending = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int nextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), "NativeBridge");
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler; its answer reaches the function. */
    public void callHandler(String handlerName, String data, CallBackFunction function) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (function != null) {
                String id = "native_" + (++nextId);
                pending.put(id, function);
                message.put("callbackId", id);
            }
        } catch (org.json.JSONException e) {
            return;
        }
        evaluateJavascript("window.PageBridge && window.PageBridge.receive(" + message + ")", null);
    }

    /** Runs the named native handler (on the main thread) for the page. */
    void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (callbackId != null && !callbackId.isEmpty()) {
                    evaluateJavascript("window.PageBridge && window.PageBridge.respond("
                            + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer) + ")", null);
                }
            }
        });
    }

    /** The page's answer to a callHandler. */
    void answer(String callbackId, String data) {
        CallBackFunction function = pending.remove(callbackId);
        if (function != null) {
            function.onCallBack(data);
        }
    }

    private class NativeBridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            main.post(() -> dispatch(handlerName, data, callbackId));
        }

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            main.post(() -> answer(callbackId, data));
        }
    }
}
