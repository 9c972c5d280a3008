/*
 * Shows a payment page in a WebView and turns the page's redirect back into the app into a result
 * for PayController. newInstance stores the URL in the arguments; onViewCreated reads it back, and
 * initViews configures the WebView, loads the URL and installs a WebViewClient. That client
 * toggles a loading view, shows an error text when a load fails and intercepts every navigation. A
 * navigation using the app's callback scheme goes to handlePayResult, which reports an order id or
 * an empty string and then closes the activity.
 */
package com.iqiyi.payment.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.basepay.base.BaseFragment2;
import com.iqiyi.basepay.utils.BrowserUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.payment.R;
import com.iqiyi.payment.pay.PayController;

/**
 * desc:qiyi h5 payment content
 */
public class H5PayFragment extends BaseFragment2 {

    private WebView webView;
    private RelativeLayout loadingView = null;
    private TextView loadingText;
    private String url = null;

    private void initViews() {
        this.loadingText = (TextView) getActivity().findViewById(R.id.text_loading);
        this.loadingView = (RelativeLayout) getActivity().findViewById(R.id.loadingview);
        webView = (WebView) getActivity().findViewById(R.id.webview_baifubao);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocusFromTouch();
        //设置UA
        setUserAgent();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Leaves the decision on an SSL error to BrowserUtils, handing it the handler and
                // the activity.
                BrowserUtils.handleSslError(getActivity(), handler);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading view is shown at each page start and hidden at each page finish,
                // including pages loaded through the override below.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // When the activity is gone the error is ignored, since getString and the views
                // need a live host.
                if (isActivityAlive()) {
                    loadingText.setText(getString(R.string.toast_account_vip_net_failure));
                    loadingText.setVisibility(View.VISIBLE);
                    // Stops the load and hides the WebView so the failure text is shown in its
                    // place.
                    view.stopLoading();
                    view.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils2.logDebug("H5PayFragment", "shouldOverrideUrlLoading = ", url);
                Uri uri = Uri.parse(url);
                // Returning true for every URL keeps each navigation in app code: callback-scheme
                // URLs are handled as a pay result and never loaded, and all other URLs are loaded
                // into this same WebView.
                if ("iqiyi-phone".equals(uri.getScheme())) {
                    //捕获回跳地址并处理支付结果
                    handlePayResult(uri);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }


        });
    }

    private void setUserAgent() {
        // The package-name string, with underscores turned into dots, is compared with this app's
        // package to pick one of two app names for the user agent.
        String packageName = "com_velreren_video".replaceAll("_", ".");
        String appName = "pps";
        if (getActivity().getPackageName().equals(packageName))
            appName = "iqiyi";
        String versionName = null;
        // Appends app-name and version tokens to the WebView's default user agent; if the package
        // lookup or anything else throws, the error is logged and the user agent stays as it was.
        try {
            PackageManager packageManager = getActivity().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            String userAgentString = webView.getSettings().getUserAgentString()
                    + " IqiyiApp/" + appName
                    + " IqiyiVersion/" + versionName;
            webView.getSettings().setUserAgentString(userAgentString);
        } catch (Throwable ex) {
            LogUtils2.logException(ex);
        }
    }

    public static H5PayFragment newInstance(String payType, String url) {
        H5PayFragment fragment = new H5PayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("payType", payType);
        // The URL is stored under the key data, which onViewCreated reads back; payType is stored
        // under its own name.
        bundle.putString("data", url);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onBack() {
        goBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_vip_h5_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before super.onViewCreated and before any WebView setup.
        BrowserUtils.initBrowser(this.payActivity);
        super.onViewCreated(view, savedInstanceState);
        // url must be set before initViews, which loads it.
        url = getArguments().getString("data");
        getArguments().getString("payType");
        initViews();
    }


    private void handlePayResult(Uri uri) {

        // Also guards direct calls: only URIs with the callback scheme are handled.
        if (uri == null || !"iqiyi-phone".equals(uri.getScheme())) {
            return;
        }
        String orderId = uri.getQueryParameter("orderId");
        String payCode = uri.getQueryParameter("payresult");
        String orderCode = uri.getQueryParameter("orderCode");
        // Example: with payresult equal to the code checked here and only orderCode=X present, X
        // is reported; if orderId=Y is present too, Y is reported instead; any other payresult
        // reports an empty string.
        if ("A00000".equals(payCode)) {
            PayController.provideData(orderId == null ? orderCode : orderId);

        } else {
            PayController.provideData("");
        }
        // Whatever the result, the activity is closed after provideData, unless it is missing or
        // already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }
}
