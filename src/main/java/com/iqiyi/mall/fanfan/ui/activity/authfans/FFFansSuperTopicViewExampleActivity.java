/*
 * Full-screen view of a sample screenshot that shows the user what to upload; any tap on the root
 * view closes it. The "param" extra picks the image: "0" shows the first example and anything else
 * the second. The image is sized from the screen: 125dp narrower than the screen, 1.78 times as
 * tall as it is wide.
 */
package com.iqiyi.mall.fanfan.ui.activity.authfans;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.R;

/**
 * 查看示例图
 */
@Route(path = "/app/ACTIVITY_FANS_SUPER_TOPIC_EXAMPLE")
public class FFFansSuperTopicViewExampleActivity extends FFBaseActivity {
    protected ImageView imageView;
    protected ImageView closeButton;
    protected View rootView;
    protected String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_super_topic_example);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void findViewByIds(View view) {
        this.rootView = view;
        imageView = (ImageView) view.findViewById(R.id.iv);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        mlp.width = DeviceUtil.getScreenWidth() - DeviceUtil.dip2px(125);
        // For example, if dip2px(125) gives 375 on a 1080-px-wide screen, the image is 705 px wide
        // and 1254 px tall.
        mlp.height = (int) (1.78 * mlp.width);
        mlp.topMargin = (int) (DeviceUtil.getScreenHeight() * 0.15);
        mlp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
        mlp.bottomMargin = (int) (DeviceUtil.getScreenHeight() * 0.07);

        // Reads type, which initParams sets; if type is still null at this point, the second
        // example is shown.
        if ("0".equals(type)) {
            imageView.setImageResource(R.mipmap.ffs_fans_example1);
        } else {
            imageView.setImageResource(R.mipmap.ffs_fans_example2);
        }
    }

    @Override
    public void initParams() {
        type = getIntent().getStringExtra("param");
    }

    @Override
    public void addListener() {
        // The tap listener sits on the root view, so a tap on the image or on the close button
        // also closes the screen.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
