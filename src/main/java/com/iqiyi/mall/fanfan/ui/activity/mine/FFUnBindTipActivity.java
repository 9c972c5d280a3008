/*
 * Shows a full-screen tip page with no title bar and no exit animation. A tap on the container
 * view closes the page. The close icon is raised from the bottom by a fixed share of the screen
 * height.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.R;

/**
 * 解绑页面
 */
@Route(path = "/app/ACTIVITY_UNBIND_TIP")
public class FFUnBindTipActivity extends FFBaseActivity implements View.OnClickListener {


    @Override
    protected boolean isSupportExitActivityAnim() {
        return false;
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbindtip);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViewByIds(View parentView) {
        // The tip text uses the same listener, but onClick only acts on fl_container, so a tap on
        // it does nothing.
        parentView.findViewById(R.id.fl_container).setOnClickListener(this);
        parentView.findViewById(R.id.tv_tip).setOnClickListener(this);
        View closeView = parentView.findViewById(R.id.iv_close);
        ViewGroup.MarginLayoutParams closeViewLP = (ViewGroup.MarginLayoutParams) closeView.getLayoutParams();
        // The existing layout params are changed in place. The bottom margin is 13% of the screen
        // height, so a 2000 px screen gives 260 px.
        closeViewLP.bottomMargin = (int) (DeviceUtil.getScreenHeight() * 0.13f);
    }

    @Override
    public void addListener() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_container) {
            finish();
        }
    }
}
