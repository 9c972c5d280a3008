/*
 * Shows a share sheet with a row of share targets (WeChat chat and moments, QQ, QZone, Weibo) and
 * optional actions, configured through Builder, which requires an OnItemClickListener. initView
 * finds the views and hides role-dependent and opt-in actions, and onStart creates the three
 * platform helpers once per instance. onClick offers each tap to the listener first. For share
 * targets and download, a false return falls back to built-in handling: shareItem loads the
 * thumbnail, and shareByItemType calls the matching helper. Successful shares post a finish-share
 * notification carrying the related id and route flag.
 */
package com.iqiyi.mall.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.base.BasePopUpDialog;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ClipboardUtils;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ImageUtils;
import com.iqiyi.mall.common.util.SharePicGenerator.AppPermissionUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.share.qq.QqShareHelper;
import com.iqiyi.mall.share.weibo.WeiboShareHelper;
import com.iqiyi.mall.share.wx.WXShareCallback;
import com.iqiyi.mall.share.wx.WXShareUtil;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.Serializable;

/**
 * 分享有关Dialog
 */

public class ShareDialog extends BasePopUpDialog implements View.OnClickListener {
    /**
     * Codes passed to OnItemClickListener.onItemClick and to showItem. Codes 0 to 4 also pick the
     * branch in shareByItemType. The values jump from 9 to 16.
     */
    public static final int ITEM_WECHAT = 0;
    public static final int ITEM_FRIENDS = 1;
    public static final int ITEM_QQ = 2;
    public static final int ITEM_QQZone = 3;
    public static final int ITEM_SINA = 4;
    public static final int ITEM_ADD_SCHEDULE = 5;
    public static final int ITEM_DOWNLOAD = 6;
    public static final int ITEM_EDIT = 7;
    public static final int ITEM_DELETE = 8;
    public static final int ITEM_COPY_URL = 9;
    public static final int ITEM_REPORT = 16;
    public static final int ITEM_ORI = 17;
    public static final int ITEM_BARRAGE = 18;

    private TextView mShareWechatTv;
    private TextView mShareFriendsTv;
    private TextView mShareQQTv;
    private TextView mShareQQZoneTv;
    private TextView mShareSinaTv;
    private TextView mAddScheduleTv;
    private TextView mCopyUrlTv;
    private TextView mEditSGTv;
    private TextView mDeleteTv;

    private TextView mDownloadTv;
    private TextView mViewOriTv;
    private TextView mBarrageTv;

    private TextView mReportTv;
    private TextView mCancelTv;
    private HorizontalScrollView mContainerHsv;
    private LinearLayout mLinearLayoutShareTop;
    /**
     * Set only through Builder.setOnItemClickListener. create() rejects null, so onClick can call
     * it without a check.
     */
    private OnItemClickListener mListener;
    private boolean isRoute;
    private String mRelatedId = "";
    private String mScheduleId;
    private WXShareUtil wxShareUtil;
    /**
     * Built once in onStart and reused. Each of its branches releases the WeChat helper and
     * dismisses the dialog.
     */
    private WXShareCallback onWXResponseListener = null;
    private QqShareHelper qqShareUtil;
    private WeiboShareHelper weiboUtil;

    /**
     * When null, the share targets and copy-link do nothing apart from the dismiss that onClick
     * may perform.
     */
    protected ShareInfo shareInfo;
    /**
     * Current barrage switch state, flipped in onClick and read back by listeners through
     * isBarrageOpened.
     */
    protected boolean bBarrageOpened;
    protected String downloadUrl;

    public interface OnItemClickListener {
        boolean onItemClick(ShareDialog dialog, int type);
    }

    @Override
    public void addListener() {
        mShareWechatTv.setOnClickListener(this);
        mShareFriendsTv.setOnClickListener(this);
        mShareQQTv.setOnClickListener(this);
        mShareQQZoneTv.setOnClickListener(this);
        mShareSinaTv.setOnClickListener(this);
        mAddScheduleTv.setOnClickListener(this);
        mEditSGTv.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mCopyUrlTv.setOnClickListener(this);

        mReportTv.setOnClickListener(this);

        mDownloadTv.setOnClickListener(this);
        mBarrageTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mViewOriTv.setOnClickListener(this);
    }

