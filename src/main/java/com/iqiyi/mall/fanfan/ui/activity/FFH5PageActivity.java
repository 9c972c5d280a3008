/*
 * Hosts a WebFragment that shows a URL taken from the launching intent, and sends back navigation
 * through that fragment before closing.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.fragment.WebFragment;

@Route(path = "/app/ACTIVITY_H5")
public class FFH5PageActivity extends FFBaseActivity implements WebFragment.WebPageListener {


    WebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViewByIds(View parent) {
        // Two launch forms are accepted: a Bundle under "param" with "hasTitlebar" and "url", or a
        // plain string under "param" that is the URL itself. In the Bundle form a missing
        // "hasTitlebar" reads as false, which hides the title bar and skips the close button; the
        // string form always shows the close button.
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("param");
        if (bundle != null) {
            boolean hasTitle = bundle.getBoolean("hasTitlebar");
            showTitleBar(hasTitle);
            if (hasTitle) {
                showCloseBtn();
            }
            String url = bundle.getString("url");
            showFragment(url);
        } else {
            showCloseBtn();
            String url_param = intent.getStringExtra("param");
            showFragment(url_param);
        }

    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onBackBtnClick() {
        handleBackPress();
    }


    /**
     * Shared by the system back key and the title bar back button: the fragment gets the first
     * chance, and the activity finishes only when the fragment reports the press unhandled or no
     * fragment was created.
     */
    private void handleBackPress() {
        if (fragment != null) {
            boolean isHandle = fragment.handleBackPressed();
            if (!isHandle) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void showFragment(String url) {

        fragment = WebFragment.newInstance(url);
        getSupportFragmentManager()
                .a()
                .a(R.id.fl_container, fragment)
                .c();
    }

    @Override
    public void addListener() {

    }

    @Override
    protected void onDestroy() {
        if (fragment != null) {
            fragment.release();
        }
        super.onDestroy();
    }

    @Override
    public void showTitle(String title) {
        setTitle(title);
    }
}
