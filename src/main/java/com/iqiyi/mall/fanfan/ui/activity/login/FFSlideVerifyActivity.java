/*
 * Shows a web slide check page in a PassVerifyWebView and returns its result to the caller. The
 * token from the "param" extra is appended to the page address. When the page closes, the token it
 * reports is returned under "TOKEN" with RESULT_OK. onDestroy detaches the web view and destroys
 * it.
 */
package com.iqiyi.mall.fanfan.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.passportsdk.widgets.webverify.IPassVerify;
import com.iqiyi.passportsdk.widgets.webverify.PassVerifyWebView;

import org.json.JSONObject;

@Route(path = "/app/ACTIVITY_SLIDE_VERIFY")
public class FFSlideVerifyActivity extends FFBaseActivity {
    private static final String TAG = "FFSlideVerifyActivity";

    private PassVerifyWebView webView;
    /**
     * The token is appended to this address in loadVerifyPage.
     */
    private String verifyPageUrl =
            "https://verify.example/static/verifycenter/page/native-slide.html";
    private String token;

    private RelativeLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_verify);
    }

    @Override
    public void initParams() {
        Intent it = getIntent();
        token = it.getStringExtra("param");
    }

    @Override
    public void findViewByIds(View view) {
        container = view.findViewById(R.id.rl_container);
        // container must already be found here, because loadVerifyPage adds the web view to it.
        loadVerifyPage();
    }

    private void loadVerifyPage() {
        // The token is concatenated without encoding, so a null token becomes the text "null".
        String url = verifyPageUrl + "?token=" + token;
        webView = new PassVerifyWebView(this);
        webView.loadUrl(url);

        webView.setIPassVerify(new IPassVerify() {
            @Override
            public void setTitle(String title) {
                FFSlideVerifyActivity.this.setTitle(title);
            }

            @Override
            public void onClosePage(JSONObject result) {
                try {
                    // optString returns "" when the key is missing, so the result is still
                    // RESULT_OK, with an empty token.
                    String slideToken = result.optString("token");

                    Intent intent = new Intent();
                    intent.putExtra("TOKEN", slideToken);
                    FFSlideVerifyActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams (
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Clearing first keeps the container to a single web view.
        container.removeAllViews();
        container.addView(webView, lp);

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before destroy is called.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void addListener() {

    }
}
