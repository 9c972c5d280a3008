package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.iqiyi.passportsdk.widgets.webverify.VBaseWebView;
import com.iqiyi.psdk.base.prefs.PassportLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The passport's H5 pages with the JS bridge ("IqiyiJsBridge".invoke(json), json being
 * {"type", "request", "title"}, as the verify pages use it): the page closes itself with its
 * result (JSBRIDGE_CLOSE_PAGE), sets the title bar (JSBRIDGE_SET_TITLE) and asks the app to sign in
 * as another user (JSBRIDGE_SYNC_USER, its request holding an authcookie or a token). The hosting
 * activity hears the page title and the account switch when it implements TitleCallback and
 * SwitchAccountCallback.
 */
public class JSSDKWebView extends EzWebView {

    public interface UiCallback {
        void onClosePage(JSONObject result);

        void onTitleChanged(String title);
    }

    public interface TitleCallback {
        void setPageTitle(String title);
    }

    public interface SwitchAccountCallback {
        void onSwitchAccount(JSONObject params);
    }

    public UiCallback uiCallback;

    public JSSDKWebView(Context context) {
        super(context);
        addJavascriptInterface(new IqiyiJsBridge(), "IqiyiJsBridge");
    }

    public JSSDKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new IqiyiJsBridge(), "IqiyiJsBridge");
    }

    /** The page is set up again for the given page type under the signed-in user (after a switch). */
    public void initPage(String type) {
        PassportLog.log("JSSDKWebView", "initPage " + type);
        reload();
    }

    @Override
    protected void onPageTitle(String title) {
        if (getContext() instanceof TitleCallback) {
            ((TitleCallback) getContext()).setPageTitle(title);
        }
    }

    void invokeJson(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            PassportLog.log("JSSDKWebView", "bad bridge message " + json);
            return;
        }
        String type = message.optString("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case VBaseWebView.JSBRIDGE_CLOSE_PAGE:
                if (uiCallback != null) {
                    uiCallback.onClosePage(message.optJSONObject("request"));
                }
                break;
            case VBaseWebView.JSBRIDGE_SET_TITLE:
                if (uiCallback != null) {
                    uiCallback.onTitleChanged(message.optString("title"));
                }
                break;
            case VBaseWebView.JSBRIDGE_SYNC_USER:
                if (getContext() instanceof SwitchAccountCallback) {
                    ((SwitchAccountCallback) getContext()).onSwitchAccount(message);
                }
                break;
            default:
                break;
        }
    }

    private class IqiyiJsBridge {
        @JavascriptInterface
        public void invoke(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    invokeJson(json);
                }
            });
        }
    }
}