    private void callFinishShare() {
        // Uses the id and route flag from Builder.setIsRoute. Without that call (an H5 page's share)
        // they stay "" and false.
        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_FINISH_SHARE, mRelatedId, isRoute);
    }

    /**
     * Does nothing when no download url was set through the Builder. If the storage permission is
     * denied, nothing is saved and no message is shown.
     */
    protected void downloadUrl() {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        if (ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            saveToAlbum();
        } else {
            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            AppPermissionUtil.requestPermissions(mContext, permissions, new AppPermissionUtil.OnPermissionListener() {

                @Override
                public void onPermissionGranted() {
                    saveToAlbum();
                }

                @Override
                public void onPermissionDenied() {
                }
            });
        }
    }

    @Override
    public void initView(View rootView) {
        mShareWechatTv = (TextView) rootView.findViewById(R.id.tv_wechat);
        mShareFriendsTv = (TextView) rootView.findViewById(R.id.tv_friends);
        mShareQQTv = (TextView) rootView.findViewById(R.id.tv_qq);
        mShareQQZoneTv = (TextView) rootView.findViewById(R.id.tv_qqzone);
        mShareSinaTv = (TextView) rootView.findViewById(R.id.tv_wb);

        mAddScheduleTv = (TextView) rootView.findViewById(R.id.tv_add);
        // The icon and text color are chosen once from AppConfig.isInputBoxEnable when the view is
        // built and are not refreshed while the dialog stays open.
        setTextViewDrawable(mAddScheduleTv, R.mipmap.ffs_timeline_add, R.mipmap.ffs_timeline_add_disabled);
        mEditSGTv = (TextView) rootView.findViewById(R.id.tv_edit_sg);
        setTextViewDrawable(mEditSGTv, R.mipmap.ffs_timeline_edit_sg, R.mipmap.ffs_timeline_edit_sg_disabled);
        mDeleteTv = (TextView) rootView.findViewById(R.id.tv_delete);
        mReportTv = (TextView) rootView.findViewById(R.id.tv_report);

        mCopyUrlTv = (TextView) rootView.findViewById(R.id.tv_copy_url);
        mDownloadTv = (TextView) rootView.findViewById(R.id.tv_download);
        mBarrageTv = (TextView) rootView.findViewById(R.id.tv_barrage_switch);

        mCancelTv = (TextView) rootView.findViewById(R.id.tv_cancel);
        mViewOriTv = (TextView) rootView.findViewById(R.id.tv_view_ori_image);
        mContainerHsv = (HorizontalScrollView) rootView.findViewById(R.id.hsv_container);
        mLinearLayoutShareTop = (LinearLayout) rootView.findViewById(R.id.ll_share_top);

        // Edit and delete are hidden unless the user is a fans station, and report is hidden
        // unless the user is fans-certified. A later showItem call on those items overrides this.
        if (!UserInfoGetter.getInstance().isFansStation()) {
            mEditSGTv.setVisibility(View.GONE);
            mDeleteTv.setVisibility(View.GONE);
        }

        if(!UserInfoGetter.getInstance().isFansCertified()){
            mReportTv.setVisibility(View.GONE);
        }

        // These three actions start hidden, and only showItem makes them visible.
        mDownloadTv.setVisibility(View.GONE);
        mViewOriTv.setVisibility(View.GONE);
        mBarrageTv.setVisibility(View.GONE);
    }

    public void justShowShareItems() {
        // Hides the horizontal row of extra actions, leaving only the share targets.
        mContainerHsv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // the share targets keep the dialog open until their callbacks dismiss it
        boolean handle = false;
        if (v.getId() == R.id.tv_wechat) {
            // A true return means the listener handled the share itself, and false triggers the
            // built-in share. handle stays true either way, so the dialog waits for the platform
            // callback to dismiss it.
            if (!mListener.onItemClick(this, ITEM_WECHAT)) {
                shareItem(ITEM_WECHAT);
            }
            handle = true;
        } else if (v.getId() == R.id.tv_friends) {
            if (!mListener.onItemClick(this, ITEM_FRIENDS)) {
                shareItem(ITEM_FRIENDS);
            }
            handle = true;
        } else if (v.getId() == R.id.tv_qq) {
            if (!mListener.onItemClick(this, ITEM_QQ)) {
                shareItem(ITEM_QQ);
            }
            handle = true;
        } else if (v.getId() == R.id.tv_qqzone) {
            if (!mListener.onItemClick(this, ITEM_QQZone)) {
                shareItem(ITEM_QQZone);
            }
            handle = true;
        } else if (v.getId() == R.id.tv_wb) {
            if (!mListener.onItemClick(this, ITEM_SINA)) {
                // Unlike the other share targets, this branch leaves handle false, so the dialog
                // is dismissed right after the Weibo share is started.
                shareItem(ITEM_SINA);
            }
        } else if (v.getId() == R.id.tv_add) {
            // For the action items below, the listener's return value is ignored, and the dialog
            // dismisses at the end of onClick.
            mListener.onItemClick(this, ITEM_ADD_SCHEDULE);
        } else if (v.getId() == R.id.tv_edit_sg) {
            mListener.onItemClick(this, ITEM_EDIT);
        } else if (v.getId() == R.id.tv_copy_url) {
            // Copies only a non-empty url. The success toast appears only when something was
            // copied.
            if (shareInfo != null && !TextUtils.isEmpty(shareInfo.url)) {
                ClipboardUtils.copyText(mContext, shareInfo.url);
                ToastUtils.showText(mContext, R.string.url_already_copyed);
            }
        } else if (v.getId() == R.id.tv_delete) {
            mListener.onItemClick(this, ITEM_DELETE);
        } else if (v.getId() == R.id.tv_barrage_switch) {
            // The state is flipped and the icon redrawn before notifying the listener, so
            // isBarrageOpened() already returns the new value. For example, false becomes true,
            // and the label becomes open_barrage.
            bBarrageOpened = !bBarrageOpened;
            updateBarrageDrawable();
            mListener.onItemClick(this, ITEM_BARRAGE);
        } else if (v.getId() == R.id.tv_download) {
            // The built-in save to album runs only when the listener returns false.
            if (!mListener.onItemClick(this, ITEM_DOWNLOAD)) {
                downloadUrl();
            }
        } else if (v.getId() == R.id.tv_view_ori_image) {
            mListener.onItemClick(this, ITEM_ORI);
        } else if (v.getId() == R.id.tv_report) {
            mListener.onItemClick(this, ITEM_REPORT);
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
        if (!handle) {
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null checks make each helper get created once per dialog instance, even if the
        // dialog is shown again. Only onSuccess posts the finish-share notification; cancel and
        // failure just release and dismiss.
        if (wxShareUtil == null) {
            wxShareUtil = new WXShareUtil(mContext);
            wxShareUtil.register();
            if (onWXResponseListener == null) {
                onWXResponseListener = new WXShareCallback() {
                    @Override
                    public void onSuccess() {
                        callFinishShare();
                        wxShareUtil.release();
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        wxShareUtil.release();
                        dismiss();
                    }

                    @Override
                    public void onFail(String errStr) {
                        wxShareUtil.release();
                        dismiss();
                    }
                };
            }
            wxShareUtil.setCallback(onWXResponseListener);
        }
        if (qqShareUtil == null) {
            // QQ and Weibo helpers need no registration step here, unlike WeChat.
            qqShareUtil = new QqShareHelper(mContext);
        }
        if (weiboUtil == null) {
            weiboUtil = new WeiboShareHelper(mContext);
        }
    }

    @Override
    public int providerLayoutId() {
        return R.layout.dialog_schedule_share;
    }

    /**
     * Has an effect only after onStart has created the helper. It replaces the default callback,
     * so the release, dismiss and finish notification then depend on the new listener.
     */
    public void setWXOnResponseListener(WXShareCallback listener) {
        if (wxShareUtil != null) {
            wxShareUtil.setCallback(listener);
        }
    }

    public void shareImageToWx(Bitmap bitmap, String shareTitle, String shareDescriptor, int scene) {
        // Before onStart the helper is null, and these share calls silently do nothing.
        if (wxShareUtil != null) {
            wxShareUtil.shareImage(bitmap, shareTitle, shareDescriptor, scene);
        }
    }

    public void shareImageToWx(String imagePath, Bitmap bitmap, String shareTitle, String shareDescriptor, int scene) {
        if (wxShareUtil != null) {
            wxShareUtil.shareImageFromPath(imagePath, bitmap, shareTitle, shareDescriptor, scene);
        }
    }

    public void shareLocalImgToQQ(String path, String shareTitle, String shareDescriptor, IUiListener iUiListener) {
        if (qqShareUtil != null) {
            qqShareUtil.shareLocalImageToQq(path, shareTitle, shareDescriptor, iUiListener);
        }
    }

    public void shareLocalImgToQQZone(String path, String shareTitle, String shareDescriptor, IUiListener iUiListener) {
        if (qqShareUtil != null) {
            qqShareUtil.shareLocalImageToQzone(path, shareTitle, shareDescriptor, iUiListener);
        }
    }

    public void shareImgToWebo(Bitmap bmp) {
        if (weiboUtil != null) {
            weiboUtil.shareImage(bmp);
        }
    }

    /**
     * Hands the Weibo result intent to the helper, which reports to the given callback. It does
     * nothing before onStart.
     */
    public void doWeboShareResult(Intent intent , WbShareCallback callback){
        if(weiboUtil != null)
            weiboUtil.handleShareResult(intent, callback);
    }

    private void saveToAlbum() {
        // Reads the image only from Fresco's cache for downloadUrl and does not fetch it. When no
        // cached file path is returned, the failure toast is shown.
        String localFilePath = FrescoUtil.getBitmapCachePath(downloadUrl);
        boolean success = false;
        if (!TextUtils.isEmpty(localFilePath)) {
            success = ImageUtils.saveToAlbum(mContext, localFilePath);
        }
        ToastUtils.showText(mContext, success ? "图片已保存" : "保存失败");
    }

    /**
     * Covers only the eight action items. Share target codes 0 to 4 and unknown codes leave view
     * null and are ignored.
     */
    public void showItem(int item, boolean show) {
        TextView view = null;
        switch (item) {
            case ITEM_ADD_SCHEDULE:
                view = mAddScheduleTv;
                break;
            case ITEM_EDIT:
                view = mEditSGTv;
                break;
            case ITEM_DELETE:
                view = mDeleteTv;
                break;
            case ITEM_COPY_URL:
                view = mCopyUrlTv;
                break;
            case ITEM_BARRAGE:
                view = mBarrageTv;
                break;
            case ITEM_DOWNLOAD:
                view = mDownloadTv;
                break;
            case ITEM_ORI:
                view = mViewOriTv;
                break;
            case ITEM_REPORT:
                view = mReportTv;
                break;
        }

        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected void shareItem(int itemType) {
        // Without ShareInfo nothing is shared, and the dialog stays open if the tap set handle to
        // true.
        if (shareInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(shareInfo.thumbUrl)) {
            // With a thumbnail url, the share starts only after Fresco delivers the bitmap
            // asynchronously. Without one, it starts at once with no thumbnail.
            FrescoUtil.getBitmapFromUrl(getContext(), shareInfo.thumbUrl, new FrescoUtil.BitmaploadListener() {
                @Override
                public void onLoadBitmap(Bitmap bitmap) {
                    shareByItemType(itemType, bitmap);
                }
            });
        } else {
            shareByItemType(itemType, null);
        }
    }

    private void shareByItemType(int itemType, Bitmap thumb) {
        final String title = shareInfo.title;
        final String text = shareInfo.discription;
        final String url = shareInfo.url;
        // The thumbnail is scaled with 100f by 100f. When there is none, the launcher icon is
        // decoded as the fallback image.
        final Bitmap bitmap = thumb != null ? ImageUtils.scaleBitmap(thumb, 100f, 100f) : null;
        final Bitmap defaultIcon = null != bitmap ? bitmap : BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        switch (itemType) {
            case ITEM_WECHAT:
            case ITEM_FRIENDS:
                // ITEM_WECHAT maps to scene 0 and ITEM_FRIENDS to scene 1. The result arrives
                // through the callback set in onStart.
                int type = itemType == ITEM_WECHAT ? 0 : 1;
                wxShareUtil.shareWebpage(title, text, url, defaultIcon, type);
                break;
            case ITEM_QQ:
                // QQ receives the thumbnail url string rather than the decoded bitmap. Only
                // onComplete posts the finish notification, and every outcome dismisses.
                qqShareUtil.shareToQq(title, text, url, shareInfo.thumbUrl, new IUiListener() {
                    @Override
                    public void onComplete(Object object) {
                        callFinishShare();
                        dismiss();
                    }

                    @Override
                    public void onError(UiError uiError) {
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
                break;
            case ITEM_QQZone:
                qqShareUtil.shareToQzone(title, text, url, shareInfo.thumbUrl, new IUiListener() {
                    @Override
                    public void onComplete(Object object) {
                        callFinishShare();
                        dismiss();
                    }

                    @Override
                    public void onError(UiError uiError) {
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }
                });
                break;
            case ITEM_SINA:
                // Weibo gets the raw thumbnail (possibly null) plus the fallback icon. The finish
                // notification is posted as soon as the share is launched, without waiting for
                // doWeboShareResult.
                weiboUtil.shareWebpage(title, text, url, thumb, defaultIcon);
                callFinishShare();
                break;

        }
    }

    public boolean isBarrageOpened() {
        return bBarrageOpened;
    }

    /**
     * Private, so Builder is the only way to obtain an instance.
     */
    private ShareDialog(Context context) {
        super(context);
    }

    /**
     * Each setter writes straight into the single dialog created in the constructor, so create()
     * and show() return that same instance every time.
     */
    public static class Builder {
        private final ShareDialog dialog;

        public Builder(Context context) {
            dialog = new ShareDialog(context);
        }

        public Builder setShareInfo(ShareInfo shareInfo) {
            dialog.shareInfo = shareInfo;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            dialog.downloadUrl = url;
            return this;
        }

        public Builder setBarrageOpened(boolean opened) {
            dialog.bBarrageOpened = opened;
            // Redraws only if the barrage view already exists. Otherwise just the state is stored.
            dialog.updateBarrageDrawable();
            return this;
        }

        public Builder showItem(int type, boolean show) {
            dialog.showItem(type, show);
            return this;
        }

        public Builder justShowShareItems() {
            dialog.justShowShareItems();
            return this;
        }

        public Builder setScheduleId(String id) {
            dialog.mScheduleId = id;
            return this;
        }

        public ShareDialog create() {
            // onClick calls the listener without a null check, so a missing listener is rejected
            // here with a RuntimeException.
            if (dialog.mListener == null) {
                throw new RuntimeException("mListener == null");
            }
            return dialog;
        }

        public ShareDialog show() {
            ShareDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Stores the pair that callFinishShare posts after a successful share.
         */
        public Builder setIsRoute(boolean isRoute, String id) {
            dialog.isRoute = isRoute;
            dialog.mRelatedId = id;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            dialog.mListener = listener;
            return this;
        }
    }

    private void updateBarrageDrawable() {
        if (mBarrageTv != null) {
            // An open barrage pairs the dm_on icon with the open_barrage label, and a closed one
            // pairs dm_off with close_barrage. Padding is 5dp converted to pixels.
            Drawable drawable = mContext.getResources().getDrawable(bBarrageOpened ? R.mipmap.ffs_timeline_dm_on : R.mipmap.ffs_timeline_dm_off);
            mBarrageTv.setText(bBarrageOpened ? R.string.open_barrage : R.string.close_barrage);
            mBarrageTv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mBarrageTv.setCompoundDrawablePadding(DeviceUtil.dip2px(5));
        }
    }

    private void setTextViewDrawable(TextView tv, int enableId, int disableId) {
        // When input is enabled, the enabled icon and color_text are used. Otherwise the disabled
        // icon and color_light_gray are used.
        boolean enable = AppConfig.getInstance().isInputBoxEnable();
        android.graphics.drawable.Drawable drawable = mContext.getResources().getDrawable(enable ? enableId : disableId);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        tv.setCompoundDrawablePadding(DeviceUtil.dip2px(5));
        tv.setTextColor(mContext.getResources().getColor(enable ? R.color.color_text : R.color.color_light_gray));
    }

    /**
     * Content for link shares. title and discription become the share text, url is the link and
     * the copy-link value, and thumbUrl is loaded as the thumbnail. It is Serializable, so it can
     * be passed as a Serializable extra.
     */
    public static class ShareInfo implements Serializable {
        public String title;
        public String discription;
        public String url;
        public String thumbUrl;
    }
}
