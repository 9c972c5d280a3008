/*
 * Shows the about screen: onCreate sets the layout and the title, and findViewByIds fills the
 * version label by formatting a fixed version string into the app_version_code resource.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;

/**
 * 关于应用
 */
@Route(path = "/app/ACTIVITY_ABOUT")
public class FFAboutActivity extends FFBaseActivity {

    TextView tvVersion;

    @Override
    public void initParams() {

    }

    @Override
    public void findViewByIds(View root) {
        tvVersion = root.findViewById(R.id.tv_app_version);
        // The version text is a literal passed as the format argument, so the shown version
        // changes only when this string is edited here.
        tvVersion.setText(ResourceUtil.getString(R.string.app_version_code, "2.2.4"));
    }

    @Override
    public void addListener() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about_app);
    }

}
