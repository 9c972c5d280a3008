/*
 * Lets the user line up a chosen screenshot under a mask, crops the visible part and sends it to
 * AI text recognition to check fan-group auth rules. The picked file and the type ("0" for the
 * topic check, "1" for the level check) come from the launching bundle, and the expected keywords
 * and level come from AuthFormData. Tapping next captures the displayed image, writes a JPEG and
 * hands it to AIPresenter, whose reply arrives in OnAIResponse. A successful level check asks
 * FansAuthPresenter to update the rule state; its result in onResult posts
 * EVENT_UPDATE_AUTH_RULE_STATE_SUCESS, which closes this screen and every other observer of that
 * event.
 */
package com.iqiyi.mall.fanfan.ui.activity.authfans;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.auth.AuthFormData;
import com.iqiyi.mall.fanfan.beans.fans.AIPatternRecognitionBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.iqmall.views.photodraweeview.PhotoDraweeView;
import com.iqiyi.mall.fanfan.presenter.AIPresenter;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.ui.customviews.MaskPierceView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@Route(path = "/app/ACTIVITY_FANS_SUPER_TOPIC_CROP")
public class FFFansSuperTopicCropActivity extends FFBaseActivity
        implements View.OnClickListener,
        AIPresenter.OnAICallback,
        ResultView,
        NotificationUtil.NotificationCenterDelegate {

    protected PhotoDraweeView photoView;
    protected String type;
    protected AlbumFile albumFile;
    protected View backButton;
    protected MaskPierceView maskView;
    protected TextView tipText;
    protected TextView nextButton;

    /**
     * Star name that the recognised text must contain for type "0"; when it is empty the match
     * becomes an empty substring, so any non-empty recognised text passes.
     */
    protected String mineKeyword = "";
    /**
     * Screen name that the recognised text must contain for type "1"; it is matched
     * case-insensitively, like topicKeyword.
     */
    protected String topicKeyword = "";
    /**
     * Minimum level parsed from AuthFormData; a recognised level equal to the threshold also
     * passes.
     */
    protected int levelThreshold = 0;//等级阈值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_super_topic_crop);
    }

    @Override
    public void initParams() {
        // Reads the bundle under "param", whose keys match those written by
        // FFFansSuperTopicTipActivity when an image is picked.
        Bundle extra = getIntent().getBundleExtra("param");
        type = extra.getString("key_type");
        albumFile = extra.getParcelable("key_album_file");

        topicKeyword = AuthFormData.getInstance().getStarName();
        mineKeyword = AuthFormData.getInstance().getScreenName();
        levelThreshold = NumberUtils.parseInt(AuthFormData.getInstance().getChaohuaLevel());
    }

    @Override
    public void findViewByIds(View view) {
        backButton = view.findViewById(R.id.iv_back);
        tipText = (TextView) view.findViewById(R.id.tv_crop_tip);
        maskView = (MaskPierceView) view.findViewById(R.id.mpv);
        nextButton = (TextView) view.findViewById(R.id.tv_next);
        photoView = (PhotoDraweeView) view.findViewById(R.id.pdv_show);
        // Only type "0" gets the "next" label, because the topic check moves on to another upload
        // step; every other type shows the auth label.
        nextButton.setText("0".equals(type) ? R.string.next : R.string.fans_auth_auth);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void addListener() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Runs here because both the image load and the mask position need the views found in
        // findViewByIds.
        loadCropImage();
        updateTipPosition();
    }

    /**
     * Shows the picked file in the zoomable view, fitted to the centre, so the user can pan and
     * zoom it into the mask window before cropping.
     */
    protected void loadCropImage() {
        //配置图片的显示层级
        GenericDraweeHierarchy build = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
        photoView.setHierarchy(build);

        PipelineDraweeControllerBuilder builer = Fresco.newDraweeControllerBuilder();
        builer.setUri(Uri.parse("file://" + albumFile.getPath()));
        builer.setAutoPlayAnimations(true);
        // Passing the old controller lets Fresco reuse it instead of building a fresh one when the
        // image is reloaded.
        builer.setOldController(photoView.getController());
        // 加载监听
        builer.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                if (imageInfo == null) return;
                // Gives the view the real pixel size of the decoded image; a null info is skipped
                // because there is no size to report.
                photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });

        photoView.setController(builer.build());
    }

    /**
     * Captures the view as it is currently zoomed and panned, so the crop matches what the user
     * lined up on screen, not the original file.
     */
    protected void cropAndRecognize() {
        showLoading();

        if (!photoView.isDrawingCacheEnabled()) photoView.setDrawingCacheEnabled(true);

        photoView.buildDrawingCache();

        Bitmap bitmap = photoView.getDrawingCache(true);

        // 掐头去尾裁剪
        double ratio = 0.6;
        int padding = (int) ((DeviceUtil.getScreenWidth() * ratio));
        // Keeps the full width and a band starting 10% of the screen width from the top and 60% of
        // the screen width tall; on a 1080-px-wide screen that is rows 108 to 755 (648 rows).
        bitmap = Bitmap.createBitmap(bitmap, 0, (int) (DeviceUtil.getScreenWidth() * 0.1), bitmap.getWidth(), padding);

        try {
            File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            // Uses one fixed file name, so each attempt overwrites the previous crop in the public
            // Pictures folder.
            File cropFile = new File(storage, "fanfanCrop.jpg");
            FileOutputStream fos = new FileOutputStream(cropFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            //调用AIPresenter
            AIPresenter aiPresenter = new AIPresenter(this);
            // The presenter is built with this activity, which implements OnAICallback; the
            // loading indicator stays up until OnAIResponse hides it.
            aiPresenter.useAiJob(new File(storage, "fanfanCrop.jpg"));

        } catch (Exception e) {
            // Only a failure while writing the file or starting the job hides the loading
            // indicator here.
            hideLoading();
            e.printStackTrace();
        }
    }

    protected void updateTipPosition() {

        int h = 0;
        int y = 0;
        int x = 0;
        int topMargin = 0;
        boolean show = false;
        if ("0".equals(type)) {
            h = DeviceUtil.dip2px(90);
            // Centre y of the mask hole: 18% of screen height, minus 44dp and 20dp, plus the 45dp
            // radius; on a 2000-px-tall screen the percentage part is 360 px.
            y = (int) (DeviceUtil.getScreenHeight() * 0.18 - DeviceUtil.dip2px(44) - DeviceUtil.dip2px(20)) + h / 2;
            x = DeviceUtil.getScreenWidth() / 2;
            show = true;

            tipText.setText(R.string.fans_auth_tag20);
            tipText.setGravity(Gravity.CENTER);
            // Places the tip 30dp below a point 20% of the screen width under the hole centre.
            topMargin = y + (int) (DeviceUtil.getScreenWidth() * 0.4 / 2) + DeviceUtil.dip2px(30);
        } else if ("1".equals(type)) {
            h = DeviceUtil.dip2px(100);
            y = (int) (DeviceUtil.getScreenHeight() * 0.17 - DeviceUtil.dip2px(44) - DeviceUtil.dip2px(20)) + h / 2;
            // For the level check the hole sits at the left edge: 100dp diameter, centre 57dp from
            // the left, and show is false; any other type leaves every value at zero.
            x = h / 2 + DeviceUtil.dip2px(7);
            show = false;

            tipText.setText(R.string.fans_auth_tag21);
            tipText.setGravity(Gravity.LEFT);
            topMargin = y + (int) (DeviceUtil.getScreenWidth() * 0.4 / 2) + DeviceUtil.dip2px(30);
        }
        // The radius is half of h, so a 90dp hole has a 45dp radius.
        maskView.setPiercePosition(x, y, h / 2, show);
        ((ViewGroup.MarginLayoutParams) tipText.getLayoutParams()).topMargin = topMargin;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                cropAndRecognize();
                break;
        }
    }

    @Override
    public void OnAIResponse(String code, String msg, AIPatternRecognitionBean data) {
        hideLoading();

        if (!ApiErrorUtil.isSuccess(code)) {
            ToastUtils.showText(this, msg);
            return;
        }
        if (data == null || data.result == null || data.result.isEmpty()) {
            return;
        }

        if ("1".equals(type)) {
            checkLevelRecognition(data.result);
        } else {
            checkTopicRecognition(data.result);
        }
    }

    protected void checkTopicRecognition(List<AIPatternRecognitionBean.Result> aiDatas) {
        boolean hasTopic = false;
        // Lower-cases the keyword so the match ignores case, since each recognised text is
        // lower-cased too.
        String keyword = TextUtils.isEmpty(topicKeyword) ? "" : topicKeyword.toLowerCase();

        for (AIPatternRecognitionBean.Result data : aiDatas) {
            if (data == null || data.recInfo == null || data.recInfo.isEmpty()) {
                continue;
            }
            for (AIPatternRecognitionBean.RecInfo recInfo : data.recInfo) {
                // The first text line containing the keyword ends both loops.
                if (recInfo != null && !TextUtils.isEmpty(recInfo.textCharInfo) && recInfo.textCharInfo.toLowerCase().contains(keyword)) {
                    hasTopic = true;
                    break;
                }
            }
            if (hasTopic) {
                break;
            }
        }

        if (hasTopic) {
            // Success moves to the tip screen with "1", which asks for the super-topic screenshot
            // next.
            ActivityRouter.launchActivity(this, "/app/ACTIVITY_FANS_SUPER_TOPIC_AUTH", "1");
        } else {
            ToastUtils.showText(this, R.string.fans_auth_tag22);
        }
    }

    /**
     * Both conditions may be met by different text lines or different results; the flags
     * accumulate across the whole list.
     */
    protected void checkLevelRecognition(List<AIPatternRecognitionBean.Result> aiDatas) {
        boolean hasMine = false;//是否匹配到mine
        boolean hasLevel = false;//是否匹配到等级
        String keyword = TextUtils.isEmpty(mineKeyword) ? "" : mineKeyword.toLowerCase();

        for (AIPatternRecognitionBean.Result data : aiDatas) {
            if (data == null || data.recInfo == null || data.recInfo.isEmpty()) {
                continue;
            }
            for (AIPatternRecognitionBean.RecInfo recInfo : data.recInfo) {
                if (recInfo != null && !TextUtils.isEmpty(recInfo.textCharInfo)) {
                    String tmpChars = recInfo.textCharInfo.toLowerCase();
                    if (tmpChars.contains(keyword)) {
                        hasMine = true;
                    }
                    // The level marker is compared against lower-cased text, so it only matches
                    // when the marker string has no upper-case letters.
                    if (tmpChars.contains(ResourceUtil.getString(R.string.fans_auth_level_flag))) {
                        // Reads the level from the first 8 characters at most; a 5-character line
                        // uses all 5.
                        String numStr = tmpChars.substring(0, Math.min(8, tmpChars.length()));
                        if (NumberUtils.getNum(numStr) >= levelThreshold) {
                            hasLevel = true;
                        }
                    }
                }
            }
            // Stops scanning once both flags are set; otherwise every result is checked.
            if (hasMine && hasLevel) {
                break;
            }
        }

        // 两个同时匹配中，才算成功
        if (hasMine && hasLevel) {
            // The outcome comes back through onResult with request type 1.
            new FansAuthPresenter(this)
                    .updateFansGroupAuthRuleState(AuthFormData.getInstance().getFansGroupId(), AuthFormData.getInstance().getRuleType());
        } else {//提示哪个不匹配
            // When both fail, only the screen-name message is shown.
            if (!hasMine) {
                String tip = ResourceUtil.getString(R.string.fans_auth_tag23, mineKeyword);
                ToastUtils.showText(this, tip);
            } else if (!hasLevel) {
                String tip = ResourceUtil.getString(R.string.fans_auth_tag24, levelThreshold + "");
                ToastUtils.showText(this, tip);
            }
        }
    }

    @Override
    protected void registerNotifications() {
        // This screen and the tip screen both observe this event, so one successful update closes
        // both.
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
    }

    @Override
    protected void unRegisterNotifications() {
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
    }

    @Override
    public void didReceivedNotification(int eventID, Object... args) {
        if (eventID == R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS) {
            finish();
        }
    }

    /**
     * 认证结果回调
     */
    @Override
    public void onResult(int reqType, String reqCode, Object data, String msg) {
        // Only request type 1, the rule-state update, is handled here.
        if (1 != reqType) {
            return;
        }
        // isEmptyCode counts as success; any other code shows the message and posts nothing.
        if (!ApiErrorUtil.isEmptyCode(reqCode)) {
            ToastUtils.showText(this, msg);
            return;
        }

        // The notification goes to every observer, and this activity finishes when it receives it
        // in didReceivedNotification.
        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_UPDATE_AUTH_RULE_STATE_SUCESS);
    }
}
