/*
 * Configures a WebView for verification pages and adds a thin loading bar. Each constructor stores
 * the context first, because init reads it for the debuggable flag and to build the bar. init then
 * applies the settings, a client that keeps navigation inside this view, and a chrome client that
 * drives the bar from page progress. cleanCache and isGoBack are host helpers: one wipes history,
 * caches and cookies, and the other consumes a back step when the page has one.
 */
package com.iqiyi.passportsdk.widgets.webverify;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.iqiyi.psdk.base.utils.PsdkUtils;

public class VBaseWebView extends WebView {

    private static final String TAG = "PassVerifyWebView";

    /**
     * Command type strings that pages send and that PassVerifyWebView.invokeJson matches against.
     */
    public static final String JSBRIDGE_INIT_PAGE = "JSBRIDGE_INIT_PAGE";
    public static final String JSBRIDGE_SYNC_USER = "JSBRIDGE_SYNC_USER";
    public static final String JSBRIDGE_CLOSE_PAGE = "JSBRIDGE_CLOSE_PAGE";
    public static final String JSBRIDGE_SET_TITLE = "JSBRIDGE_SET_TITLE";

    /**
     * Assigned before init in every constructor, because init and cleanCache dereference it.
     */
    private Context context;
    private ProgressBar progressBar;

    public VBaseWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public VBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public VBaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init(){
        initSetting();
        initProgress();
    }

    private void initSetting(){
        // JavaScript is enabled so pages can call the bridge, and scripts may open windows without
        // a user gesture.
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);

        // A wide viewport combined with overview mode lays pages out at their declared width and
        // zooms out to fit the screen.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE loads every resource from the network instead of the HTTP cache.
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setDomStorageEnabled(true);
        // setWebContentsDebuggingEnabled needs API 19; remote debugging follows the app's
        // debuggable flag, so it is off in non-debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same view; returning true marks the request
                // as handled, so the WebView does not also carry out the original navigation.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initProgress(){
        try {
            // Any Throwable while building or adding the bar is caught, so construction of the web
            // view continues.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PsdkUtils.dip2px(4.0f)));
            addView(progressBar);
        } catch (Throwable e){
            e.printStackTrace();
        }

        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides, and any lower value shows it again, so a later page load
                // brings it back. For example, 30, 80 and then 100 shows 30%, then 80%, then
                // hides.
                if (newProgress == 100){
                    progressBar.setVisibility(GONE);
                } else {
                    if (progressBar.getVisibility() == GONE){
                        progressBar.setVisibility(VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void cleanCache() {
        // clearCache(true) deletes the disk cache files as well as the in-memory cache.
        clearHistory();
        clearCache(true);
        // CookieSyncManager must exist before CookieManager is used on older API levels.
        // CookieManager is process-wide, so the cookie removal below affects every WebView in the
        // app.
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.removeSessionCookie();
        cm.removeAllCookie();
    }

    public boolean isGoBack() {
        // Returns true when it used a back step, so a caller handling the Back key can apply its
        // own behavior on false.
        if (canGoBack()) {
            goBack();
            return true;
        } else {
            return false;
        }
    }


}
