/*
 * Collects a fan group's details plus a cropped cover image, uploads the cover, then submits an
 * authorization request. Picking from the album hands the first image to CropCoverPresenter, whose
 * onCropSucess stores coverPath, shows it and rechecks the submit button; every field edit
 * rechecks it too. Submit uploads coverPath through UploadMatterPresenter, and onUploadSuccess
 * builds an AuthFansGroupReq around the uploaded image URL and passes it to
 * AuthFansGroupPresenter. onUploadFinished closes the screen with RESULT_OK and routes to the
 * result screen, or shows the message. The three presenters are created lazily and reused, and
 * cropPresenter also deletes superseded crop files.
 */
package com.iqiyi.mall.fanfan.ui.activity.authgroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AuthFansGroupReq;
import com.iqiyi.mall.fanfan.listener.CropView;
import com.iqiyi.mall.fanfan.listener.UploadView;
import com.iqiyi.mall.fanfan.photoalbum.Album;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFilter;
import com.iqiyi.mall.fanfan.photoalbum.AlbumResultCallback;
import com.iqiyi.mall.fanfan.presenter.AuthFansGroupPresenter;
import com.iqiyi.mall.fanfan.presenter.CropCoverPresenter;
import com.iqiyi.mall.fanfan.presenter.UploadMatterPresenter;
import com.iqiyi.mall.fanfan.ui.customviews.FillInInfoItemView;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

import java.util.ArrayList;

@Route(path = "/app/ACTIVITY_AUTH_FILL_IN")
public class FFAuthFillInActivity extends FFBaseActivity implements CropView, FillInInfoItemView.OnContentChangeListener, UploadView {
    protected SimpleDraweeView avatarView;
    protected TextView submitButton;
    protected FillInInfoItemView orgNameItem;
    protected FillInInfoItemView idolNameItem;
    protected FillInInfoItemView managerNameItem;
    protected FillInInfoItemView managerJobItem;
    protected FillInInfoItemView phoneItem;
    protected FillInInfoItemView wechatItem;
    protected FillInInfoItemView qqItem;
    /**
     * Presenters stay null until first needed and are then reused for the rest of the activity's
     * life.
     */
    protected AuthFansGroupPresenter groupPresenter;
    protected UploadMatterPresenter uploadPresenter;
    protected CropCoverPresenter cropPresenter;

