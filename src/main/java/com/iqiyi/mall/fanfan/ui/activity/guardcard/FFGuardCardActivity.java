/*
 * Shows a guard card built from a GuardStarResponse passed in the launching intent, and lets the
 * user save it or share it as an image. initParams reads the response, and findViewByIds then
 * fills the bound views from it. The two Fresco loads that draw the avatar and the star picture
 * each post their URL, once the final image is set, to a worker HandlerThread. That thread copies
 * the disk-cached image to a PNG under the external cache's images folder. Save and share build a
 * GuardCardShareModel on the window's decor view; it finds those PNGs by the same hashed file
 * name, and GeneratePictureManager renders it into a bitmap or file.
 */
package com.iqiyi.mall.fanfan.ui.activity.guardcard;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.iqiyi.appupdater.util.AppProxy;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.SharePicGenerator.BitmapUtil;
import com.iqiyi.mall.common.util.SharePicGenerator.GeneratePictureManager;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.GuardStarResponse;
import com.iqiyi.mall.fanfan.util.ImageSaver;

import java.io.File;

/**
 * 守护卡页
 */

@Route(path = "/app/ACTIVITY_GUARD_CARD")
public class FFGuardCardActivity extends FFBaseActivity implements View.OnClickListener {

    /**
     * Card data read from the intent in initParams; null when the extra is missing, in which case
     * the views keep their layout defaults and the share model gets null too.
     */
    private GuardStarResponse guardStar;
    /**
     * Background thread for disk work on cached images; started in onCreate and quit in onDestroy.
     */
    private HandlerThread     workerThread;
    /**
     * Handler on workerThread's looper; cacheRemoteImage posts each copy job here, so jobs run one
     * at a time in the order they were posted.
     */
    private Handler           workerHandler;

    /**
     * These fields are filled by ButterKnife.bind in findViewByIds and are null until then.
     */
    @BindView(R.id.rl_guardcard_container)
    RelativeLayout mContainerRl;

    @BindView(R.id.ll_guardcard_success)
    LinearLayout mLinearLayoutGuardSuccess;

    @BindView(R.id.ll_guardcard_share_save)
    LinearLayout mLinearLayoutGuardShareSave;

    @BindView(R.id.sdv_guardcard_star_pic)
    SimpleDraweeView mSimpleDraweeViewStarPic;

    @BindView(R.id.sdv_guardcard_user_avatar)
    SimpleDraweeView mSimpleDraweeViewUserAvatar;

    @BindView(R.id.tv_guardcard_success_xingbi)
    TextView         mTextViewXingbi;

    @BindView(R.id.tv_guardcard_time_year)
    TextView         mTextViewYear;

    @BindView(R.id.tv_guardcard_time_date)
    TextView         mTextViewDay;

    @BindView(R.id.tv_guardcard_days)
    TextView         mTextViewGuardDays;

    @BindView(R.id.tv_guardcard_id)
    TextView         mTextViewGuardID;

    @Override
    public void fetchPageData() {
        super.fetchPageData();
    }

    @Override
    public void findViewByIds(View mContainerView) {
        // Binds the annotated fields against the given container, so this must run before any of
        // the set...Text helpers touch them.
        ButterKnife.bind(this, mContainerView);

        // Without card data nothing is filled and no image is loaded or copied to the cache
        // folder.
        if (guardStar != null) {
            setGuardDaysText(guardStar.getGuardDays());

            setXingbiText(guardStar.getFanpiaoNum());

            setGuardIdText(guardStar.getIdCardNo());

            mTextViewDay.setText(guardStar.getMDayOfGuardDate());

            mTextViewYear.setText(guardStar.getYearOfGuardDate());

            // Avatar listener: only the final image triggers the file copy; failures and
            // intermediate frames are just logged.
            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    LogUtils.DebugTick();
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // A null ImageInfo means nothing usable was set, so the copy is skipped.
                    if (imageInfo == null) {
                        return;
                    }
                    LogUtils.DebugTick();
                    // Copies the avatar out of Fresco's disk cache into the PNG that
                    // GuardCardShareModel reads when it draws the shared card.
                    cacheRemoteImage(guardStar.getUserAvatar());
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    LogUtils.DebugTick();
                }
            };

            // The controller both displays the URL in the drawee and routes its load events to the
            // listener above.
            AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri
                (guardStar.getUserAvatar()).build();
            mSimpleDraweeViewUserAvatar.setController(mDraweeController);

