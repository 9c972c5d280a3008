/*
 * Base for screens that upload files through UploadMatterPresenter. initParams reads the schedule
 * id, type and subject name from the intent's "param" bundle and creates the presenter, which
 * onDestroy releases. Upload callbacks record each successful result under its local path in
 * uploadResults and keep the uploading flag in step. While that flag is set, back press asks for
 * confirmation before leaving. Subclasses that override the callbacks call super so results and
 * the flag stay current.
 */
package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.listener.UploadView;
import com.iqiyi.mall.fanfan.presenter.UploadMatterPresenter;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

public abstract class FFResUploadBaseActivity extends FFBaseActivity implements UploadView {


    protected Bundle bundle;
    protected String scheduleId;
    /**
     * Keeps "1" when there is no bundle, or when the bundle lacks "key_type".
     */
    protected String type = "1"; // 默认图片交物料


    /**
     * Keyed by the local file path passed to the upload, so subclasses look results up by the same
     * path they uploaded.
     */
    protected androidx.collection.ArrayMap<String, UploadResult> uploadResults = new androidx.collection.ArrayMap<>(); // 记录文件上传结果
    // 上传状态
    protected boolean uploading = false; // true 表示正在上传，不可点击上传按钮
    protected UploadMatterPresenter uploadPresenter;
    protected String subjectName;


    @Override
    public void onUploadSuccess(String path, UploadResult result) {
        uploadResults.put(path, result);
    }

    /**
     * Clears the flag on every finish; a toast appears only for failures that carry a message.
     */
    @Override
    public void onUploadFinished(boolean success, String msg) {
        this.setUploading(false);
        if (!success && !TextUtils.isEmpty(msg)) {
            ToastUtils.showText(this, msg);
        }
    }

    @Override
    public void onUploadFailed(String msg) {
        this.setUploading(true);
    }

    @Override
    public void initParams() {
        bundle = getIntent().getBundleExtra("param");
        if(bundle != null) {
            scheduleId = bundle.getString("KEY_SCHEDULE_ID");
            type = bundle.getString("key_type", "1");
            subjectName = bundle.getString("key_subject_name");
        }
        uploadPresenter = new UploadMatterPresenter(this, this);
    }

    /**
     * Mid-upload, the dialog's right button finishes without the default back handling and the
     * left button only dismisses it.
     */
    @Override
    public void onBackPressed() {
        if (uploading) {
            final FFSimpleDialog dialog = new FFSimpleDialog(this);
            dialog.setContent(getString(R.string.interrupt_upload_video_tip));
            dialog.setLeftButton(getString(R.string.cancel));
            dialog.setRightButton(getString(R.string.continue_back));
            dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                @Override
                public void OnRightClick() {
                    FFResUploadBaseActivity.this.finish();
                }

                @Override
                public void OnLeftClick() {

                }
            });
            dialog.show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Relies on initParams having created uploadPresenter before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        uploadPresenter.onDestory();
        super.onDestroy();
    }

    /**
     * Any error message is toasted, and the uploading flag is cleared whether or not there is an
     * error.
     */
    @Override
    public void onUploadUrlReady(String path, String code, String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showText(this, errorMsg);
        }
        this.setUploading(false);
    }

    protected void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    @Override
    public void onUploadProgress(String path, int progress) {
    }
}
