/*
 * Award editing screen that collects a title of up to 30 characters, pictures whose first entry
 * acts as the cover, and up to three videos, then uploads them one file at a time through
 * presenter callbacks. submitUpload starts the chain. Each onUploadSuccess starts the next media
 * file by advancing uploadIndex, then uploads a frame image for each video, and finally builds
 * resource and cover lists from uploadResults and calls addContent. onUploadFinished then routes
 * the user onward based on whether videos were included. The picker callbacks and delete handlers
 * mutate pictures and videos, the same lists the two grid adapters display.
 */
package com.iqiyi.mall.fanfan.ui.activity.addcontent;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.AlbumAdapter;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.photoalbum.Album;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFilter;
import com.iqiyi.mall.fanfan.photoalbum.AlbumResultCallback;
import com.iqiyi.mall.fanfan.photoalbum.widget.decoration.GridSpaceDecoration;
import com.iqiyi.mall.fanfan.presenter.UploadMatterPresenter;
import com.iqiyi.mall.fanfan.util.ContentLauncher;
import com.iqiyi.mall.fanfan.util.SpecialCharFilter;
import com.iqiyi.mall.fanfan.util.VideoFrameCache;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖品编辑
 */
@Route(path = "/app/ACTIVITY_EDIT_AWARD")
public class FFAwardsEditActivity extends FFResUploadBaseActivity implements AlbumAdapter.AlbumListener, View.OnClickListener {

    /**
     * Cancel control; it goes through onBackPressed so the empty-form and mid-upload checks apply.
     */
    protected View cancelView;

    protected EditText titleEdit;
    protected RecyclerView picRecycler;
    protected RecyclerView videoRecycler;
    protected View uploadButton;
    protected ProgressBar progressBar;

    /**
     * Cached title, refreshed only by readTitle; submitUpload and onBackPressed read this copy.
     */
    protected String titleText;
    /**
     * Index 0 is the cover; the cover picker replaces it and the multi-picker keeps it and appends
     * after it.
     */
    protected ArrayList<AlbumFile> pictures = new ArrayList<>();
    protected ArrayList<AlbumFile> videos = new ArrayList<>();

    /**
     * Upload order for the current submission: every picture first, then every video, rebuilt on
     * each submit.
     */
    protected ArrayList<AlbumFile> allMedia = new ArrayList<>();
    /**
     * One extracted frame path per video, in the same order as videos, so index i pairs with
     * videos.get(i) when covers are sent.
     */
    protected ArrayList<String> coverPaths = new ArrayList<>();

    protected AlbumAdapter picAdapter;
    protected AlbumAdapter videoAdapter;