            // Same flow as the avatar, applied to the star picture.
            BaseControllerListener starPicControllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    LogUtils.DebugTick();
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (imageInfo == null) {
                        return;
                    }
                    LogUtils.DebugTick();
                    cacheRemoteImage(guardStar.getImgUrl());
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    LogUtils.DebugTick();
                }
            };

            AbstractDraweeController starPicController = Fresco.newDraweeControllerBuilder().setControllerListener(starPicControllerListener)
                                                                                           .setUri(guardStar.getImgUrl()).build();
            mSimpleDraweeViewStarPic.setController(starPicController);
        }
    }

    @Override
    public void addListener() {
    }

    @Override
    protected boolean isSupportExitActivityAnim() {
        return false;
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initParams() {
        // The card arrives as a Serializable under key_star_id inside the param bundle; a missing
        // bundle leaves guardStar null.
        Bundle extra = getIntent().getBundleExtra("param");
        if (extra != null) {
            guardStar = (GuardStarResponse) extra.getSerializable("key_star_id");
        }
    }

    /**
     * Maps a URL to a PNG path in the external cache's images folder, creating that folder if
     * needed. The name is built from AppProxy.hashKey of the URL in the same way as in
     * GuardCardShareModel.getCacheFile, so both resolve a URL to the same file. Returns null for
     * an empty URL; the file itself is not created here.
     */
    public File getCacheFile(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        String name = AppProxy.getInstance().hashKey(url);
        File file = new File(getApplication().getExternalCacheDir(), "images");
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = file.getAbsolutePath() + "/fanfan_guard_card_" + name + ".png";
        return new File(fileName);
    }

    /**
     * Reads the Weibo share result code from the returned extras: 0, 1 and 2 show success, cancel
     * and failure toasts. Any other value, including the default -1 when the key is absent, shows
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                int responseCode = bundle.getInt("_weibo_resp_errcode",-1);
                switch (responseCode) {
                    case 0:
                        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Toast.makeText(this, "分享取消", Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes the save, share and close buttons by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.bt_guardcard_save:

                saveCardToGallery();

                break;
            case R.id.bt_guardcard_share:

                showShareDialog();

                break;
            case R.id.btn_guardcard_close:
                closeWithFade();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guard_card);

        // The looper exists only after start(), so start must come before the Handler is built on
        // it.
        workerThread = new HandlerThread(FFGuardCardActivity.class.getSimpleName());
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit discards copy jobs still queued; a job already running finishes.
        workerThread.quit();
    }

    private void closeWithFade() {
        // Calling overridePendingTransition right after finish sets the exit animation to a fade.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void saveCardToGallery() {
        // Asks for storage write access first; every file step runs only in granted, and a denial
        // does nothing.
        requestPermissions(mActivity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                File cacheDir = new File(getApplication().getExternalCacheDir(), "images");
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                // A timestamped name gives each save its own file, unlike the URL-hashed names
                // used for the image cache.
                File file = new File(cacheDir.getAbsolutePath() + "/fanfan_guard_card_" + System.currentTimeMillis() + ".png");
                // The model inflates its own share layout, using the decor view only as the parent
                // for layout params; the path given to setSavePath is the same one later handed to
                // ImageSaver.
                GuardCardShareModel model = new GuardCardShareModel((ViewGroup) getWindow().getDecorView());
                model.setGuardStar(guardStar);
                model.setSavePath(file.getAbsolutePath());
                GeneratePictureManager.getInstance().generate(model, (e, bitmap) -> {
                    // An error or a null bitmap counts as failure: show the failure toast and
                    // stop.
                    if (e != null || bitmap == null) {
                        Toast.makeText(FFGuardCardActivity.this, ResourceUtil.getString(R.string.guardcard_save_failed), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(FFGuardCardActivity.this, ResourceUtil.getString(R.string.guardcard_save_success), Toast.LENGTH_SHORT).show();
                    // ImageSaver receives the saved file's path as a Uri and takes over from here.
                    ImageSaver saver = new ImageSaver(FFGuardCardActivity.this, Uri.parse(file.getAbsolutePath()));
                    saver.execute();
                });
            }

            @Override
            public void denied() {

            }
        });
    }

    private void showShareDialog() {
        // The dialog shows only the share targets; each handled position returns true, and any
        // other position returns false.
        new ShareDialog.Builder(this).setIsRoute(false, "").justShowShareItems().setOnItemClickListener(new ShareDialog.OnItemClickListener() {
            @Override
            public boolean onItemClick(ShareDialog shareDialog, int position) {
                // Positions 0 and 1 both go to WeChat and 2 and 3 to QQ or QZone, with the
                // position passed on as the share target; 4 goes to Weibo.
                if (position == 0) {
                    shareToWeChat(shareDialog, 0);
                    return true;
                } else if (position == 1) {
                    shareToWeChat(shareDialog, 1);
                    return true;
                } else if (position == 2) {
                    shareToQqOrQZone(shareDialog, 2);
                    return true;
                } else if (position == 3) {
                    shareToQqOrQZone(shareDialog, 3);
                    return true;
                } else if (position == 4) {
                    shareToWeibo(shareDialog);
                    return true;
                }

                return false;
            }
        }).show();
    }

    /**
     * Copies one remote image from Fresco's main disk cache to getCacheFile(url), on the worker
     * thread. It does nothing if the URL is empty or the file already exists, so repeat loads of
     * one URL copy it only once. The cached bytes are decoded and re-encoded by
     * BitmapUtil.saveImage. Any exception along the way, including a failed save, is printed and
     * dropped, so callers never learn of it.
     */
    private void cacheRemoteImage(final String url) {
        workerHandler.post(() -> {
            File file = getCacheFile(url);
            if (file != null && !file.exists()) {
                try {

                    Uri uri = Uri.parse(url);
                    // Looks up the disk-cache entry keyed by the URI string; the cast expects the
                    // main file cache to return a file-backed resource.
                    final FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache().getResource(new SimpleCacheKey
                        (uri.toString()));
                    final File sourceImageFile = resource.getFile();

                    Bitmap bitmap = BitmapFactory.decodeFile(sourceImageFile.getPath());
                    boolean success = false;
                    if (bitmap != null) {
                        success = BitmapUtil.saveImage(bitmap, file.getAbsolutePath());
                    }
                    // A failed decode or save is turned into an exception, so the catch below
                    // handles both the same way.
                    if (!success) {
                        throw new RuntimeException("pic save failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats the days into guardcard_guard_days and bolds only the inserted value. The span
     * starts at the first % in the raw template, and the value replaces the placeholder from that
     * same index, so the span covers exactly days.length() characters. For example, a template
     * ab%scd with days 365 gives index 2 and span [2,5), which covers 365. This holds only if
     * nothing before that first % changes length when formatted. Empty days only logs and leaves
     * the text as laid out.
     */
    private void setGuardDaysText(String days) {

        if (StringUtils.isEmpty(days)) {
            LogUtils.DebugError();
        } else {

            int indexDays = getString(R.string.guardcard_guard_days).indexOf("%");

            int dayslength = days.length();

            int lastIndexDays = indexDays + dayslength;

            SpannableStringBuilder spanStringDays = null;

            TypefaceSpan typefaceSpanDays = new TypefaceSpan("lato_bold");

            String guardDays = String.format(getString(R.string.guardcard_guard_days), days);
            spanStringDays = new SpannableStringBuilder(guardDays);

            spanStringDays.setSpan(typefaceSpanDays, indexDays, lastIndexDays, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);

            mTextViewGuardDays.setText(spanStringDays);
        }

    }

    /**
     * An empty id hides the ID line entirely; otherwise it is formatted into guardcard_guard_id.
     */
    private void setGuardIdText(String id) {

        if (StringUtils.isEmpty(id)) {
            LogUtils.DebugError();
            mTextViewGuardID.setVisibility(View.GONE);
        } else {

            String guardId = String.format(getString(R.string.guardcard_guard_id), id);

            mTextViewGuardID.setText(guardId);
        }

    }

    /**
     * Empty or "0" shows the plain success line. Otherwise the amount is formatted into
     * guardcard_success_xingbi and styled with a colour, a 26dp size and a bold font, using the
     * same first-% span start as setGuardDaysText.
     */
    private void setXingbiText(String fanpiao) {

        if (StringUtils.isEmpty(fanpiao) || (fanpiao!=null && fanpiao.equals("0") == true )) {

            mTextViewXingbi.setText("守护成功！");

        } else {

            int indexXingbi = getString(R.string.guardcard_success_xingbi).indexOf("%");

            int xingbiLength = fanpiao.length();

            int lastIndexXingbi = indexXingbi + xingbiLength;

            SpannableStringBuilder spanString = null;

            ForegroundColorSpan colorSpanXingbi = new ForegroundColorSpan(ResourceUtil.getColor(R.color.guardcard_xingbi_FFFF9075));
            // dip2px converts 26dp to pixels, because the one-argument AbsoluteSizeSpan takes its
            // size in pixels.
            AbsoluteSizeSpan sizeSpanXingbi = new AbsoluteSizeSpan(DeviceUtil.dip2px(26f));
            TypefaceSpan typefaceSpanXingbi = new TypefaceSpan("lato_bold");

            String guardSuccess = String.format(getString(R.string.guardcard_success_xingbi), fanpiao);
            spanString = new SpannableStringBuilder(guardSuccess);

            spanString.setSpan(colorSpanXingbi, indexXingbi, lastIndexXingbi, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            spanString.setSpan(sizeSpanXingbi, indexXingbi, lastIndexXingbi, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            spanString.setSpan(typefaceSpanXingbi, indexXingbi, lastIndexXingbi, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
            mTextViewXingbi.setText(spanString);
        }
    }

    /**
     * Renders the card in memory, with no save path, and shares the bitmap to WeChat; shareObject
     * is the dialog position passed straight through. Any render failure shows the
     * net_requset_outtime toast.
     */
    private void shareToWeChat(ShareDialog shareDialog, int shareObject) {

        if (shareDialog == null) {
            LogUtils.DebugError();
            return;
        }

        GuardCardShareModel model = new GuardCardShareModel((ViewGroup) getWindow().getDecorView());
        model.setGuardStar(guardStar);
        GeneratePictureManager.getInstance().generate(model, (e, bitmap) -> {
            if (e != null || bitmap == null) {
                Toast.makeText(this, ResourceUtil.getString(R.string.net_requset_outtime), Toast.LENGTH_SHORT).show();
                return;
            }
            // The response listener is set before sharing, so the result of this share reaches it.
            shareDialog.setWXOnResponseListener(new WxShareListener(this, shareDialog));
            shareDialog.shareImageToWx(bitmap, "FanFan", "守护卡", shareObject);
        });
    }

    /**
     * QQ and QZone take a local file rather than a bitmap, so the card is rendered to a
     * timestamped PNG and that path is passed on. shareObject 2 goes to QQ and 3 to QZone; any
     * other value shares nothing.
     */
    private void shareToQqOrQZone(ShareDialog shareDialog, int shareObject) {
        File cacheDir = new File(getApplication().getExternalCacheDir(), "images");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File file = new File(cacheDir.getAbsolutePath() + "/fanfan_guard_card_" + System.currentTimeMillis() + ".png");
        GuardCardShareModel model = new GuardCardShareModel((ViewGroup) getWindow().getDecorView());
        model.setSavePath(file.getAbsolutePath());
        model.setGuardStar(guardStar);
        GeneratePictureManager.getInstance().generate(model, (e, bitmap) -> {
            if (e != null || bitmap == null) {
                Toast.makeText(this, ResourceUtil.getString(R.string.net_requset_outtime), Toast.LENGTH_SHORT).show();
                return;
            }
            if (shareObject == 2) {
                shareDialog.shareLocalImgToQQ("FanFan", "守护卡", file.getAbsolutePath(), new QqShareListener(this, shareDialog));
            } else if (shareObject == 3) {
                shareDialog.shareLocalImgToQQZone("FanFan", "守护卡", file.getAbsolutePath(), new QqShareCallback(this, shareDialog));
            }

        });

    }

    /**
     * Renders the card in memory, dismisses the dialog and hands the bitmap to Weibo; the Weibo
     * result code is read back in onActivityResult.
     */
    private void shareToWeibo(ShareDialog shareDialog) {

        if (shareDialog == null) {
            LogUtils.DebugError();
            return;
        }

        GuardCardShareModel model = new GuardCardShareModel((ViewGroup) getWindow().getDecorView());
        model.setGuardStar(guardStar);
        GeneratePictureManager.getInstance().generate(model, (e, bitmap) -> {
            if (e != null || bitmap == null) {
                Toast.makeText(this, ResourceUtil.getString(R.string.net_requset_outtime), Toast.LENGTH_SHORT).show();
                return;
            }
            shareDialog.dismiss();
            shareDialog.shareImgToWebo(bitmap);
        });
    }
}
