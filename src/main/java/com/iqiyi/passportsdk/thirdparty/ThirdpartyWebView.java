package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.request.CommonParams;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;

/**
 * The web login of a third party (SNS): shows the passport's authorisation page for a login type;
 * when the third party sends the user back to the passport's callback page, the view fetches that
 * page's answer itself instead of showing it, and reports it to its ThirdpartyLoginCallback.
 */
public class ThirdpartyWebView extends EzWebView {

    static final String LOGIN_PAGE = "https://passport.iqiyi.com/apis/thirdparty/mobile_login.action";
    static final String CALLBACK_PATH = "/apis/thirdparty/callback.action";

    private ThirdpartyLoginCallback callback;

    public ThirdpartyWebView(Context context) {
        super(context);
    }

    public ThirdpartyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThirdpartyLoginCallback(ThirdpartyLoginCallback callback) {
        this.callback = callback;
    }

    /** Opens the authorisation page of the login type (isQrScan: the third party's QR page). */
    public void startLogin(int loginType, boolean isQrScan) {
        loadUrl(PassportHost.rewrite(LOGIN_PAGE) + "?type=" + loginType + "&isQrScan=" + (isQrScan ? 1 : 0));
    }

    @Override
    protected void handleInnerUrl(WebView view, String url) {
        if (url == null || !url.contains(CALLBACK_PATH)) {
            super.handleInnerUrl(view, url);
            return;
        }
        if (callback == null) {
            return;
        }
        final ThirdpartyLoginCallback target = callback;
        target.onLoginStart();
        HttpRequest2<String> request = HttpRequest2.create(String.class);
        request.setUrl(CommonParams.appendCommonParamsForGet(PassportHost.rewrite(url))).setMethod(0);
        request.setParser(JSONObject::toString);
        request.setCallback(new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                ThirdPartyLoginHelper.handleLoginResponse(response, target);
            }

            @Override
            public void onFailed(Object error) {
                target.onFailed("", "");
            }
        });
        AppContext.getHttpClient().execute(request);
    }
}
