/*
 * Shows an explanation page for designer authorization in a WebView, with a button that leads to
 * the designer fill-in form. initParams reads the status, id, url and title from the "param"
 * bundle, falling back to a built-in page and the designer title resource. findViewByIds then
 * applies that title and loads that url, so initParams must have run first. The button either
 * shows a notice dialog when the status is "1" or starts the designer fill-in route with request
 * code 1, and any result for that code closes this screen. The inner WebViewClient drives the
 * loading indicator, and onDestroy hands the WebView to H5Utils for teardown.
 */
package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.H5Utils;
import com.iqiyi.mall.fanfan.R;

@Route(path = "/app/ACTIVITY_DESIGER_AUTH_EXPLAIN")
public class FFDesigerAuthExplainActivity extends FFBaseActivity implements View.OnClickListener {
    private WebView webView;
    protected TextView authButton;

    private String url;
    /**
     * Page loaded when there is no bundle or the bundle lacks a "url" entry.
     */
    private String defaultUrl = "https://mall.example/fanStar/fansRulesOne";
    private String title;

    /**
     * A value of "1" selects the dialog branch in onClick. It stays null when no bundle arrives,
     * which sends the button to the form.
     */
    protected String status;
    protected String authId;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void addListener() {
        authButton.setOnClickListener(this);
    }

    @Override
    public void findViewByIds(View parentView) {
        authButton = parentView.findViewById(R.id.tv_auth);
        webView = parentView.findViewById(R.id.container_wv);
        // Uses the title and url set by initParams; before that both are null.
        setTitle(title);
        if (webView != null) {
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new DesignerExplainWebViewClient());
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("param");
        if (bundle != null) {
            // Defaults apply when a key is absent or mapped to null. For example, an empty bundle
            // gives status "0", authId "", the default url and the designer title.
            status = bundle.getString("KEY_AUTH_STATUS", "0");
            authId = bundle.getString("KEY_AUTH_ID", "");
            url = bundle.getString("url", defaultUrl);
            title = bundle.getString("title", getString(R.string.fans_desiger_auth));
        }else{
            url = defaultUrl;
            title = getString(R.string.fans_desiger_auth);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches request code 1 from onClick and ignores the result code, so leaving the form in
        // any way also closes this screen.
        if (requestCode == 1){
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_auth:
                // The literal-first comparison tolerates a null status and treats it as not "1".
                if ("1".equals(status)) {
                    FFSimpleDialog dialog = new FFSimpleDialog(this);
                    // Only reached when a bundle supplied status "1", so authId holds at least the
                    // empty default used in the tip text.
                    dialog.setContent(getString(R.string.fans_group_authing_tip,authId));
                    dialog.setRightButton(getString(R.string.continue_back));
                    // Both callbacks are empty; whether the dialog closes is left to
                    // FFSimpleDialog.
                    dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                        @Override
                        public void OnLeftClick() {

                        }

                        @Override
                        public void OnRightClick() {

                        }
                    });
                    dialog.show();
                } else {
                    ActivityRouter.launchActivityForResult(this,"/app/ACTIVITY_DESIGNER_AUTH_FILL_IN", 1);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_explain);
    }

    /**
     * Non-static so its callbacks can call the activity's showLoading and hideLoading.
     */
    class DesignerExplainWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; there is no path that proceeds.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Indicator turned on at every page start and turned off by onPageFinished or
            // onReceivedError.
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Teardown is posted through AppUtils.runOnUIThread, because a WebView has to be
            // destroyed on the UI thread.
            AppUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    H5Utils.destroyWebView(webView);
                }
            });
        }
    }
}
