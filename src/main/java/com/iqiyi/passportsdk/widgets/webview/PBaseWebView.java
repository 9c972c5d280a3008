/*
 * Sets up a JavaScript-bridge web view with fixed browser settings, a thin horizontal progress bar
 * across its top and a bridge-aware page client. Each constructor runs the same private setup:
 * settings first, then the progress bar and its chrome client, then the page client. Subclasses
 * therefore get a fully configured view before their own constructor body runs.
 */
package com.iqiyi.passportsdk.widgets.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.iqiyi.psdk.base.utils.PsdkUtils;

public class PBaseWebView extends BridgeWebView {
    /**
     * Created in initProgress; the chrome client shows it while a page loads and hides it once
     * progress reaches 100.
     */
    private ProgressBar progressBar;

    public PBaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PBaseWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        initSetting();
        initProgress();
        // Binds the bridge library's page client to this view so that bridge calls from the page
        // reach the registered handlers.
        setWebViewClient(new BridgeWebViewClient(this));
    }

    private void initSetting() {
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccess(true);
        // Remote debugging of page contents is turned on only for debuggable builds on KitKat and
        // later, where this static call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    private void initProgress() {
        try {
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PsdkUtils.dip2px(4.0F)));
            addView(progressBar);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Any later lower value, such as 30 when a new page starts,
                // makes it visible again before the progress is set.
                if (newProgress == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() == GONE) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Steps back one page and returns true when history allows. When there is no history it
     * returns false without navigating, leaving the caller to handle the back action.
     */
    public boolean isGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }
}
