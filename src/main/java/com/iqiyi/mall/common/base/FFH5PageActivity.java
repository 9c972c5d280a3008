/*
 * Routed activity that shows a web page in an H5PageFragment inside the base frame. The URL and
 * title-bar choice come from a "param" bundle when launched by route, or else from a plain string
 * extra. Both are read in findViewByIds, which the base class calls during setContentView. Back
 * presses and the back button first ask the fragment to step back in its history and close the
 * page only when it cannot. The fragment reports its title through onTitleCallback.
 */
package com.iqiyi.mall.common.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.util.LogUtils;

/**
 * h5 页面
 */
@Route(path = "/common/ACTIVITY_H5")
public class FFH5PageActivity extends FFBaseActivity implements H5PageFragment.OnFragmentInteractionListener {
    H5PageFragment h5PageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call runs the base init, which calls findViewByIds below and so adds the fragment.
        this.setContentView(R.layout.activity_fragment_container);

    }

    /**
     * <br> Title: findViewByIds</br>
     * <br> Description: </br>
     * setContentView->initParams->findViewByIds->addListener->registerNotifications->fetchPageData
     */
    @Override
    public void findViewByIds(View rootView) {
        Intent intent = getIntent();
        Bundle intentBundle = intent.getBundleExtra("param");
        if (null != intentBundle) {
            //如果有 intentBundle 则以路由的这种方式打开
            boolean hasTitlebar = intentBundle.getBoolean("hasTitlebar");
            // hasTitlebar is false when absent from the bundle, so a route launch without it hides
            // the title bar.
            showTitleBar(hasTitlebar);
            if (hasTitlebar) {
                showCloseBtn();
            }
            String url = intentBundle.getString("url");
            showH5Fragment(url);
        } else {
            //用Intent启动的页面, url 通过 PARAM 传递
            showCloseBtn();
            String url = getIntent().getStringExtra(PARAM);
            showH5Fragment(url);
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public void addListener() {

    }

    private void showH5Fragment(String url) {
        // A fragment already in the container, such as one restored after recreation, is reused
        // instead of adding a second. The url passed in is then ignored.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof H5PageFragment) {
            h5PageFragment = (H5PageFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
            return;
        }
        h5PageFragment = H5PageFragment.newInstance(url);
        FragmentTransaction fragmentTrans = getSupportFragmentManager().beginTransaction();
        fragmentTrans.add(R.id.fl_container, h5PageFragment);
        fragmentTrans.commit();
    }

    @Override
    public void onTitleCallback(String title) {
        setTitle(title);
    }



    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onBackBtnClick() {
        goBack();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before the base onDestroy runs.
        if (h5PageFragment != null) {
            h5PageFragment.destoyWebView();
        }
        super.onDestroy();
    }

    private void goBack() {
        // Finishes when there is no fragment or the fragment has no page to go back to.
        if (h5PageFragment == null || !h5PageFragment.goBack()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK is handled. The pay result code is just logged,
        // and the fragment reloads its refreshUrl.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                int code = data.getIntExtra("PAY_RESULT_STATE", 0);
                LogUtils.DebugTick("pay_result_back(code=" + code);
                if (h5PageFragment != null) {
                    h5PageFragment.loadUrl(h5PageFragment.refreshUrl);
                }
            }
        }
    }
}
