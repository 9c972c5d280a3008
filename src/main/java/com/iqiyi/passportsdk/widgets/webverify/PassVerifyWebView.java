/*
 * Extends the base web view with a JavaScript bridge through which pages send JSON commands to the
 * host. Pages call IqiyiJsBridge.invoke with a string; the bridge posts it to the UI thread, where
 * invokeJson parses it and forwards close and title commands to the IPassVerify listener. The
 * listener can be set at any time; while it is null, commands are parsed and then dropped.
 */
package com.iqiyi.passportsdk.widgets.webverify;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.iqiyi.passportsdk.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

public class PassVerifyWebView extends VBaseWebView {

    private static final String TAG = "PassVerifyWebView";

    /**
     * Read on the UI thread each time a command arrives, so it can be replaced between messages.
     */
    private IPassVerify iPassVerify;

    public PassVerifyWebView(Context context) {
        // The superclass constructor has already applied the settings and the progress bar before
        // the bridge is added.
        super(context);
        init();
    }

    public PassVerifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PassVerifyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setIPassVerify(IPassVerify iPassVerify){
        this.iPassVerify = iPassVerify;
    }

    private void init(){
        // Exposes the bridge to page JavaScript under the name IqiyiJsBridge; only methods
        // annotated with @JavascriptInterface can be called.
        addJavascriptInterface(new IqiyiJsBridge(), "IqiyiJsBridge");
    }

    private void invokeJson(String json){
        JSONObject objJson;
        try {
            objJson = new JSONObject(json);
        } catch (JSONException e){
            // JSON that cannot be parsed is printed and ignored; nothing is reported back to the
            // page.
            e.printStackTrace();
            return;
        }
        // Expects an object such as {"type":"JSBRIDGE_SET_TITLE","title":"Verify"}; a missing or
        // empty type stops processing here.
        String type = objJson.optString("type");
        if (TextUtils.isEmpty(type)){
            L.e("invokeJson","type is empty");
            return;
        }
        JSONObject request = objJson.optJSONObject("request");
        switch (type){
            // Init and sync-user commands are accepted but do nothing; unknown types also fall
            // through silently.
            case JSBRIDGE_INIT_PAGE:

                break;
            case JSBRIDGE_SYNC_USER:

                break;
            case JSBRIDGE_CLOSE_PAGE:
                if (iPassVerify != null){
                    // request is null when the message has no request object.
                    iPassVerify.onClosePage(request);
                }
                break;

            case JSBRIDGE_SET_TITLE:
                if (iPassVerify != null){
                    // The title comes from the top-level object, not from request, so the example
                    // above calls setTitle("Verify"); a missing title gives an empty string.
                    iPassVerify.setTitle(objJson.optString("title"));
                }
                break;
        }
    }


    private class IqiyiJsBridge{
        @JavascriptInterface
        public void invoke(final String json){
            // Bridge calls arrive on a WebView background thread, so the work is posted to this
            // view's UI thread before it touches the listener.
            post(new Runnable() {
                @Override
                public void run() {
                    L.d(TAG,"success js callback："+json);
                    invokeJson(json);
                }
            });
        }
    }
}
