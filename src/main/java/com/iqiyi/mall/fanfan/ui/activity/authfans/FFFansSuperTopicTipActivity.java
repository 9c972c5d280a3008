/*
 * Tells the user which screenshot to upload, opens a single-image album picker and sends the
 * picked file to the crop screen. The intent's "param" string selects the request: "0" asks for
 * the user's own profile screenshot, "1" for the super-topic screenshot. It listens for
 * EVENT_UPDATE_AUTH_RULE_STATE_SUCESS so it closes along with the crop screen once the rule update
 * succeeds.
 */
package com.iqiyi.mall.fanfan.ui.activity.authfans;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.Album;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFilter;
import com.iqiyi.mall.fanfan.photoalbum.AlbumResultCallback;

import java.util.ArrayList;

@Route(path = "/app/ACTIVITY_FANS_SUPER_TOPIC_AUTH")
public class FFFansSuperTopicTipActivity extends FFBaseActivity
        implements       View.OnClickListener,
        NotificationUtil.NotificationCenterDelegate {

    protected View backButton;
    protected View tipLayout;
    protected TextView tipText;
    protected View exampleLayout;
    protected View rootView;
    protected String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_super_topic_auth);
    }

    @Override
    public void initParams() {
        // FFFansSuperTopicCropActivity launches this screen with "1" after a successful topic
        // match.
        type = getIntent().getStringExtra("param");
    }

    @Override
    public void findViewByIds(View view) {
        backButton = view.findViewById(R.id.iv_back);
        tipLayout = view.findViewById(R.id.ll_tip);
        tipText = (TextView) view.findViewById(R.id.tv_tip);
        exampleLayout = view.findViewById(R.id.ll_view_example);

        // Any value other than "0" or "1" keeps the layout's default tip text.
        if ("0".equals(type)) {
            tipText.setText(R.string.fans_auth_upload_mine_weibo_screenshot);
        } else if ("1".equals(type)) {
            tipText.setText(R.string.fans_auth_upload_super_topic_screenshot);
        }

        rootView = view;
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void addListener() {
        backButton.setOnClickListener(this);
        exampleLayout.setOnClickListener(this);
        // The whole root view is clickable, in addition to the back and example controls.
        rootView.setOnClickListener(this);
    }

    @Override
    protected void registerNotifications() {
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
    }

    @Override
    protected void unRegisterNotifications() {
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A click from a view with id fl_container opens the picker with 4 columns and the
            // camera shown; it allows one pick and skips the preview.
            case R.id.fl_container:
                Album
                        .with(this)
                        .choice()
                        .columnCount(4)
                        .showCamera(true)
                        .selectCount(1)
                        .showPreview(false)
                        .filterMimeType(new AlbumFilter<String>() {
                            @Override
                            public boolean filter(String item) {
                                // The filter reports true for any MIME type containing "gif".
                                return item.contains("gif");
                            }
                        })
                        .onResult(new AlbumResultCallback<ArrayList<AlbumFile>>() {
                            @Override
                            public void onResult(Activity activity, ArrayList<AlbumFile> result) {
                                if (result != null && !result.isEmpty()) {
                                    Bundle bundl = new Bundle();
                                    bundl.putString("key_type", type);
                                    // Only the first picked file is used. The type is passed along
                                    // under key_type, which decides whether the crop screen runs
                                    // the topic check or the level check.
                                    bundl.putParcelable("key_album_file", result.get(0));
                                    ActivityRouter.launchActivity(activity, "/app/ACTIVITY_FANS_SUPER_TOPIC_CROP", bundl);
                                }
                            }
                        }).start();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_view_example:
                // Every type except "0" opens the second example, so a null type shows the
                // super-topic example.
                ActivityRouter.launchActivity(mActivity, "/app/ACTIVITY_FANS_SUPER_TOPIC_EXAMPLE", !"0".equals(type) ? "1" : "0");
                break;

        }
    }

    @Override
    public void didReceivedNotification(int eventID, Object... args) {
        // Closes this step once the rule state has been updated, so the user does not return to
        // it.
        if (eventID == R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS) {
            finish();
        }
    }
}
