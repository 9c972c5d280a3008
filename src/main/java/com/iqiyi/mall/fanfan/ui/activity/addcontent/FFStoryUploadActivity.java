/*
 * Shows the story's album files, passed in through the bundle, in a three-column grid and lets the
 * user edit or delete each one before uploading. Uploading is sequential: startUpload sends the
 * first file, and each onUploadSuccess advances uploadIndex and sends the next. After the last
 * file, it builds one resource entry per file from the inherited uploadResults map (keyed by path)
 * and submits the content. mediaList and uploadIndex are shared across these callbacks. finish
 * reports the outcome to AlbumResults.
 */
package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FileUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.adapter.StoryAlbumAdapter;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.result.AlbumResults;
import com.iqiyi.mall.fanfan.photoalbum.widget.decoration.GridSpaceDecoration;
import com.iqiyi.mall.fanfan.util.ContentLauncher;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 上传故事集
 */
@Route(path = "/app/ACTIVITY_UPLOAD_STORY")
public class FFStoryUploadActivity extends FFResUploadBaseActivity implements View.OnClickListener,
        StoryAlbumAdapter.OnAlbumActionListener {

    /**
     * Set in onUploadFinished and read by finish, which uses it to choose between the uploaded and
     * not-uploaded AlbumResults notifications.
     */
    protected boolean uploadSucceeded = false;
    protected RecyclerView recyclerView;
    /**
     * Loaded from the bundle in initParams and handed to the adapter in findViewByIds; each change
     * to it is followed by an adapter notify call.
     */
    protected ArrayList<AlbumFile> mediaList;

    protected StoryAlbumAdapter mediaAdapter;
    protected View uploadLayout;
    protected ProgressBar progressBar;
    /**
     * Position in mediaList of the file being uploaded; onUploadProgress also uses it as the
     * adapter position, so list order and grid order must match.
     */
    protected int uploadIndex = 0;

    /**
     * Only the first file is sent here; the rest are chained from onUploadSuccess. A null or empty
     * list makes this a no-op.
     */
    protected void startUpload() {
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }
        uploadIndex = 0;
        AlbumFile albumFile = mediaList.get(0);
        uploadPresenter.uploadMatter(albumFile.getPath(), albumFile.getMediaType());
        mediaAdapter.setShowProgress(true);
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    public void onDelete(final AlbumFile albumFile) {
        // Removals are ignored during an upload because uploadIndex points into mediaList, and
        // removing an item would shift it.
        if (uploading) {
            return;
        }
        // A file with no description is removed at once; one with text asks for confirmation
        // first, since deleting it would lose the text.
        if (TextUtils.isEmpty(albumFile.getDescription())) {
            removeItem(albumFile);
            return;
        }
        FFSimpleDialog dialog = new FFSimpleDialog(this);
        dialog.setContent(getString(R.string.del_story_tip));
        dialog.setRightButton(getString(R.string.confirm));
        dialog.setLeftButton(getString(R.string.cancel));
        dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
            @Override
            public void OnRightClick() {
                removeItem(albumFile);
            }

            @Override
            public void OnLeftClick() {
            }
        });
        dialog.show();
    }

    @Override
    public void addListener() {
        uploadLayout.setOnClickListener(this);
    }

    @Override
    public void onEdit(AlbumFile albumFile) {
        if (uploading) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_album_file", albumFile);
        // Request code 1 is the one handled in onActivityResult to take back the edited file.
        ActivityRouter.launchActivityForResult(this, "/app/ACTIVITY_EDIT_STORY",
                null, bundle, 1);
    }

    protected void removeItem(AlbumFile albumFile) {
        // Finds the entry by AlbumFile equality, so the adapter is told the exact position that
        // was removed.
        int index = mediaList.indexOf(albumFile);
        mediaList.remove(index);
        mediaAdapter.notifyItemRemoved(index);
        // Drops any finished upload result for this path so the map only holds files still in the
        // list.
        uploadResults.remove(albumFile.getPath());
        if (mediaList.isEmpty()) {
            // Closing with an empty list goes through finish, which reports the now-empty list as
            // not uploaded.
            finish();
        }
    }

    @Override
    public void findViewByIds(View contentView) {
        setTitle(subjectName);

        // 标题过长时以跑马灯方式滚动
        mTitleTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 scrolls the title without end; the marquee only runs while the view
        // is selected, hence setSelected(true).
        mTitleTv.setMarqueeRepeatLimit(-1);
        mTitleTv.setHorizontallyScrolling(true);
        mTitleTv.setSelected(true);

        recyclerView = contentView.findViewById(R.id.recycler_view);
        uploadLayout = contentView.findViewById(R.id.ll_upload);
        progressBar = contentView.findViewById(R.id.pb_upload);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // 15dp gaps between the three columns.
        int spacing = DeviceUtil.dip2px(15f);
        GridSpaceDecoration decoration = new GridSpaceDecoration(0, spacing, spacing);
        recyclerView.addItemDecoration(decoration);
        mediaAdapter = new StoryAlbumAdapter(mediaList, this);
        recyclerView.setAdapter(mediaAdapter);
    }

    @Override
    public void finish() {
        if (uploadSucceeded) {
            AlbumResults.notifyUploaded(this);
            NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_RESOURCE_UPLOAD_SUCESS);
        } else {
            AlbumResults.notifyNotUploaded(this, mediaList);
        }
        super.finish();
    }

    @Override
    public void initParams() {
        super.initParams();
        mediaList = bundle.getParcelableArrayList("key_media_list");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // The edited file replaces its matching entry. If no entry matches (index below 0),
            // the result is dropped.
            case 1:
                if (RESULT_OK == resultCode) {
                    AlbumFile file = (AlbumFile) data.getParcelableExtra("file");
                    int index = mediaList.indexOf(file);
                    if (index < 0) {
                        break;
                    }
                    mediaList.set(index, file);
                    mediaAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_upload:
                if (uploading) {
                    break;
                }
                startUpload();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_story);
    }

    @Override
    public void onUploadFinished(boolean success, String errorMsg) {
        super.onUploadFinished(success, errorMsg);
        uploadSucceeded = success;
        if (success) {
            // With the audit strategy on, the content browse page opens for this schedule.
            // Otherwise a tip dialog appears, but only if the activity is still valid; confirming
            // it posts two close events and finishes.
            if (AppConfig.getInstance().isAuditStrategyEnable()) {
                // 打开内容浏览页
                Bundle bundle = new Bundle();
                bundle.putString("KEY_SCHEDULE_ID", scheduleId);
                bundle.putBoolean("KEY_LOCATE_NEW", true);
                ActivityRouter.launchActivity(this, "/app/ACTIVITY_CONTENT_BROWSE", bundle);
                // uploadSucceeded is already true here, so finish sends the uploaded notification.
                finish();
            } else if (!isActivityInvalid()){
                ContentLauncher.showCannotAddTipsWithListener(this, new FFSimpleDialog.OnDialogClickListener() {
                    @Override
                    public void OnRightClick() {
                        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_CLOSE_CONTENT_BROWSE_PAGE);
                        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_CLOSE_ADD_SCHEDULE_SUCCESS_PAGE);
                        finish();
                    }

                    @Override
                    public void OnLeftClick() {

                    }
                });
            }
        }
    }

    @Override
    public void onUploadSuccess(String localPath, UploadResult result) {
        super.onUploadSuccess(localPath, result);
        // Example with three files: success on index 0 starts index 1, then index 2, and the third
        // success gives 3, which equals the size, so the request is built.
        uploadIndex += 1;
        if (uploadIndex < mediaList.size()) {
            AlbumFile albumFile = mediaList.get(uploadIndex);
            uploadPresenter.uploadMatter(albumFile.getPath(), albumFile.getMediaType());
            return;
        }

        // Beans follow mediaList order. url and fileId come from uploadResults by path and stay
        // unset when no result is stored for that path.
        List<AddContentReq.ResourceBean> resBeans = new ArrayList<>();
        for (AlbumFile albumFile : mediaList) {
            UploadResult uploadResult = uploadResults.get(albumFile.getPath());
            AddContentReq.ResourceBean resBean = new AddContentReq.ResourceBean();
            resBean.type = "1";
            resBean.text = albumFile.getDescription();
            resBean.width = albumFile.getWidth() + "";
            resBean.height = albumFile.getHeight() + "";
            // The file size is read from disk at submit time, not at pick time.
            resBean.size = FileUtils.getFileSize(albumFile.getPath()) + "";
            resBean.localPath = albumFile.getPath();
            if (uploadResult != null) {
                resBean.url = uploadResult.getInnerURL();
                resBean.fileId = uploadResult.getFileID();
            }
            resBeans.add(resBean);
        }
        uploadPresenter.addContent(UserInfoGetter.getInstance().getStarId(), scheduleId, type, "", resBeans, null);
    }

    @Override
    protected void setUploading(boolean uploading) {
        super.setUploading(uploading);
        // Reads the field after super.setUploading has updated it.
        if (this.uploading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUploadProgress(String localResPath, int progress) {
        super.onUploadProgress(localResPath, progress);
        // The holder is null when the item is scrolled off screen, and progress for that item is
        // then not drawn.
        StoryAlbumAdapter.AlbumViewHolder holder = (StoryAlbumAdapter.AlbumViewHolder) recyclerView.findViewHolderForAdapterPosition(uploadIndex);
        if (holder != null) {
            holder.updateProgress(progress);
        }
    }

    @Override
    public void onUploadUrlReady(String localPath, String code, String message) {
        super.onUploadUrlReady(localPath, code, message);
    }
}