    /**
     * Position in allMedia of the file being uploaded; it goes past allMedia.size() while cover
     * frames upload, which onUploadProgress relies on.
     */
    protected int uploadIndex = -1;
    /**
     * Created lazily on first submit and reused by every later callback in the chain.
     */
    protected UploadMatterPresenter uploadPresenter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_award);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    /**
     * Ignores the requested animations and always uses this screen's slide-in and slide-up pair.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.slide_in_front_global, R.anim.slide_up_global);
    }

    @Override
    public void initParams() {
        super.initParams();
    }


    /**
     * Silently returns when there are no pictures or the cached title is empty; onClick shows the
     * matching toasts before calling here.
     */
    protected void submitUpload() {
        if(pictures.isEmpty() || TextUtils.isEmpty(titleText)) {
            return;
        }
        if(uploadPresenter2 == null) {
            uploadPresenter2 = new UploadMatterPresenter(this, this);
        }
        allMedia.clear();
        allMedia.addAll(pictures);
        allMedia.addAll(videos);
        coverPaths.clear();
        // A frame is extracted for each video before any upload starts, so coverPaths is complete
        // by the time the media chain ends.
        if(!videos.isEmpty()) {
            for(AlbumFile video : videos) {
                String cover = new VideoFrameCache(this).getVideoFramePath(video.getPath());
                coverPaths.add(cover);
            }
        }
        // Only the first file is sent here; every later file is started from onUploadSuccess.
        uploadIndex = 0;
        AlbumFile video = allMedia.get(0);
        uploadPresenter2.uploadMatter(video.getPath(), video.getMediaType());
        picAdapter.setShowCover(true);
        videoAdapter.setShowCover(true);
    }


    /**
     * The base call stores the result under path first, so the request built below can find every
     * uploaded file and cover in uploadResults.
     */
    @Override
    public void onUploadSuccess(String path, UploadResult result) {
        super.onUploadSuccess(path, result);
        uploadIndex++;
        // Example with 2 pictures and 1 video: successes at indices 0 and 1 start files 1 and 2,
        // and the third success reaches the cover stage.
        if(uploadIndex < allMedia.size()) {
            AlbumFile video = allMedia.get(uploadIndex);
            uploadPresenter2.uploadMatter(video.getPath(), video.getMediaType());
            return;
        }
        // After the last media file, path is a media path, so indexOf gives -1 and cover 0 is
        // sent. After cover i, the index is i, so cover i+1 follows. Once the last cover's success
        // arrives, the index equals size-1 and the chain falls through to the request.
        if (!coverPaths.isEmpty()) {
            int index = coverPaths.indexOf(path);
            if (index < coverPaths.size()-1) {
                String coverPath = coverPaths.get(index + 1);
                uploadPresenter2.uploadMatter(coverPath, 1);
                return;
            }
        }
        // Built for every selected file, even if its upload result is missing; such entries carry
        // only type, width and height.
        List<AddContentReq.ResourceBean> resourceList = new ArrayList<>();
        for (AlbumFile albumFile : allMedia) {
            UploadResult uploadRes = uploadResults.get(albumFile.getPath());
            AddContentReq.ResourceBean resource = new AddContentReq.ResourceBean();
            resource.type = albumFile.getMediaType() == 1 ? "1" : "2";
            resource.width = albumFile.getWidth() + "";
            resource.height = albumFile.getHeight() + "";
            if (uploadRes != null) {
                // Only pictures get a URL; videos are sent by file id alone.
                resource.url = albumFile.getMediaType() == 1 ? uploadRes.getInnerURL() : null;
                resource.size = albumFile.getSize() + "";
                // Duration is truncated to whole seconds, e.g. 15500 ms gives "15".
                resource.duration = albumFile.getDuration()/1000L + "";
                resource.fileId = uploadRes.getFileID();
            }
            resourceList.add(resource);
        }
        List<AddContentReq.CoverBean> coverBeanList = new ArrayList<>();
        // Covers are sent only when every video produced a frame path. Each cover borrows its
        // video's width and height but reports the frame file's own size.
        if(!coverPaths.isEmpty() && coverPaths.size() == videos.size()) {
            for(int i=0; i<coverPaths.size(); i++) {
                String coverPath = coverPaths.get(i);
                AlbumFile coverMediaFile = videos.get(i);
                UploadResult coverUploadResult = uploadResults.get(coverPath);
                if(coverUploadResult != null) {
                    AddContentReq.CoverBean cover = new AddContentReq.CoverBean();
                    cover.fileId = coverUploadResult.getFileID();
                    cover.url = coverUploadResult.getInnerURL();
                    cover.width = coverMediaFile.getWidth() + "";
                    cover.height = coverMediaFile.getHeight() + "";
                    cover.size = FileUtils.getFileSize(coverPath) + "";
                    coverBeanList.add(cover);
                }
            }
        }
        // Sends the star id, the schedule id from the launching bundle, a fixed "4" and the cached
        // title, together with both lists.
        uploadPresenter2.addContent(UserInfoGetter.getInstance().getStarId(), scheduleId, "4",
                titleText, resourceList, coverBeanList);
    }

    @Override
    public void onUploadProgress(String path, int progress) {
        super.onUploadProgress(path, progress);
        // Progress is routed by uploadIndex: pictures go to the picture grid and the rest map to
        // video cells. During cover uploads videoIndex equals videos.size(), so no cell is
        // updated. A cell not laid out has no holder and is skipped.
        if(uploadIndex < pictures.size()) {
            AlbumAdapter.ItemViewHolder holder = (AlbumAdapter.ItemViewHolder) picRecycler.findViewHolderForAdapterPosition(uploadIndex);
            if(holder != null) {
                holder.setUploadProgress(progress);
            }
        } else {
            int videoIndex = uploadIndex - pictures.size();
            if(videoIndex < videos.size()) {
                AlbumAdapter.ItemViewHolder holder = (AlbumAdapter.ItemViewHolder) videoRecycler.findViewHolderForAdapterPosition(videoIndex);
                if(holder != null) {
                    holder.setUploadProgress(progress);
                }
            }
        }
    }

    /**
     * The base resets uploading and shows any failure message; this override only adds navigation
     * for the success case.
     */
    @Override
    public void onUploadFinished(boolean success, String msg) {
        super.onUploadFinished(success, msg);
        if (success) {
            if (videos.isEmpty()) {
                // Without videos the next step depends on the audit strategy: open the prize
                // browser for this schedule, or show the cannot-add tip.
                if (AppConfig.getInstance().isAuditStrategyEnable()) {
                    Bundle params = new Bundle();
                    params.putString("KEY_SCHEDULE_ID", scheduleId);
                    ActivityRouter.launchActivity(this, "/app/ACTIVITY_PRIZE_BROWSE", params);
                    finish();
                } else {
                    ContentLauncher.showCannotAddTipsWithListener(this, new FFSimpleDialog.OnDialogClickListener() {
                        @Override
                        public void OnRightClick() {
                            // Posts the two close events so other open content pages can close
                            // along with this one.
                            NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_CLOSE_CONTENT_BROWSE_PAGE);
                            NotificationUtil.getInstance()
                                    .postNotificationName(R.id.EVENT_ID_CLOSE_ADD_SCHEDULE_SUCCESS_PAGE);
                            FFAwardsEditActivity.this.finish();
                        }

                        @Override
                        public void OnLeftClick() {
                        }
                    });
                }
            } else {
                FFSimpleDialog dialog = new FFSimpleDialog(this);
                // With videos both branches end in the same dialog and differ only in its text,
                // chosen by the audit strategy.
                dialog.setContent(AppConfig.getInstance().isAuditStrategyEnable() ? R.string.award_upload_sucess_tip
                        : R.string.cannot_add_content_tips_v2);
                dialog.setRightButton(getString(R.string.fans_group_i_see));
                dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
                    @Override
                    public void OnRightClick() {
                        FFAwardsEditActivity.this.finish();
                    }

                    @Override
                    public void OnLeftClick() {
                    }
                });
                dialog.show();
            }
        }
    }

    // 输入框内容变化监听
    protected TextWatcher titleWatcher = new TextWatcher() {

        // Text as it was just before the current edit, restored when an edit pushes the length
        // past 30.
        String tp = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            tp = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = titleEdit.getText().toString();
            char[] input = content.toCharArray();

            // Restoring with setText runs this watcher again with the old text, which is at most
            // 30 long, so it does not loop. Example: pasting 5 characters into a 28-character
            // title gives 33, and the 28-character text comes back.
            if (input.length > 30) {
                titleEdit.setText(tp);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    // Get the entered information.
    public String readTitle() {
        // titleText is only refreshed here (keyboard hidden, picker opened, upload tapped). The
        // upload checks read this cached value.
        Editable editable = titleEdit.getText();
        if(editable == null) {
            titleText = "";
        } else {
            titleText = editable.toString();
        }

        return titleText;
    }

    /**
     * Both grids use 3 columns with 15 dp spacing converted to pixels. The adapters are built over
     * the pictures and videos lists themselves, with types 1 and 2, which onAddClick and
     * onDeleteClick match on.
     */
    @Override
    public void findViewByIds(View view) {
        cancelView = view.findViewById(R.id.tv_cancel);
        picRecycler = view.findViewById(R.id.rv_pic);
        videoRecycler = view.findViewById(R.id.rv_video);
        uploadButton = view.findViewById(R.id.ll_upload);
        progressBar = view.findViewById(R.id.pb_upload);
        titleEdit = view.findViewById(R.id.et_input);
        // 特殊字符过滤
        InputFilter[] filters = {new SpecialCharFilter()};

        titleEdit.setFilters(filters);

        int space = DeviceUtil.dip2px(15f);
        GridLayoutManager picManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        picRecycler.setLayoutManager(picManager);
        picRecycler.addItemDecoration(new GridSpaceDecoration(0, space, space));
        picAdapter = new AlbumAdapter(pictures, 1, this);
        picRecycler.setAdapter(picAdapter);

        GridLayoutManager videoManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);
        videoRecycler.setLayoutManager(videoManager);
        videoRecycler.addItemDecoration(new GridSpaceDecoration(0, space, space));
        videoAdapter = new AlbumAdapter(videos, 2, this);
        videoRecycler.setAdapter(videoAdapter);
    }

    /**
     * Closes at once only when nothing is cached and nothing is uploading. Otherwise the base
     * shows the interrupt dialog during uploads or falls back to the default behavior. A title
     * that was typed but not yet read by readTitle counts as empty here.
     */
    @Override
    public void onBackPressed() {
        if (!uploading && TextUtils.isEmpty(titleText) && pictures.isEmpty() && videos.isEmpty()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void addListener() {

        titleEdit.addTextChangedListener(titleWatcher);
        KeyboardUtil.setEventListener(mContainer, new KeyboardUtil.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // Hiding the keyboard is one of the points where the cached titleText is
                // refreshed.
                if (!isOpen) {
                    titleEdit.clearFocus();
                    readTitle();
                }
            }
        });
        cancelView.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;

            // Checks run in order: an upload in progress, then an empty title, then no cover
            // picture; only when all pass does the upload start.
            case R.id.ll_upload:
                if (uploading) {
                    return;
                }
                if (TextUtils.isEmpty(readTitle())) {
                    ToastUtils.showText(this, R.string.input_prize_title_tip);
                    return;
                }
                if (pictures.isEmpty()) {
                    ToastUtils.showText(this, R.string.select_cover_tip);
                    return;
                }
                submitUpload();
                break;
        }
    }

    // 删除已选的图片或视频
    @Override
    public void onDeleteClick(AlbumFile file, int type) {
        if (uploading) {
            return;
        }
        // Type 1 is a picture cell. After removal every remaining cell is rebound so holders
        // showing positions past the removed one stay in step.
        if (type == 1) {
            int lastIndexOf = pictures.lastIndexOf(file);
            pictures.remove(lastIndexOf);
            picAdapter.notifyItemRemoved(lastIndexOf);
            picAdapter.notifyItemRangeChanged(0, picAdapter.getItemCount());
        } else {
            int lastIndexOf = videos.lastIndexOf(file);
            videos.remove(lastIndexOf);
            // When the last video goes, the whole grid is refreshed instead of a single removal.
            if (videos.isEmpty()) {
                videoAdapter.notifyDataSetChanged();
            } else {
                videoAdapter.notifyItemRemoved(lastIndexOf);
            }
        }
    }

    @Override
    public void onCoverClick() {
        // The cover cell always opens the single-picture picker.
        onAddClick(1, true);
    }

    @Override
    public void onAddClick(int position, boolean isCover) {
        if(uploading) {
            return;
        }
        if(position == 1) {
            // 图片
            ArrayList<AlbumFile> pickedPictures;
            // The cover picker is preloaded with only the current cover and allows one pick. The
            // other picker is preloaded with the pictures after the cover and allows eight, giving
            // at most nine pictures.
            if(isCover) {
                pickedPictures = pictures.isEmpty()? pictures : new ArrayList<>(pictures.subList(0, 1));
            } else { // 除封面外的其他图片
                pickedPictures = pictures.size() > 1? new ArrayList<>(pictures.subList(1, pictures.size())) : new ArrayList<AlbumFile>();
            }
            Album.image(this).picker()
                    .selectCount(isCover ? 1 : 8)
                    .checkedList(pickedPictures)
                    .filterUndecodable(false)
                    .title(readTitle())
                    .mimeTypeFilter(new AlbumFilter<String>() { // 过滤gif图片
                        @Override
                        public boolean filter(String url) {
                            return url.contains("gif");
                        }
                    })
                    .onResult(new AlbumResultCallback<ArrayList<AlbumFile>>() {
                        @Override
                        public void onAction(Activity activity, ArrayList<AlbumFile> result) {
                            // Cover results replace index 0 or become the first entry. Other
                            // results follow the kept cover, e.g. [c,a,b] with picks [a,b,d]
                            // becomes [c,a,b,d].
                            if(isCover) {
                                if (pictures.isEmpty()) {
                                    pictures.add(result.get(0));
                                } else {
                                    pictures.set(0, result.get(0));
                                }
                            } else {
                                AlbumFile cover = pictures.get(0); // selectpics返回值默认排除封面
                                pictures.clear();
                                pictures.add(cover);
                                pictures.addAll(result);
                            }
                            picAdapter.notifyDataSetChanged();
                        }
                    })
                    .start();
        } else {
            // The video picker is preloaded with the current videos, allows three, and its result
            // replaces the whole list.
            Album.video(this).picker()
                    .selectCount(3)
                    .checkedList(videos)
                    .title(readTitle())
                    .onResult(new AlbumResultCallback<ArrayList<AlbumFile>>() {
                        @Override
                        public void onAction(Activity activity, ArrayList<AlbumFile> result) {
                            videos.clear();
                            videos.addAll(result);
                            videoAdapter.notifyDataSetChanged();
                        }
                    })
                    .start();
        }
    }

    /**
     * Calls super first so this.uploading already holds the new value when the progress bar is
     * shown or hidden.
     */
    @Override
    protected void setUploading(boolean uploading) {
        super.setUploading(uploading);
        if(this.uploading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

}
