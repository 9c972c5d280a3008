/*
 * Edits and uploads a single video together with a cover image and a description. The cover
 * defaults to a frame of the video, taken in addListener, and can be replaced through the album
 * picker and CropCoverPresenter, whose result arrives in onCropSucess. Uploading happens in two
 * chained steps: startUpload sends the video, and onUploadSuccess tells the two results apart by
 * local path. After the video it uploads the cover, and after the cover it submits the content.
 * finish hands the outcome to AlbumResults; when the upload did not finish, it first saves the
 * cover path and description back onto the video file.
 */
package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FileUtils;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.listener.CropView;
import com.iqiyi.mall.fanfan.photoalbum.Album;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFilter;
import com.iqiyi.mall.fanfan.photoalbum.AlbumResultCallback;
import com.iqiyi.mall.fanfan.photoalbum.result.AlbumResults;
import com.iqiyi.mall.fanfan.photoalbum.wrapper.AlbumWidget;
import com.iqiyi.mall.fanfan.presenter.CropCoverPresenter;
import com.iqiyi.mall.fanfan.util.VideoFrameCache;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Route(path = "/app/ACTIVITY_UPLOAD_VIDEO")
public class FFVideoUploadActivity extends FFResUploadBaseActivity implements View.OnClickListener,
        CropView {

    /**
     * Set from the cover's upload result and sent in the cover bean.
     */
    protected String coverFileId;
    /**
     * Stored when the video upload succeeds and read later, when the cover upload succeeds, to
     * build the resource bean.
     */
    protected String videoFileId;

    protected AlbumFile videoFile;
    /**
     * Starts as the video file's saved cover, falls back to a video frame in addListener, and is
     * replaced by each successful crop.
     */
    protected String coverPath;
    /**
     * Mirrors the success flag from onUploadFinished and decides which AlbumResults call finish
     * makes.
     */
    protected boolean uploadFinished = false;
    /**
     * Created lazily by cropCover; it stays null until the user crops a cover.
     */
    protected CropCoverPresenter cropPresenter;

    /**************************** 控件 *****************************/
    protected AppCompatImageView closeButton;
    protected SimpleDraweeView coverView;
    protected View maskView;
    protected EditText descriptionInput;
    /**
     * Caps the description at 150 characters and shows a counter from 140 on. Pasting up to 155
     * characters truncates the text to 150, puts the cursor at the end and shows "150/150". The
     * setText call fires this watcher again, but the second pass sees 150, which is not above the
     * cap, so it does not recurse further.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = descriptionInput.getText().toString();
            // Counts UTF-16 chars, the same as String.length().
            int length = text.toCharArray().length;
            if (length > 150) {
                text = text.substring(0, 150);
                descriptionInput.setText(text);
                descriptionInput.setSelection(text.length());
                length = 150;
            }
            if (length >= 140) {
                wordCountView.setVisibility(View.VISIBLE);
                wordCountView.setText(length + "/150");
            } else {
                wordCountView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    protected TextView wordCountView;
    protected TextView saveView;
    protected View uploadProgressView;
    protected View uploadButton;
    protected TextView replaceCoverView;
    protected View addCoverView;
    /**************************** 参数 *****************************/
    protected int coverWidth;
    protected int coverHeight;
    protected boolean mobileDataConfirmed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);
    }

    /**
     * Returns "" when the input has no Editable, so callers can call length() and isEmpty on the
     * result without a null check.
     */
    public String getDescription() {
        Editable editable = descriptionInput.getText();
        if (editable == null) {
            return "";
        }
        return editable.toString();
    }

    /**
     * Opens a single-choice image picker whose mime filter returns true for types containing
     * "gif". The first picked file's uri goes to cropCover.
     */
    protected void pickCover() {
        AlbumWidget albumWidget = Album.image(this).choice();
        albumWidget.selectCount(1);
        albumWidget.filterMimeType(new AlbumFilter<String>() {
            @Override
            public boolean filter(String item) {
                return item.contains("gif");
            }
        });
        albumWidget.title(subjectName);
        albumWidget.setResultCallback(new AlbumResultCallback<ArrayList<AlbumFile>>() {
            @Override
            public void onResult(Activity activity, ArrayList<AlbumFile> result) {
                if (result != null && !result.isEmpty()) {
                    AlbumFile albumFile = result.get(0);
                    if (albumFile != null) {
                        cropCover(albumFile.getUri() + "");
                    }
                }

            }
        });
        albumWidget.start();
    }

    /**
     * Swaps the add-cover control for the replace-cover one, shows the current cover and enables
     * upload. Called once the cover is known, from addListener and after a crop.
     */
    protected void showEditor() {
        // 显示封面
        addCoverView.setVisibility(View.GONE);
        replaceCoverView.setVisibility(View.VISIBLE);
        descriptionInput.setVisibility(View.VISIBLE);
        // Uses the same 140 threshold as the text watcher, so the counter is right even before any
        // typing.
        wordCountView.setVisibility(getDescription().length() >= 140 ? View.VISIBLE : View.GONE);
        FrescoUtil.loadingSDImage(coverView, coverPath);
        descriptionInput.requestFocus();
        uploadButton.setEnabled(true);
        KeyboardUtil.showKeyboard(descriptionInput);

        // 显示描述
        if (TextUtils.isEmpty(getDescription()) && !TextUtils.isEmpty(videoFile.getDescription())) {
            descriptionInput.setText(videoFile.getDescription());
        }
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void setUploading(boolean uploading) {
        super.setUploading(uploading);

        // Locks every control that could change the cover, the text or the upload while the upload
        // runs, and restores them afterwards.
        if (uploading) {
            saveView.setClickable(false);
            uploadButton.setEnabled(false);
            replaceCoverView.setClickable(false);
            addCoverView.setClickable(false);
            maskView.setClickable(false);
            descriptionInput.clearFocus();
            descriptionInput.setEnabled(false);
            saveView.setVisibility(View.GONE);
            uploadProgressView.setVisibility(View.VISIBLE);
        } else {
            saveView.setClickable(true);
            uploadButton.setEnabled(true);
            replaceCoverView.setClickable(true);
            addCoverView.setClickable(true);
            maskView.setClickable(true);
            descriptionInput.setEnabled(true);
            saveView.setVisibility(View.VISIBLE);
            uploadProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUploadProgress(String localPath, int uploadProgress) {
        super.onUploadProgress(localPath, uploadProgress);
    }

    @Override
    public void onUploadFinished(boolean success, String errorMsg) {
        uploadFinished = success;
        super.onUploadFinished(success, errorMsg);
        if (success) {
            // Only a cropped cover is deleted; when no crop happened cropPresenter is null and the
            // video-frame cover is left alone.
            deleteCoverBitmap();
            ToastUtils.showText(this, R.string.video_upload_sucess_tip);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onUploadSuccess(String localPath, UploadResult result) {
        super.onUploadSuccess(localPath, result);
        // The two upload steps are told apart by local path: the video's path means step one,
        // which then uploads the cover with media type 1; any other path is taken as the cover.
        if (localPath.equals(videoFile.getPath())) {
            videoFileId = result.getFileID();
            uploadPresenter.uploadMatter(coverPath, 1);
        } else {
            coverFileId = result.getFileID();
            // 调用服务端接口保存数据
            List<AddContentReq.ResourceBean> resources = new ArrayList<>();
            AddContentReq.ResourceBean resourceBean = new AddContentReq.ResourceBean();
            resourceBean.fileId = videoFileId;
            resourceBean.type = "2";
            resourceBean.text = getDescription();
            resourceBean.width = videoFile.getWidth() + "";
            resourceBean.height = videoFile.getHeight() + "";
            // Integer division by 1000, e.g. 12345 gives 12.
            resourceBean.duration = videoFile.getDuration() / 1000L + "";
            resourceBean.size = videoFile.getSize() + "";
            resources.add(resourceBean);

            AddContentReq.CoverBean coverBean = new AddContentReq.CoverBean();
            coverBean.fileId = coverFileId;
            // result here is the cover's upload result, so the URL is the cover's.
            coverBean.url = result.getInnerURL();
            coverBean.width = coverWidth + "";
            coverBean.height = coverHeight + "";
            coverBean.size = FileUtils.getFileSize(coverPath) + "";
            // Sends one video resource and one cover bean, with "2" as the content type.
            uploadPresenter.addContent(UserInfoGetter.getInstance().getStarId(),
                    scheduleId, "2", "", resources, Collections.singletonList(coverBean));
        }
    }

    @Override
    public void onUploadUrlReady(String localPath, String code, String message) {
        super.onUploadUrlReady(localPath, code, message);
    }

    @Override
    public void addListener() {
        descriptionInput.addTextChangedListener(textWatcher);
        uploadButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        // Clearing focus when the keyboard closes keeps the input from holding focus with no
        // keyboard shown.
        KeyboardUtil.setEventListener(mContainer, new KeyboardUtil.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    descriptionInput.clearFocus();
                }
            }
        });
        closeButton.setOnClickListener(this);
        replaceCoverView.setOnClickListener(this);
        addCoverView.setOnClickListener(this);
        // 没有封面时取视频帧作为封面
        if (TextUtils.isEmpty(coverPath)) {
            VideoFrameCache videoFrameCache = new VideoFrameCache(this);
            coverPath = videoFrameCache.getVideoFramePath(videoFile.getPath());
            coverWidth = videoFile.getWidth();
            coverHeight = videoFile.getHeight();
        }
        // Runs last, so coverPath and the cover size are already set when the editor shows them.
        showEditor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_upload:
                if (uploading) {
                    break;
                }
                startUpload();
                break;
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.view_mask:
                // The tap does nothing while the description input is hidden.
                if (descriptionInput.getVisibility() == View.VISIBLE) {
                    descriptionInput.requestFocus();
                    KeyboardUtil.showKeyboard(descriptionInput);
                }
                break;
            case R.id.ll_add_cover:
            case R.id.tv_replace_cover:
                pickCover();
                break;
        }
    }

    @Override
    public void findViewByIds(View contentView) {
        closeButton = contentView.findViewById(R.id.iv_close);
        coverView = contentView.findViewById(R.id.sdv_cover);
        maskView = contentView.findViewById(R.id.view_mask);
        descriptionInput = contentView.findViewById(R.id.et_input);
        wordCountView = contentView.findViewById(R.id.tv_word_count);
        saveView = contentView.findViewById(R.id.tv_save);
        uploadProgressView = contentView.findViewById(R.id.pb_upload);
        uploadButton = contentView.findViewById(R.id.fl_upload);
        replaceCoverView = contentView.findViewById(R.id.tv_replace_cover);
        addCoverView = contentView.findViewById(R.id.ll_add_cover);

        // 重新设置描述内容距离顶部的距离
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) descriptionInput.getLayoutParams();
        // 15% of screen height, e.g. a 2000px screen gives a 300px top margin.
        layoutParams.topMargin = (int) (DeviceUtil.getScreenHeight() * 0.15);
    }

    @Override
    public void finish() {
        if (uploadFinished) {
            AlbumResults.notifyUploaded(this);
        } else {
            // Writes the current cover path and description onto videoFile before reporting it, so
            // the caller receives the edited state.
            ArrayList<AlbumFile> albumFiles = new ArrayList<>();
            albumFiles.add(videoFile);
            videoFile.setCoverPath(coverPath);
            videoFile.setDescription(getDescription());
            AlbumResults.notifyNotUploaded(this, albumFiles);
        }
        super.finish();
    }

    @Override
    public void initParams() {
        super.initParams();
        videoFile = bundle.getParcelable("key_album_file");
        // videoFile must be in the bundle, since it is dereferenced here and by most later
        // methods.
        coverPath = videoFile.getCoverPath();
    }

    protected void deleteCoverBitmap() {
        if (cropPresenter != null) {
            cropPresenter.deleteBitmap(coverPath);
        }
    }

    /**
     * Portrait by default, 500x888 at 9:16; a video wider than it is tall gets 888x500 at 16:9,
     * and a square video stays portrait. The presenter is built once, so the first call fixes
     * these sizes.
     */
    protected void cropCover(String coverPath) {
        if (cropPresenter == null) {
            coverWidth = 500;
            coverHeight = 888;

            int x = 9;
            int y = 16;
            if (videoFile.getWidth() > videoFile.getHeight()) {
                coverWidth = 888;
                coverHeight = 500;

                x = 16;
                y = 9;
            }
            cropPresenter = new CropCoverPresenter(this, this, coverWidth, coverHeight, x, y);
        }
        cropPresenter.cropImage(coverPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Crop results are forwarded only once a crop has started and the presenter exists.
        if (cropPresenter != null) {
            cropPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCropSucess(String coverPath) {
        // Deletes the previous cropped bitmap, still held in this.coverPath, before replacing the
        // path. An empty result leaves coverPath empty and the editor as it was.
        deleteCoverBitmap();
        this.coverPath = coverPath;
        if (TextUtils.isEmpty(coverPath)) {
            return;
        }
        showEditor();
    }

    protected void startUpload() {
        // Without a network it only shows a toast. On a connection that is not Wi-Fi, it asks
        // once, showing the size in MB: 5.6 MB rounds to 6, and anything up to 1 MB shows 1.
        // Confirming sets mobileDataConfirmed and calls this method again, which then skips the
        // dialog.
        if (!DeviceUtil.isNetworkConnected()) {
            ToastUtils.showText(this, R.string.no_network);
            return;
        }
        if (!mobileDataConfirmed && DeviceUtil.isNetworkConnected() && !DeviceUtil.isWifiConnecting()) {
            int size = 1;
            if (videoFile.getSize() > 1024 * 1024) {
                size = Math.round(videoFile.getSize() / (1024 * 1024f));
            }
            FFSimpleDialog dialog = new FFSimpleDialog(this);
            dialog.setContent(getString(R.string.add_content_tag1, size));
            dialog.setLeftButton(getString(R.string.cancel));
            dialog.setRightButton(getString(R.string.continue_upload));
            dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                @Override
                public void OnRightClick() {
                    mobileDataConfirmed = true;
                    startUpload();
                }

                @Override
                public void OnLeftClick() {

                }
            });
            dialog.show();
            return;
        }

        ToastUtils.showText(this, R.string.video_upload_start_tip);
        // Only the video is sent here; onUploadSuccess starts the cover upload.
        uploadPresenter.uploadMatter(videoFile.getPath(), videoFile.getMediaType());
    }
}
