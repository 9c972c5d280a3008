/*
 * Confirmation screen for a designer submission: it takes no parameters and offers a single button
 * that closes it.
 */
package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;

@Route(path = "/app/ACTIVITY_DESIGNER_AUTH_RESULT")
public class FFDesignerAuthResultActivity extends FFBaseActivity implements View.OnClickListener {
    protected TextView seeButton;

    @Override
    public void addListener() {
        seeButton.setOnClickListener(this);
    }

    @Override
    public void findViewByIds(View parentView) {
        seeButton = parentView.findViewById(R.id.tv_i_see);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The only handled view; clicks from any other view are ignored.
            case R.id.tv_i_see:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_auth_result);
    }

}
