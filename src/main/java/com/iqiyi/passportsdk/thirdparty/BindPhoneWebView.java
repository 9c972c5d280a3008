package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;

import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.request.CommonParams;

import org.json.JSONObject;

/**
 * The passport's bind-phone H5 page (new-device verification by binding a phone), in the passport
 * web view: the page closes itself through the JS bridge with its result ("RESULT_OK" when the
 * phone was bound), which goes to the BindResultListener.
 */
public class BindPhoneWebView extends JSSDKWebView {

    public interface BindResultListener {
        void onBindResult(boolean isSuccess);
    }

    private BindResultListener bindResultListener;

    public BindPhoneWebView(Context context) {
        super(context);
        uiCallback = new UiCallback() {
            @Override
            public void onClosePage(JSONObject result) {
                if (bindResultListener != null) {
                    bindResultListener.onBindResult(result != null && "RESULT_OK".equals(result.optString("result")));
                }
            }

            @Override
            public void onTitleChanged(String title) {
                onPageTitle(title);
            }
        };
    }

    public void setBindResultListener(BindResultListener listener) {
        this.bindResultListener = listener;
    }

    /** Loads the bind page with the logged-in user's cookie. */
    public void loadBindPage() {
        loadUrl(CommonParams.buildTauthcookieUrl(PassportHost.baseUrl() + "pages/secure/bindphone.html"));
    }
}
