/*
 * Shows the passport H5 pages and runs their JS bridge. loadUrl records the host of each URL it
 * loads, and a bridge message is acted on only while the page shown has that same host. JsBridge
 * receives calls off the UI thread and posts them to the view, where invoke parses the JSON and
 * dispatches it by its type. Close-page and title messages go to uiCallback, and user sync goes to
 * the hosting Context if it implements SwitchAccountCallback. Titles from the chrome client go to
 * the Context if it implements TitleCallback.
 */
package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.iqiyi.psdk.base.prefs.PassportLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The passport H5 pages' web view with their JS bridge ("IqiyiJsBridge.invoke(json)", the
 * message's "type" naming the request): closing the page with a result and setting the title go
 * to uiCallback, syncing the user (an account switch) to the hosting screen (SwitchAccountCallback), and the
 * page's own title to a TitleCallback host.
 */
public class JSSDKWebView extends EzWebView {

    public interface TitleCallback {
        void setPageTitle(String title);
    }

    public interface SwitchAccountCallback {
        void onSwitchAccount(JSONObject params);
    }

    public interface UiCallback {
        void onClosePage(JSONObject result);

        void onTitleChanged(String title);
    }

    /**
     * Set by the hosting code, as BindPhoneWebView does in its constructor; while it is null,
     * close-page and title messages are dropped.
     */
    public UiCallback uiCallback;

    /**
     * Host of the last URL with a host given to loadUrl; null until such a URL is loaded.
     */
    private String pageHost;

    @Override
    public void loadUrl(String url) {
        // Recorded before loading, so the bridge check compares against the new host.
        rememberHost(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        rememberHost(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    /** A link followed inside the page keeps the host the bridge answers. */
    @Override
    protected void handleInnerUrl(WebView view, String url) {
        // Goes straight to WebView.loadUrl and skips rememberHost, so pageHost keeps the host
        // given to loadUrl; if the link leads to another host, that page's messages fail
        // isPageHostTrusted.
        super.loadUrl(url);
    }

    private void rememberHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null) {
            pageHost = host;
        }
    }

    private boolean isPageHostTrusted() {
        String url = getUrl();
        return pageHost != null && url != null && pageHost.equals(Uri.parse(url).getHost());
    }

    public JSSDKWebView(Context context) {
        super(context);
        addJavascriptInterface(new JsBridge(), "IqiyiJsBridge");
    }

    public JSSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new JsBridge(), "IqiyiJsBridge");
    }

    /** Loads the page again for the given state (e.g. after the account changed). */
    public void initPage(String type) {
        PassportLog.log("JSSDKWebView", "initPage " + type);
        // type is only logged; every type reloads the page the same way.
        reload();
    }

    @Override
    protected void onPageTitle(String title) {
        if (getContext() instanceof TitleCallback) {
            ((TitleCallback) getContext()).setPageTitle(title);
        }
    }

    void invoke(String json) {
        // Checked before parsing, so a page of another host cannot reach any callback, even with a
        // well-formed message.
        if (!isPageHostTrusted()) {
            PassportLog.log("JSSDKWebView", "bridge message from other page ignored");
            return;
        }
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            // Malformed JSON is logged and dropped, and no callback runs.
            PassportLog.log("JSSDKWebView", "bad bridge message: " + json);
            return;
        }
        String type = message.optString("type");
        // optString gives "" for a missing type, so such messages end here.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "JSBRIDGE_CLOSE_PAGE":
                if (uiCallback != null) {
                    // optJSONObject gives null when "request" is missing or is not an object, so
                    // onClosePage must accept null; BindPhoneWebView counts null as a failed bind.
                    uiCallback.onClosePage(message.optJSONObject("request"));
                }
                break;
            case "JSBRIDGE_SET_TITLE":
                if (uiCallback != null) {
                    uiCallback.onTitleChanged(message.optString("title"));
                }
                break;
            case "JSBRIDGE_SYNC_USER":
                // The whole message, type included, is passed on.
                if (getContext() instanceof SwitchAccountCallback) {
                    ((SwitchAccountCallback) getContext()).onSwitchAccount(message);
                }
                break;
            default:
                break;
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void invoke(final String json) {
            // Bridge calls arrive on a WebView background thread; post runs the work on the UI
            // thread, where getUrl and the callbacks can be used.
            post(new Runnable() {
                @Override
                public void run() {
                    JSSDKWebView.this.invoke(json);
                }
            });
        }
    }
}
