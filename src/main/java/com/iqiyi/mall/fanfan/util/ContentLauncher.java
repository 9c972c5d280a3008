/*
 * Entry points for adding content to a schedule item or id. showAddContentDialog checks login, the
 * input-box switch and fan certification, then shows AddScheduleDialog. The chosen type runs
 * through launchByType to one of four flows: a nine-item media picker that opens the story upload
 * page, the same picker tagged with type "3", a one-video picker that opens the video upload page,
 * or the award editor. Picked media, sgName and sgId reach those pages in a Bundle, and the upload
 * pages are started for a result with request code 0x99.
 */
package com.iqiyi.mall.fanfan.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.AlbumResultCallback;
import com.iqiyi.mall.fanfan.photoalbum.Album;
import com.iqiyi.mall.fanfan.photoalbum.options.ImageAlbumOptions;
import com.iqiyi.mall.fanfan.ui.dialog.AddScheduleDialog;

import java.util.ArrayList;

public class ContentLauncher {

    public static void showAddContentEntry(Context context, ScheduleItem typeBean) {
        showAddContentDialog(context, typeBean, null);
    }

    public static void showAddContentDialog(Context context, final ScheduleItem typeBean, final String id) {
        // This needs a context and either a ScheduleItem or a non-empty id. The checks then run in
        // order, so a logged-out user goes to login before the other conditions are tested.
        if (context == null || (typeBean == null && TextUtils.isEmpty(id))) return;
        if (!UserInfoGetter.getInstance().hasLogin()) {
            Navigator.openLogin(context);
            return;
        }
        if (!AppConfig.getInstance().isInputBoxEnable()) {
            showCannotAddTips(context);
            return;
        }
        if (!UserInfoGetter.getInstance().isFansCertified()) {
            ToastUtils.showText(context, R.string.add_fans_station_tips);
            return;
        }
        AddScheduleDialog addScheduleDialog = new AddScheduleDialog(context);
        // Types 0 to 3 pass through unchanged and any other value becomes 0; for example 5 opens
        // the story picker.
        addScheduleDialog.setListener(new AddScheduleDialog.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(AddScheduleDialog dialog, int type) {
                String sgName = "";
                switch (type) {
                    case 0:
                        type = 0;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    case 3:
                        type = 3;
                        break;
                    default:
                        type = 0;
                        break;
                }
                if (typeBean != null) sgName = typeBean.getTitle();
                // A ScheduleItem wins over the id argument, and with only an id sgName stays
                // empty. The context is cast to Activity, so it must be one.
                String sgId = (typeBean != null) ? typeBean.id : id;
                launchByType(type, (Activity) context, sgName, sgId);
                dialog.dismiss();
            }
        });
        if (typeBean != null) {
            String title = typeBean.getTitle();
            // Long titles are cut to 8 characters plus "..."; for example a 10-character title
            // shows its first 8 characters and the dots.
            title = title.length() > 8 ? title.substring(0, 8) + "..." : title;
            addScheduleDialog.setTitle(context.getString(R.string.add_content_for_sg, title));
        }
        addScheduleDialog.show();
    }

    public static void launchByType(int type, Activity activity, String sgName, String sgId) {
        // Values outside 0 to 3 do nothing here.
        switch (type) {
            case 0:
                launchStoryUpload(activity, sgName, sgId);
                break;
            case 1:
                launchUploadVideo(activity, sgName, sgId);
                break;
            case 2:
                launchStoryUploadDefault(activity, sgName, sgId);
                break;
            case 3:
                launchEditAward(activity, sgName, sgId);
                break;
        }
    }

    /**
     * This is shown when AppConfig disables the input box; its title and content are fixed
     * strings.
     */
    public static void showCannotAddTips(Context context) {
        FFSimpleDialog dialog = new FFSimpleDialog(context);
        dialog.setTitle(R.string.cannot_add_content_tips);
        dialog.setContent(R.string.path_of_about_us);
        dialog.setContentTextColor(R.color.color_light_gray);
        dialog.setRightButton(R.string.i_got_it);
        dialog.show();
    }

    /**
     * It uses the same picker as launchStoryUpload, but the upload page gets key_type "3" instead
     * of an empty string.
     */
    public static void launchStoryUploadDefault(Activity activity, String sgName, String sgId) {
        pickStoryMedia(activity, sgName, sgId, "3");
    }

    public static void launchStoryUpload(Activity activity, String sgName, String sgId) {
        pickStoryMedia(activity, sgName, sgId, "");
    }

    //选照片
    private static void pickStoryMedia(final Activity activity, final String sgName, final String sgId, final String type) {
        // Up to 9 items can be picked. The upload page opens only when at least one item comes
        // back, and it is started from the callback's activity rather than the one passed in.
        Album.mediaChoice(activity)
                .builder()
                .setEnabled(false)
                .setSelectCount(9)
                .setTitle(sgName)
                .setCallback(new AlbumResultCallback<ArrayList<AlbumFile>>() {
                    @Override
                    public void onResult(Activity activity1, ArrayList<AlbumFile> result) {
                        if (result != null && !result.isEmpty()) {
                            Bundle params = new Bundle();
                            params.putString("key_subject_name", sgName);
                            params.putParcelableArrayList("key_media_list", result);
                            params.putString("key_type",type);
                            params.putString("KEY_SCHEDULE_ID", sgId);
                            ActivityRouter.launchActivityForResult(activity1, "/app/ACTIVITY_UPLOAD_STORY", null, params, 0X99);
                        }
                    }
                }).start();
        // The transition is set right after start() returns, not in the callback.
        activity.overridePendingTransition(R.anim.slide_down_global, R.anim.slide_out_back_global);
    }

    public static void launchUploadVideo(Activity activity, String sgName, String sgId) {
        ImageAlbumOptions omImageAlbum = Album.videoChoice(activity)
                .builder()
                .setEnabled(false)
                .setSelectCount(1)
                .setTitle(sgName);
        omImageAlbum.setCallback(new AlbumResultCallback<ArrayList<AlbumFile>>() {
            @Override
            public void onResult(Activity activity1, ArrayList<AlbumFile> result) {
                if (result != null && !result.isEmpty()) {
                    Bundle params = new Bundle();
                    params.putString("KEY_SCHEDULE_ID", sgId);
                    params.putString("key_subject_name", sgName);
                    // Only the first file is passed, which is the single one this picker allows.
                    params.putParcelable("key_album_file", result.get(0));
                    ActivityRouter.launchActivityForResult(activity1, "/app/ACTIVITY_UPLOAD_VIDEO", null, params, 0x99);
                }
            }
        }).start();
        activity.overridePendingTransition(R.anim.slide_down_global, R.anim.slide_out_back_global);
    }

    public static void launchEditAward(Activity activity, String sgName, String sgId) {
        Bundle params = new Bundle();
        params.putString("KEY_SCHEDULE_ID", sgId);
        params.putString("key_subject_name", sgName);
        // This page is started without a result, unlike the upload pages, and its path is one
        // TransitionInterceptor gives its own slide_down transition.
        ActivityRouter.launchActivity(activity, "/app/ACTIVITY_EDIT_AWARD", params);
    }

    public static void showCannotAddTipsWithListener(Context context, FFSimpleDialog.OnDialogClickListener clickListener) {
        FFSimpleDialog dialog = new FFSimpleDialog(context);
        dialog.setContent(R.string.cannot_add_content_tips_v2);
        dialog.setRightButton(R.string.i_got_it);
        if (clickListener != null) {
            dialog.setOnDialogClickListener(clickListener);
        }
        // Cancelling by outside touch and in general is switched off.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }
}
