/*
 * Shows the static confirmation screen opened at the tip-off-success route after a report is
 * accepted; it only inflates its layout and leaves the base-class hooks empty.
 */
package com.iqiyi.mall.fanfan.ui.activity.report;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;

@Route(path = "/app/ACTIVITY_TIPOFF_SUCCESS")
public class FFRepotSuccessActivity extends FFBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffrepot_success);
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
