/*
 * Shown after a schedule is saved, offering shortcuts to add photo, video, fashion or prize
 * content for it, or to go back. Each shortcut maps to a type code passed with subjectName and the
 * scheduleId from the launch bundle to ContentLauncher.launchByType, unless AppConfig reports the
 * input box disabled; then a tip appears instead and the icons use their disabled style. Fashion
 * and prize are shown only to fan-station accounts. The page registers for a close event in
 * onCreate, finishes itself when that event arrives, and unregisters in onDestroy.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import android.os.Bundle;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.util.ContentLauncher;

/**
 * 添加行程成功后的跳转界面
 */

@Route(path = "/app/ACTIVITY_ADD_ROUTE_SUCCESS")
public class FFAddRouteSuccessActivity extends FFBaseActivity implements View.OnClickListener, NotificationUtil.NotificationCenterDelegate {


    private String scheduleId;

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    private TextView fashionText;
    private TextView prizeText;
    private TextView photoText;
    private TextView videoText;
    private TextView toIdolButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route_success);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_CLOSE_ADD_SCHEDULE_SUCCESS_PAGE);
    }

    @Override
    public void initParams() {
        Bundle bundle = getIntent().getBundleExtra("param");
        if(bundle != null)
        {
            scheduleId = bundle.getString("KEY_SCHEDULE_ID");
            // Defaults to an empty string when the key is absent.
            subjectName=bundle.getString("key_subject_name","");
        }
    }

    @Override
    public void addListener() {
        // Uses the views found in findViewByIds, which must have run first.
        photoText.setOnClickListener(this);
        prizeText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        fashionText.setOnClickListener(this);
        toIdolButton.setOnClickListener(this);
    }

    private Space fashionSpace;
    private Space prizeSpace;
    @Override
    public void findViewByIds(View view) {
        fashionText = view.findViewById(R.id.tv_fashion);
        prizeText=view.findViewById(R.id.tv_prize);
        photoText = view.findViewById(R.id.tv_photo);
        videoText=view.findViewById(R.id.tv_video);
        // Icon and text colour are chosen once here from the input-box flag: enabled icons with
        // the normal text colour, or disabled icons with light gray.
        applyIconStyle(fashionText,R.mipmap.ic_fashion, R.mipmap.ic_fashion_disabled);
        applyIconStyle(prizeText,R.mipmap.ic_prize, R.mipmap.ic_prize_disabled);
        applyIconStyle(photoText,R.mipmap.ic_picture, R.mipmap.ic_picture_disabled);
        applyIconStyle(videoText,R.mipmap.ic_video, R.mipmap.ic_video_disabled);
        toIdolButton = view.findViewById(R.id.btn_to_idol);
        fashionSpace = view.findViewById(R.id.space_for_fashion);
        prizeSpace = view.findViewById(R.id.space_for_prize);
        // For other accounts the fashion and prize entries and their spacers become GONE, so they
        // take no room in the layout.
        int visibility = UserInfoGetter.getInstance().isFansStation() ? View.VISIBLE : View.GONE;
        fashionText.setVisibility(visibility);
        prizeText.setVisibility(visibility);
        prizeSpace.setVisibility(visibility);
        fashionSpace.setVisibility(visibility);
    }

    private void applyIconStyle(TextView textView, int enableId, int disableId){
        boolean enable = AppConfig.getInstance().isInputBoxEnable();
        textView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(enable ? enableId : disableId), null, null);
        textView.setCompoundDrawablePadding(DeviceUtil.dip2px(5));
        textView.setTextColor(getResources().getColor(enable ? R.color.color_text : R.color.color_light_gray));
    }
    @Override
    public void onClick(View view) {
        // -1 means no content type, which is what the back button leaves so only photo 0, video 1,
        // fashion 2 and prize 3 launch anything.
        int type = -1;
        switch (view.getId())
        {
            case R.id.tv_photo:
                type = 0;
                break;
            case R.id.btn_to_idol:
                finish();
                break;
            case R.id.tv_video:
                type = 1;
                break;
            case R.id.tv_fashion:
                type = 2;
                break;
            case R.id.tv_prize:
                type = 3;
                break;
        }

        if(-1 != type)
        {
            // The flag is read again at click time, so a disabled input box shows the tip instead
            // of launching.
            if(!AppConfig.getInstance().isInputBoxEnable()) {
                ContentLauncher.showCannotAddTips(this);
            }
            else {
                ContentLauncher.launchByType(type, this, subjectName, scheduleId);
            }
        }
    }

    private String subjectName;

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if(id == R.id.EVENT_ID_CLOSE_ADD_SCHEDULE_SUCCESS_PAGE)
        {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreate so NotificationUtil stops delivering the close event
        // to this destroyed page.
        NotificationUtil.getInstance().removeObserver(this, R.id
                .EVENT_ID_CLOSE_ADD_SCHEDULE_SUCCESS_PAGE);
    }
}
