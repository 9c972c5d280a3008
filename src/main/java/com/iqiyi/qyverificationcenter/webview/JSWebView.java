/*
 * Hosts the verification web page in a WebView and links it to native code in both directions.
 * Page script calls IqiyiJsBridge.invoke with a JSON message holding type and request. JsBridge
 * looks up the handler registered for that type in JsHandlerRegistry and runs it with this view.
 * Native code answers through callJSMethod, which evaluates window.iqiyi.invoke with a quoted JSON
 * string. Load results go to the per-instance UrlLoadCallback, while the close-page handler
 * reports to a static JsResponseCallback shared by all instances.
 */
package com.iqiyi.qyverificationcenter.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.qyverificationcenter.interfaces.JsActionHandler;
import com.iqiyi.qyverificationcenter.interfaces.JsResponseCallback;
import com.iqiyi.qyverificationcenter.interfaces.UrlLoadCallback;
import com.iqiyi.qyverificationcenter.util.VerifyPingBackManager;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class JSWebView extends WebView {

    private UrlLoadCallback mCallBackUrlLoad;
    /**
     * Static, so the last value set applies to every JSWebView, including the close-page handler
     * stored by an earlier instance.
     */
    private static JsResponseCallback mJSResponseCallback;


    public JSWebView(Context context) {
        super(context);
        init(context);
    }
    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public JSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors run this, so every view gets the same settings, client, bridge and
     * transparent background. Below API 23 the view renders in software.
     */
    private void init(Context context) {
        initSettings();
        setWebViewClient();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        resumeTimers();
        addJavascriptInterface(new JsBridge(this), "IqiyiJsBridge");
        // The registry rejects duplicates, so only the first JSWebView's handler is kept. It still
        // serves later views because it acts on the webView argument, not on this instance.
        registerClosePageCallBack();
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * An exception in setup is reported as JS_LOAD_ERROR, and the settings after the failing call
     * are left unapplied.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        try {
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSavePassword(false);
            webSettings.setSaveFormData(false);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                try {
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                } catch (Exception e) {
                    LogMgr.e("", e);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webSettings.setPluginState(PluginState.ON);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            webSettings.setLoadsImagesAutomatically(true);

            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
            } else {
                // TEXT_AUTOSIZING is tried on KitKat and later and falls back to NORMAL if the
                // call throws.
                try {
                    webSettings.setLayoutAlgorithm(LayoutAlgorithm.TEXT_AUTOSIZING);
                } catch (Exception e) {
                    webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
                }
            }
        } catch (Exception e) {
            VerifyPingBackManager.verifyError("B10006", "JS_LOAD_ERROR", e.getMessage());
        }
    }

    /**
     * The JSBRIDGE_CLOSE_PAGE handler finishes the hosting Activity first. It reports success only
     * when request.result is exactly RESULT_OK, sending the request JSON as text. Any other or
     * missing result goes to onError, with an empty string when no request object came.
     */
    private void registerClosePageCallBack() {
        JsHandlerRegistry.getInstance().register("JSBRIDGE_CLOSE_PAGE", new JsActionHandler() {
            @Override
            public void handle(JSONObject jsonObject, JSWebView webView) {
                if (webView != null) {
                    Context context = webView.getContext();
                    if (context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                }

                String result = null;
                if (jsonObject != null) {
                    result = jsonObject.optString("result");
                }
                if (result != null && result.equals("RESULT_OK")) {
                    if (mJSResponseCallback != null) {
                        mJSResponseCallback.onSuccess(jsonObject.toString());
                    }
                } else {
                    if (mJSResponseCallback != null) {
                        if (jsonObject != null) {
                            mJSResponseCallback.onError(jsonObject.toString());
                        } else {
                            mJSResponseCallback.onError("");
                        }
                    }
                }
            }
        });
    }

    public static void setJSResponseCallback(JsResponseCallback jsResponseCallback) {
        JSWebView.mJSResponseCallback = jsResponseCallback;
    }

    private void setWebViewClient() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mCallBackUrlLoad != null) {
                    mCallBackUrlLoad.onPageLoaded();
                }
                // The background is cleared both on the view and in the page body after every
                // load, so whatever is behind the view shows through.
                view.setBackgroundColor(Color.TRANSPARENT);
                view.loadUrl("javascript:document.body.style.backgroundColor = 'transparent';void(0);");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (mCallBackUrlLoad != null) {
                    // Error details are reported only on API 23 and later. The string joins error
                    // code, description and URL with no separators.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mCallBackUrlLoad.onLoadError(error.getErrorCode() + error.getDescription().toString() + request.getUrl().toString());
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (mCallBackUrlLoad != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Only the HTTP reason phrase is passed on, and only on Lollipop and
                        // later.
                        mCallBackUrlLoad.onLoadError(errorResponse.getReasonPhrase());
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded inside this same view and true is returned, so links
                // are never handed to another app.
                if(view != null && url != null) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * Builds {type, response:{result, msg, data}} and passes it to the page as one quoted JSON
     * string, so the script receives text it must parse. A JSONException is reported and nothing
     * is sent.
     */
    public void callJSMethod(String type, int result, String msg, String data){
        JSONObject jsonObject = new JSONObject();
        JSONObject responseObj = new JSONObject();
        try {
            responseObj.put("result", result);
            responseObj.put("msg", msg);
            responseObj.put("data", data);
            jsonObject.put("type", type);
            jsonObject.put("response", responseObj);
        } catch (JSONException e) {
            VerifyPingBackManager.verifyError("B10005", "PARSE_DATA_ERROR", e.getMessage());
            return;
        }
        String method = "window.iqiyi.invoke(" + JSONObject.quote(jsonObject.toString()) + ")";
        loadUrl("javascript:"+method);
    }

    public void setUrlLoadCallback(UrlLoadCallback callBackUrlLoad) {
        this.mCallBackUrlLoad = callBackUrlLoad;
    }

    private static class JsBridge {

        JSWebView webView;

        JsBridge(JSWebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void invoke(String msg) {
            JSONObject jsonObject;

            try {
                jsonObject = new JSONObject(msg);
            } catch (JSONException e) {
                VerifyPingBackManager.verifyError("B10005", "PARSE_DATA_ERROR", e.getMessage());
                return;
            }

            // Messages with no type are ignored, and unknown types do nothing. A missing or
            // non-object request is passed to the handler as null.
            String type = jsonObject.optString("type");
            if (type.isEmpty()) {
                return ;
            }
            JSONObject data = jsonObject.optJSONObject("request");
            JsActionHandler handler = JsHandlerRegistry.getInstance().getHandler(type);
            if (handler != null) {
                handler.handle(data, webView);
            }
        }
    }
}
