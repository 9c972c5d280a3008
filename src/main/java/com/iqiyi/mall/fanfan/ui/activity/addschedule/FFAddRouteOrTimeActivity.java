/*
 * Shows the star's avatar and sends the user on to either the add-route or the add-time page,
 * forwarding the KEY_DATE it received in its "param" bundle and closing itself.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;

/**
 * 选择添加路线或添加时间的界面
 */
@Route(path = "/app/ACTIVITY_ADD_ROUTE_OR_TIME")
public class FFAddRouteOrTimeActivity extends FFBaseActivity {

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void addListener() {

    }

    private SimpleDraweeView avatarView;
    private String scheduleDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route_or_time);
    }

    @Override
    public void initParams() {
        Bundle bundle = getIntent().getBundleExtra("param");
        // Without a bundle scheduleDate stays null, and null is what gets forwarded.
        if(bundle != null)
        {
            scheduleDate = bundle.getString("KEY_DATE");
        }
    }

    @Override
    public void findViewByIds(View view) {
        avatarView = view.findViewById(R.id.sdv_avatar);
        // The avatar comes from the current user's star icon, not from the launch bundle.
        FrescoUtil.loadingImage(avatarView, UserInfoGetter.getInstance().getStarIcon());
    }

    public void onAddRouteClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DATE", scheduleDate);
        ActivityRouter.launchActivity(this, "/app/ACTIVITY_ADD_ROUTE", bundle);
        // Finishing here means back from the next page does not return to this chooser;
        // onAddTimeClick does the same.
        finish();
    }

    public void onAddTimeClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_DATE", scheduleDate);
        ActivityRouter.launchActivity(this, "/app/ACTIVITY_ADD_TIME", bundle);
        finish();
    }

    public void onCloseClick(View view) {
        finish();
    }
}
