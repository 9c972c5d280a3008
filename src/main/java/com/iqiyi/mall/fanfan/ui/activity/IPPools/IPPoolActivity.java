/*
 * Hosts an IP pool card screen: it inflates a content frame and, on first creation only, places an
 * IPPoolFragment in it for the card id taken from the launching intent's "param" bundle. The
 * remaining overrides configure the base activity with a title bar and without immersive mode, and
 * leave its init hooks empty.
 */
package com.iqiyi.mall.fanfan.ui.activity.IPPools;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.fragment.IPPoolFragment;

/**
 * IP pool card activity
 */
@Route(path = "/app/ACTIVITY_IP_POOL")
public class IPPoolActivity extends FFBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ip_pool);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy. The intent must carry a "param" bundle, and its
        // "KEY_CARD_ID" string becomes the fragment's argument.
        if(savedInstanceState == null) {
            Bundle bundle = getIntent().getBundleExtra("param");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_content, IPPoolFragment.newInstance(bundle.getString("KEY_CARD_ID")));
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public boolean isOpenImmersive() {
        return false;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViewByIds(View view) {

    }

    @Override
    public void addListener() {

    }
}
