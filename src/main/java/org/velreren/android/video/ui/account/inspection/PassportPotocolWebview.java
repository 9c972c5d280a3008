/*
 * Adds a custom progress-bar background to EzWebView. Instead of opening inner links itself, it
 * packs each url into a Bundle with action webview and a null title and passes it to the router's
 * saveState.
 */
package org.velreren.android.video.ui.account.inspection;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.iqiyi.passportsdk.thirdparty.EzWebView;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.baseui.R;

public class PassportPotocolWebview extends EzWebView {

    public PassportPotocolWebview(Context context, AttributeSet attr) {
        super(context, attr);
        initProgressBar();
    }

    public PassportPotocolWebview(Context context) {
        super(context);
        initProgressBar();
    }

    private void initProgressBar() {
        progressBar.setBackgroundResource(R.drawable.psdk_logout_progress_bg);
    }

    @Override
    protected void handleInnerUrl(WebView view, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("action", "webview");
        bundle.putString("title", null);
        bundle.putString("url", url);
        AppContext.getRouter().saveState(bundle);
    }
}
