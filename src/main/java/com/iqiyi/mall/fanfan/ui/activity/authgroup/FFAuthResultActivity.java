/*
 * Shows the fan group id received as the "param" string extra, with buttons to copy it to the
 * clipboard or close the screen. initParams must run before findViewByIds, which writes the id
 * into its text view.
 */
package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;

@Route(path = "/app/ACTIVITY_AUTH_RESULT")
public class FFAuthResultActivity extends FFBaseActivity implements View.OnClickListener {

    protected TextView fansGroupIdView;
    protected View copyButton;
    protected TextView seeButton;

    protected String fansGroupId;

    @Override
    public void addListener() {
        copyButton.setOnClickListener(this);
        seeButton.setOnClickListener(this);
    }

    @Override
    public void findViewByIds(View parentView) {
        fansGroupIdView = parentView.findViewById(R.id.tv_fans_group_id);
        copyButton = parentView.findViewById(R.id.tv_copy);
        seeButton = parentView.findViewById(R.id.tv_i_see);
        // With no extra, fansGroupId is null and the text view shows nothing.
        fansGroupIdView.setText(fansGroupId);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        fansGroupId = intent.getStringExtra("param");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the same id that is displayed, under the clip label "fanfan", then
                // confirms with a toast.
                ClipData clip = ClipData.newPlainText("fanfan", fansGroupId);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showText(this, R.string.fans_group_copy_sucess);
                break;
            case R.id.tv_i_see:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_result);
    }

}
