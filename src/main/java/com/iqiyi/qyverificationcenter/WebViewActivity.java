/*
 * Shows the H5 verification page in a JSWebView, reading the URL, dark mode and alignment from the
 * intent extras that QYVerificationCenter writes. Web view load callbacks toggle a close button,
 * and leaving through back or close reports a user cancel to the SDK. A delayed task reveals the
 * close button if the page still has not loaded after three seconds, and destroying the activity
 * clears the JS handler registry.
 */
package com.iqiyi.qyverificationcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.IntentExtra;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.VerifyResponCode;
import com.iqiyi.qyverificationcenter.interfaces.UrlLoadCallback;
import com.iqiyi.qyverificationcenter.util.VerifyPingBackManager;
import com.iqiyi.qyverificationcenter.webview.JSWebView;
import com.iqiyi.qyverificationcenter.webview.JsHandlerRegistry;
import com.iqiyi.qyverificatoncenter.R;

/**
 * A minimal activity for opening HTML webcontent
 */
public class WebViewActivity extends Activity implements UrlLoadCallback {
    private JSWebView webView;
    private ImageView closeButton;
    /**
     * Set by onLoadError and consumed by the next onPageLoaded, which then shows the close button
     * instead of hiding it.
     */
    private boolean loadFailed = false;
    private boolean darkMode = false;
    /**
     * Read by the delayed task in onCreate to decide whether to reveal the close button.
     */
    private boolean pageLoaded = false;

    @Override
    public void onPageLoaded() {
        pageLoaded = true;
        // A clean load hides the close button; a load that follows an error keeps it visible so
        // the user can leave, and resets the flag.
        if (!loadFailed) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            loadFailed = false;
        }
    }

    @Override
    public void onLoadError(String url) {
        VerifyPingBackManager.verifyError(VerifyResponCode.kError10006, "JS_LOAD_ERROR", url);
        loadFailed = true;
        // Goes back in page history, or closes the activity and reports a user cancel when there
        // is no history.
        onBackPressed();
    }

    /**
     * Exits the activity without a transition animation
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Override the back button event to interact with the web view to go back in history if possible
     */
    @Override
    public void onBackPressed() {
        // With a null web view, back does nothing and the activity stays open.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
                // on back pressed 处理为 用户取消
                QYVerificationCenter.userCancel();
            }
        }
    }

    /**
     * Responsible of initialize activity
     * @param savedInstanceState save instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lite_web_view);

        Intent intent = getIntent();
        String url = intent.getStringExtra(IntentExtra.kUrl);
        darkMode = intent.getBooleanExtra(IntentExtra.kDarkMode, false);

        webView = (JSWebView) findViewById(R.id.litewebview);
        closeButton = (ImageView) findViewById(R.id.close);
        if (darkMode) {
            closeButton.setImageResource(R.mipmap.vc_cancel_button_dark);
        }
        boolean showType = intent.getBooleanExtra(IntentExtra.kShowType, false);

        if (webView != null) {
            webView.setUrlLoadCallback(this);
            webView.loadUrl(com.iqiyi.passportsdk.config.PassportHost.rewrite(url)); // the page loads from the base-URL setting
        }

        // Hidden at start; the three-second task or a load after an error makes it visible.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QYVerificationCenter.userCancel();
                finish();
            }
        });
        // show the close button if the page has not loaded after 3 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pageLoaded && closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);

        // The extra is a RelativeLayout rule verb, CENTER_IN_PARENT by default, added to the
        // content layout's params; for example, VerifyAlignMode.BOTTOM pins the box to the parent
        // bottom.
        int alignMode = intent.getIntExtra(IntentExtra.kAlignMode, RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.addRule(alignMode, RelativeLayout.TRUE);
    }

    @Override
    protected void onDestroy() {
        // Clears the process-wide registry that QYVerificationCenter registers its bridge handlers
        // into only once.
        JsHandlerRegistry.getInstance().clear();
        super.onDestroy();
    }
}
