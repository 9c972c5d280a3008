package com.iqiyi.passportsdk.thirdparty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A plain web view for the passport's H5 pages (protocols, help): JavaScript on, a thin progress
 * bar at its top while a page loads, and each link opened inside it handed to handleInnerUrl,
 * which loads it in place unless a subclass routes it elsewhere.
 */
public class EzWebView extends WebView {
    protected ProgressBar progressBar;

    public EzWebView(Context context) {
        super(context);
        init(context);
    }

    public EzWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (4 * context.getResources().getDisplayMetrics().density)));
        addView(progressBar);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleInnerUrl(view, url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onPageTitle(title);
            }
        });
    }

    /** A link followed inside the page. */
    protected void handleInnerUrl(WebView view, String url) {
        view.loadUrl(url);
    }

    /** The loaded page's title. */
    protected void onPageTitle(String title) {
    }
}
