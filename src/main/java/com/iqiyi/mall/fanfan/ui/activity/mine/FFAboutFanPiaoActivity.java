/*
 * Shows a full-screen info page with no title bar. Its only interaction is the close icon, which
 * finishes the activity, and it also turns off the base activity's exit-animation support.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;

@Route(path = "/app/ACTIVITY_ABOUT_FANPIAO")
public class FFAboutFanPiaoActivity extends FFBaseActivity implements View.OnClickListener {

    protected ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_fanpiao);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void findViewByIds(View root) {
        ivClose = root.findViewById(R.id.iv_close);
    }

    @Override
    public void addListener() {
        // ivClose is assigned in findViewByIds, so that method must run before this one or
        // setOnClickListener throws a NullPointerException.
        ivClose.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener, so any other id falls through the
        // switch and nothing happens.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    protected boolean isSupportExitActivityAnim() {
        return false;
    }

}
