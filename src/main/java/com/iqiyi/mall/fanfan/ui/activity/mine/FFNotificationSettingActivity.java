/*
 * Shows a single notification setting row. findViewByIds labels the shared item layout, fixes its
 * value to the "opened" string, shows the subtitle tip and hides the arrow; onCreate sets the
 * layout and the title.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;

/**
 * 通知设置
 */
@Route(path = "/app/ACTIVITY_NOTIFY_SETTING")
public class FFNotificationSettingActivity extends FFBaseActivity {

    @Override
    public void initParams() {

    }

    @Override
    public void findViewByIds(View root) {
        View itemView = root.findViewById(R.id.item_notify);
        TextView keyView = itemView.findViewById(R.id.tv_key);
        TextView value = itemView.findViewById(R.id.tv_value);
        TextView subTitle = itemView.findViewById(R.id.tv_sub_title);
        // The value is always the opened text and nothing here reads the real permission state;
        // the settings screen opens this page only when notifications are already enabled.
        value.setText(R.string.opened);
        ImageView arrowRightIcon = itemView.findViewById(R.id.iv_arrow_right);
        keyView.setText(R.string.receive_new_notify);
        subTitle.setText(R.string.notify_setting_tips);
        subTitle.setVisibility(View.VISIBLE);
        arrowRightIcon.setVisibility(View.GONE);

    }

    @Override
    public void addListener() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        setTitle(R.string.notify_setting);
    }

}