    /**
     * Local path of the current cropped cover. While it is empty the submit button stays disabled;
     * it is deleted through cropPresenter when replaced or when the activity is destroyed.
     */
    protected String coverPath;

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void addListener() {
        orgNameItem.setOnContentChangeListener(this);
        idolNameItem.setOnContentChangeListener(this);
        managerNameItem.setOnContentChangeListener(this);
        managerJobItem.setOnContentChangeListener(this);
        phoneItem.setOnContentChangeListener(this);
        wechatItem.setOnContentChangeListener(this);
        qqItem.setOnContentChangeListener(this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadCover();
            }
        });
    }

    @Override
    public void findViewByIds(View parentView) {
        avatarView = parentView.findViewById(R.id.sdv_avatar);
        submitButton = parentView.findViewById(R.id.tv_submit);
        orgNameItem = parentView.findViewById(R.id.fiv_org_name);
        idolNameItem = parentView.findViewById(R.id.fiv_idol_name);
        managerNameItem = parentView.findViewById(R.id.fiv_manager_name);
        managerJobItem = parentView.findViewById(R.id.fiv_manager_job);
        phoneItem = parentView.findViewById(R.id.fiv_phone);
        wechatItem = parentView.findViewById(R.id.fiv_wx);
        qqItem = parentView.findViewById(R.id.fiv_qq);
    }

    @Override
    public void initParams() {
        setTitle(getString(R.string.fans_manager_auth));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results arrive as activity results and are forwarded here; a null cropPresenter
        // means no crop was started, so there is nothing to forward.
        if (cropPresenter != null) {
            cropPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onAvatarSettingClick(View view) {
        // Single-choice picker, four columns, with a camera entry and no preview step.
        Album.imagePicker(this)
                .choice()
                .columnCount(4)
                .showCamera(true)
                .selectCount(1)
                .enablePreview(false)
                .filterMimeType(new AlbumFilter<String>() {
                    @Override
                    public boolean filter(String item) {
                        // Reports true for any MIME type containing "gif"; what the picker does
                        // with that answer is up to Album.
                        return item.contains("gif");
                    }
                })
                .onResult(new AlbumResultCallback<ArrayList<AlbumFile>>() {

                    @Override
                    public void onAction(Activity activity,ArrayList<AlbumFile> result) {
                        // A null or empty selection does nothing; otherwise only the first file is
                        // used.
                        if (result != null && !result.isEmpty()) {
                            // Appending "" turns a null path into the string "null" rather than
                            // passing null. The crop is requested at 300 by 300.
                            cropCover(result.get(0).getPath() + "", 300, 300);
                        }
                    }
                })
                .start();
    }

    @Override
    public void onContentChange() {
        updateSubmitState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_fill_in);
    }

    @Override
    public void onCropSucess(String filePath) {
        // An empty path is ignored, so the previous cover and button state remain.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Must run before coverPath is reassigned, so it deletes the old crop file and not the new
        // one.
        this.clearCover();
        this.coverPath = filePath;
        this.updateSubmitState();
        FrescoUtil.loadingSDImage(this.avatarView, this.coverPath);
    }

    protected void cropCover(final String filePath, final int width, final int height) {
        if (cropPresenter == null) {
            // The constructor arguments apply only on first creation; later calls reuse this
            // presenter with its original size.
            cropPresenter = new CropCoverPresenter(this, this, width, height, 1, 1);
        }
        cropPresenter.cropImage(filePath);
    }

    protected void clearCover() {
        // Nothing is deleted until a crop has run and produced a cover.
        if (cropPresenter != null && !TextUtils.isEmpty(coverPath)) {
            cropPresenter.deleteBitmap(coverPath);
        }
    }

    /**
     * Submit needs six text fields plus a cover; QQ is optional. For example, with every field
     * filled but wechat empty, enable becomes false on the wechat line and stays false.
     */
    protected void updateSubmitState() {
        boolean enable = !TextUtils.isEmpty(orgNameItem.getText());
        enable = !TextUtils.isEmpty(idolNameItem.getText()) && enable;
        enable = !TextUtils.isEmpty(managerNameItem.getText()) && enable;
        enable = !TextUtils.isEmpty(managerJobItem.getText()) && enable;
        enable = !TextUtils.isEmpty(phoneItem.getText()) && enable;
        enable = !TextUtils.isEmpty(wechatItem.getText()) && enable;
        enable = !TextUtils.isEmpty(coverPath) && enable;
        submitButton.setEnabled(enable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearCover();
    }

    /**
     * Reached only from the submit button, which updateSubmitState enables only once coverPath is
     * set.
     */
    protected void uploadCover() {
        if (uploadPresenter == null) {
            uploadPresenter = new UploadMatterPresenter(this, this);
        }
        uploadPresenter.uploadMatter(coverPath, 1);
    }

    @Override
    public void onUploadSuccess(String path, UploadResult uploadResult) {
        // Runs once the cover upload succeeds. Field texts are read at this moment, so edits made
        // during the upload are included, and the icon is the upload's inner URL.
        AuthFansGroupReq req = new AuthFansGroupReq();
        req.name = orgNameItem.getText();
        req.icon = uploadResult.getInnerURL();
        req.idolName = idolNameItem.getText();
        req.manager = managerNameItem.getText();
        req.managerOccupation = managerJobItem.getText();
        req.managerWechat = wechatItem.getText();
        req.managerPhone = phoneItem.getText();
        req.managerQQ = qqItem.getText();

        if (groupPresenter == null) {
            groupPresenter = new AuthFansGroupPresenter(this, this);
        }
        groupPresenter.authFansGroup(req);
    }

    @Override
    public void onUploadUrlReady(String path, String code, String message) {
        hideLoading();
    }

    @Override
    public void onUploadProgress(String path, int progress) {

    }

    @Override
    public void onUploadFailed(String msg) {
        showLoading();
    }

    @Override
    public void onUploadFinished(boolean success, String message) {
        // The loading indicator is cleared on both outcomes.
        hideLoading();
        if (success) {
            // RESULT_OK is set before finishing so it reaches the caller; the explanation screen
            // closes for request code 1 regardless of the result code. The message is handed to
            // the result route as its parameter.
            setResult(RESULT_OK, null);
            finish();
            ActivityRouter.launchActivity(this, "/app/ACTIVITY_AUTH_RESULT", message);
        } else {
            ToastUtils.showText(this, message);
        }
    }
}
