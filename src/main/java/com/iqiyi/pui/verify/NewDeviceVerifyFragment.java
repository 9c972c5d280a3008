/*
 * Hosts a full-screen web page for confirming a new device by phone and routes its outcome back to
 * the activity. The view is built in code rather than inflated from a layout. Once it exists, the
 * result listener is attached before the page is loaded, so any result the page reports reaches
 * it.
 */
package com.iqiyi.pui.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.pui.base.BasePageFragment;
import passport.ui.dialog2.ViewUtils2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;

public class NewDeviceVerifyFragment extends BasePageFragment {

    private BindPhoneWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new BindPhoneWebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setBindResultListener(new BindPhoneWebView.BindResultListener() {

            @Override
            public void onBindResult(boolean isSuccess) {
                if (isSuccess) {
                    // If the activity was started with the extra "actionid" set to -2, a
                    // successful bind moves to the logged-in page instead of closing. Any other
                    // value, including a missing extra (which defaults to 1), returns result code
                    // 1000 and finishes.
                    if (activity.getIntent().getIntExtra("actionid", 1) == -2) {
                        activity.showPageWithFlag(UiId.UNDERLOGIN.ordinal(), true, null);
                    } else {
                        activity.setResult(1000);
                        activity.finish();
                    }
                } else {
                    ToastUtils2.showToast(activity, getString(R.string.psdk_phone_my_account_new_device_fail));
                }
            }
        });
        webView.loadBindPage();
        ViewUtils2.applyAll(activity);
    }

}
