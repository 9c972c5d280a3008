/*
 * Shows a share panel that sends a ShareInfo link to WeChat, QQ, Qzone or Weibo, and offers
 * schedule and content actions: add to calendar, edit, delete, copy link, report, save image, view
 * original and a barrage toggle. Callers configure it through Builder, which writes straight into
 * the dialog's fields and refuses to build without a ShareListener. initView binds the views and
 * sets role-based visibility, and addListener makes this dialog the click handler. onStart, run
 * when the dialog is shown, creates the platform share helpers and re-registers the WeChat
 * callback. Several clicks offer an id to the listener first, and successful shares are reported
 * through finishShare.
 */
package com.iqiyi.mall.fanfan.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.mall.common.base.BasePopUpDialog;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.ClipboardUtils;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ImageUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.beans.ShareReq;
import com.iqiyi.mall.fanfan.presenter.SharePresenter;
import com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty;
import com.iqiyi.mall.fanfan.util.AppUtils;
import com.iqiyi.mall.passportsdk.share.qq.QQShareUtil;
import com.iqiyi.mall.passportsdk.share.weibo.WeiboShareUtil;
import com.iqiyi.mall.passportsdk.share.wx.WXShareCallback;
import com.iqiyi.mall.passportsdk.share.wx.WXShareUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.Serializable;

public class ShareDialog extends BasePopUpDialog implements View.OnClickListener {

    /**
     * Builds the dialog in its constructor and mutates that single instance on every setter.
     * Calling build() or show() twice returns the same dialog.
     */
    public static class Builder {

        private final ShareDialog dialog;

        public Builder(Context context) {
            dialog = new ShareDialog(context);
        }

        /**
         * Forwards to the dialog's own method, which maps the id to a button and ignores ids it
         * does not know.
         */
        public Builder setShareButtonVisible(int id, boolean visible) {
            dialog.setShareButtonVisible(id, visible);
            return this;
        }

        public Builder hideContainer() {
            dialog.hideContainer();
            return this;
        }

        public Builder setContent(boolean isSchedule, String contentId) {
            dialog.isSchedule = isSchedule;
            dialog.contentId = contentId;
            return this;
        }

        /**
         * A null schedule leaves any scheduleId set earlier unchanged. A non-null one also copies
         * its id, so a later setScheduleId call can still override it.
         */
        public Builder setSchedule(ScheduleItem schedule) {
            dialog.scheduleItem = schedule;
            if (dialog.scheduleItem != null) {
                setScheduleId(dialog.scheduleItem.id);
            }
            return this;
        }

        public Builder setScheduleId(String scheduleId) {
            dialog.scheduleId = scheduleId;
            return this;
        }

        public Builder setShareInfo(ShareInfo shareInfo) {
            dialog.shareInfo = shareInfo;
            return this;
        }

        public Builder setImagePath(String imagePath) {
            dialog.imagePath = imagePath;
            return this;
        }

        /**
         * updateBarrageSwitch does nothing while the switch view is still null. In that case only
         * the flag is stored here.
         */
        public Builder setBarrageOn(boolean on) {
            dialog.barrageOn = on;
            dialog.updateBarrageSwitch();
            return this;
        }

        public Builder setListener(ShareListener listener) {
            dialog.listener = listener;
            return this;
        }

        /**
         * The listener is required because onClick dereferences it without a null check for the
         * share, delete, download, view-original and barrage buttons.
         */
        public ShareDialog build() {
            if (dialog.listener == null) {
                throw new RuntimeException("mListener == null");
            }
            return dialog;
        }

        public ShareDialog show() {
            final ShareDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /**
     * ids passed are 0 to 4 for the share targets, 6 download, 8 delete, 17 view original and 18
     * barrage toggle. The return value only matters for 0 to 4 and 6, where true skips the
     * dialog's own share or save.
     */
    public interface ShareListener {

        /**
         * @return 是否消费事件
         */
        boolean onItemClick(ShareDialog shareDialog, int id);
    }

    /**
     * Serializable so it can travel in a Bundle or Intent. Every field may be null, and shareTo
     * and the copy-link action check the ones they need.
     */
    public static class ShareInfo implements Serializable {
        public String title;//标题

        public String content;//内容

        public String shareUrl;//分享url

        public String imageUrl;//图片Url
    }

    private TextView tvWechat, tvQq, tvFriends, tvQqzone;
    private TextView tvWb;
    private TextView tvAdd, tvEditSchedule, tvDelete, tvReport;
    private TextView tvDownload, tvViewOriImage, tvCopyUrl, tvCancel, tvBarrageSwitch;
    private HorizontalScrollView container;
    private LinearLayout topLayout;

    private ShareListener listener;
    private boolean isSchedule;
    private String contentId, scheduleId;
    private ScheduleItem scheduleItem;
    protected ShareInfo shareInfo;
    protected String imagePath;
    protected boolean barrageOn;

    private WXShareUtil wxShareUtil;
    private QQShareUtil qqShareUtil;
    private WeiboShareUtil weiboShareUtil;

    private ShareDialog(Context context) {
        super(context);
    }

    @Override
    public void initView(View rootView) {
        tvWechat = rootView.findViewById(R.id.tv_wechat);
        tvFriends = rootView.findViewById(R.id.tv_friends);
        tvQq = rootView.findViewById(R.id.tv_qq);
        tvQqzone = rootView.findViewById(R.id.tv_qqzone);
        tvWb = rootView.findViewById(R.id.tv_wb);
        tvAdd = rootView.findViewById(R.id.tv_add);
        setupButtonStyle(tvAdd, R.mipmap.ffs_timeline_add, R.mipmap.ffs_timeline_add_disabled);
        tvEditSchedule = rootView.findViewById(R.id.tv_edit_sg);
        setupButtonStyle(tvEditSchedule, R.mipmap.ffs_timeline_edit_sg, R.mipmap.ffs_timeline_edit_sg_disabled);
        tvDelete = rootView.findViewById(R.id.tv_delete);
        tvReport = rootView.findViewById(R.id.tv_report);
        tvCopyUrl = rootView.findViewById(R.id.tv_copy_url);
        tvDownload = rootView.findViewById(R.id.tv_download);
        tvBarrageSwitch = rootView.findViewById(R.id.tv_barrage_switch);
        tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvViewOriImage = rootView.findViewById(R.id.tv_view_ori_image);
        container = rootView.findViewById(R.id.hsv_container);
        topLayout = rootView.findViewById(R.id.ll_share_top);
        // Edit and delete are shown only to fan-station users, and report only to certified fans.
        // setShareButtonVisible can later show them again regardless of role.
        if (!UserInfoGetter.getInstance().isFansStation()) {
            tvEditSchedule.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
        }
        if (!UserInfoGetter.getInstance().isFansCertified()) {
            tvReport.setVisibility(View.GONE);
        }
        // These three buttons start hidden. Callers reveal them with setShareButtonVisible ids 6,
        // 17 and 18.
        tvDownload.setVisibility(View.GONE);
        tvViewOriImage.setVisibility(View.GONE);
        tvBarrageSwitch.setVisibility(View.GONE);
    }

    /**
     * Picks the enabled or disabled icon and text colour from the input-box config at inflate
     * time. The button stays clickable, and onClick checks the same config again to show a tip
     * instead of acting.
     */
    private void setupButtonStyle(TextView textView, int enableId, int disableId) {
        final boolean chatEnable = AppConfig.getInstance().isInputBoxEnable();
        textView.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(chatEnable ? enableId : disableId), null, null);
        textView.setCompoundDrawablePadding(DeviceUtil.dip2px(5));
        textView.setTextColor(chatEnable ? mContext.getResources().getColor(R.color.color_text) : mContext.getResources().getColor(R.color.color_light_gray));
    }

    /**
     * The label and icon follow barrageOn. For example, barrageOn true selects open_barrage with
     * the dm_on icon.
     */
    private void updateBarrageSwitch() {
        if (tvBarrageSwitch != null) {
            tvBarrageSwitch.setText(barrageOn ? R.string.open_barrage : R.string.close_barrage);
            Drawable drawable = mContext.getResources().getDrawable(barrageOn ? R.mipmap.ffs_timeline_dm_on : R.mipmap.ffs_timeline_dm_off);
            tvBarrageSwitch.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            tvBarrageSwitch.setCompoundDrawablePadding(DeviceUtil.dip2px(5));
        }
    }

    public boolean isBarrageOn() {
        return barrageOn;
    }

    @Override
    public void addListener() {
        tvWechat.setOnClickListener(this);
        tvFriends.setOnClickListener(this);
        tvQq.setOnClickListener(this);
        tvQqzone.setOnClickListener(this);
        tvWb.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        tvEditSchedule.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvCopyUrl.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        tvBarrageSwitch.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvViewOriImage.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helpers are created once and reused across shows. WeChat is registered again on
        // every start, and its callback is reset here, which replaces any callback set through
        // setWxShareListener before this start.
        if (wxShareUtil == null) {
            wxShareUtil = new WXShareUtil(mContext);
        }
        wxShareUtil.register();
        wxShareUtil.setCallback(new WXShareCallback() {

            @Override
            public void onSuccess() {
                // Only a successful WeChat share is reported to the server. Cancel and failure
                // just close the dialog.
                finishShare();
                dismiss();
            }

            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onFail(String message) {
                dismiss();
            }
        });

        if (qqShareUtil == null) {
            qqShareUtil = new QQShareUtil(mContext);
        }
        if (weiboShareUtil == null) {
            weiboShareUtil = new WeiboShareUtil(mContext);
        }
    }

    /**
     * The numbers match the ids used with the listener where both exist, e.g. 6 for download and
     * 18 for the barrage switch. Any other id, including the share targets 0 to 4, leaves every
     * view untouched.
     */
    public void setShareButtonVisible(int id, boolean visible) {
        View view = null;
        switch (id) {
            case 5:
                view = tvAdd;
                break;
            case 6:
                view = tvDownload;
                break;
            case 7:
                view = tvEditSchedule;
                break;
            case 8:
                view = tvDelete;
                break;
            case 9:
                view = tvCopyUrl;
                break;
            case 16:
                view = tvReport;
                break;
            case 17:
                view = tvViewOriImage;
                break;
            case 18:
                view = tvBarrageSwitch;
                break;
        }
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideContainer() {
        container.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog afterwards unless a case clears this flag.
        boolean doDismiss = true;
        boolean isLogin = UserInfoGetter.getInstance().hasLogin();
        // Resource ids are used as switch constants, which requires them to be compile-time
        // constants in this module.
        switch (v.getId()) {
            case R.id.tv_wechat:
                // When the listener returns true the built-in share is skipped but doDismiss is
                // still cleared, so the dialog stays open for the listener to close.
                if (!listener.onItemClick(this, 0))
                    shareTo(0);
                // the share callback dismisses the dialog
                doDismiss = false;
                break;
            case R.id.tv_friends:
                if (!listener.onItemClick(this, 1))
                    shareTo(1);
                doDismiss = false;
                break;
            case R.id.tv_qq:
                if (!listener.onItemClick(this, 2))
                    shareTo(2);
                doDismiss = false;
                break;
            case R.id.tv_qqzone:
                if (!listener.onItemClick(this, 3))
                    shareTo(3);
                doDismiss = false;
                break;
            case R.id.tv_wb:
                // Unlike the other share targets, Weibo keeps doDismiss true, so the dialog closes
                // right after shareTo returns.
                if (!listener.onItemClick(this, 4))
                    shareTo(4);
                break;
            case R.id.tv_add:
                // Not logged in opens the login screen. Logged in with input disabled shows a tip.
                // Only when both pass, and a schedule id exists, is the entry added to the
                // calendar.
                if (isLogin) {
                    boolean chatEnable = AppConfig.getInstance().isInputBoxEnable();
                    if (chatEnable) {
                        if (!TextUtils.isEmpty(scheduleId)) {
                            AppUtils.addToCalendar(mContext, scheduleItem, scheduleId);
                        }
                    } else {
                        AppUtils.showInputDisabledTip(mContext);
                    }
                } else {
                    ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_LOGIN");
                }
                break;
            case R.id.tv_edit_sg:
                if (isLogin) {
                    boolean chatEnable = AppConfig.getInstance().isInputBoxEnable();
                    if (chatEnable) {
                        String starId = UserInfoGetter.getInstance().getStarId();
                        // Needs both the schedule item and a star id. isSGType chooses the
                        // add-time screen over the add-route screen, and KEY_EDITABLE opens it in
                        // edit mode.
                        if (scheduleItem != null && !TextUtils.isEmpty(starId)) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("KEY_EDITABLE", true);
                            bundle.putSerializable("KEY_SCHEDULE_ITEM", scheduleItem);
                            ActivityRouter.launchActivity(mContext, scheduleItem.isSGType() ? "/app/ACTIVITY_ADD_TIME" : "/app/ACTIVITY_ADD_ROUTE", bundle);
                        }
                    } else {
                        AppUtils.showInputDisabledTip(mContext);
                    }
                } else {
                    ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_LOGIN");
                }
                break;
            case R.id.tv_delete:
                // Delete has no built-in action, so the listener's return value is ignored and the
                // dialog then closes.
                listener.onItemClick(this, 8);
                break;
            case R.id.tv_copy_url:
                // Copies only a non-empty shareUrl. Otherwise the click just closes the dialog
                // without feedback.
                if (shareInfo != null && !TextUtils.isEmpty(shareInfo.shareUrl)) {
                    ClipboardUtils.copyText(mContext, shareInfo.shareUrl);
                    ToastUtils.showText(mContext, R.string.url_already_copyed);
                }
                break;
            case R.id.tv_download:
                if (!listener.onItemClick(this, 6)) {
                    saveImageToAlbum();
                }
                break;
            case R.id.tv_report:
                if (isLogin) {
                    // An empty contentId makes a logged-in click do nothing but close.
                    // Certification is checked again at click time even though initView already
                    // hid the button for uncertified users.
                    if (!TextUtils.isEmpty(contentId)) {
                        if (UserInfoGetter.getInstance().isFansCertified()) {
                            FFTipOffActivty.launch(mContext, isSchedule, contentId);
                        } else {
                            ToastUtils.showText(mContext, "请先加入粉丝团");
                        }
                    }
                } else {
                    ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_LOGIN");
                }
                break;
            case R.id.tv_view_ori_image:
                listener.onItemClick(this, 17);
                break;
            case R.id.tv_barrage_switch:
                // The flag flips before the listener runs, so isBarrageOn() inside onItemClick
                // already returns the new state. For example, off becomes true, the label switches
                // to open_barrage, and the listener gets 18.
                barrageOn = !barrageOn;
                updateBarrageSwitch();
                listener.onItemClick(this, 18);
                break;
            case R.id.tv_cancel:
                dismiss();
                doDismiss = true;
                break;
        }

        if (doDismiss) {
            dismiss();
        }
    }

    /**
     * Saves only what Fresco already has on disk for imagePath. An image not yet cached gives an
     * empty path and the failure toast, while an empty imagePath returns with no toast at all.
     */
    protected void saveImageToAlbum() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        boolean success = false;
        String cachePath = FrescoUtil.getBitmapCachePath(imagePath);
        if (!TextUtils.isEmpty(cachePath)) {
            if (ImageUtils.saveToAlbum(mContext, cachePath)) {
                success = true;
            }
        }
        ToastUtils.showText(mContext, success ? "图片已保存" : "保存失败");
    }

    /**
     * type uses the same numbering as the share clicks: 0 and 1 go to WeChat, 2 to QQ, 3 to Qzone
     * and 4 to Weibo. A null shareInfo makes the call a silent no-op, and any other type sends
     * nothing.
     */
    protected void shareTo(int type) {
        if (shareInfo == null) {
            return;
        }
        String title = shareInfo.title;
        String describe = shareInfo.content;
        String link = shareInfo.shareUrl;
        Bitmap logoBitmap = null;
        // The thumbnail comes only from Fresco's memory of imageUrl, scaled to 100 by 100. If that
        // image is absent or scaling yields null, the launcher icon is used instead.
        Bitmap fullBitmap = FrescoUtil.getBitmapFromCache(shareInfo.imageUrl);
        if (fullBitmap != null) {
            logoBitmap = ImageUtils.scaleBitmap(fullBitmap, 100f, 100f);
        }
        if (logoBitmap == null) {
            logoBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        }
        switch (type) {
            case 0:
                // Both WeChat targets share one call and differ only in the last argument. The
                // result comes back through the callback set in onStart.
                wxShareUtil.shareWebpage(title, describe, link, logoBitmap, 0);
                break;
            case 1:
                wxShareUtil.shareWebpage(title, describe, link, logoBitmap, 1);
                break;
            case 2:
                // QQ and Qzone are given the image URL rather than a bitmap, and report back
                // through this listener, which records success and closes the dialog.
                qqShareUtil.shareToQQ(title, describe, link, shareInfo.imageUrl, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        finishShare();
                        dismiss();
                    }

                    @Override
                    public void onError(UiError error) {
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                });
                break;
            case 3:
                qqShareUtil.shareToQzone(title, describe, link, shareInfo.imageUrl, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        finishShare();
                        dismiss();
                    }

                    @Override
                    public void onError(UiError error) {
                        dismiss();
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                    }

                });
                break;
            case 4:
                weiboShareUtil.shareWebpage(title, describe, link, fullBitmap, logoBitmap);
                // Weibo has no result callback here, so the share is reported as finished as soon
                // as the request is handed off, whatever the user then does.
                finishShare();
                break;
        }
    }

    /**
     * Uses contentId, not scheduleId, as the request id even for schedules. isSchedule only
     * selects the schedule or content endpoint, and a fresh presenter is made per call.
     */
    private void finishShare() {
        SharePresenter presenter = new SharePresenter();
        ShareReq shareReq = new ShareReq();
        shareReq.id = contentId;
        if (isSchedule) {
            presenter.finishScheduleShare(shareReq);
        } else {
            presenter.finishContentShare(shareReq);
        }
    }

    /**
     * Like the next three helpers, this does nothing until onStart has created the matching share
     * utility. Call it only while the dialog is shown.
     */
    public void shareWxImage(Bitmap sharedBitmap, String title, String describe, int shareType) {
        if (wxShareUtil != null) {
            wxShareUtil.shareImage(sharedBitmap, title, describe, shareType);
        }
    }

    /**
     * A callback set here lasts only until the next onStart, which installs the dialog's own
     * WeChat callback again.
     */
    public void setWxShareListener(WXShareCallback listener) {
        if (wxShareUtil != null) {
            wxShareUtil.setCallback(listener);
        }
    }

    public void shareToQzone(String title, String describe, String previewImg, IUiListener listener) {
        if (qqShareUtil != null) {
            qqShareUtil.shareImageToQzone(title, describe, previewImg, listener);
        }
    }

    public void shareToQq(String title, String describe, String previewImg, IUiListener listener) {
        if (qqShareUtil != null) {
            qqShareUtil.shareImageToQQ(title, describe, previewImg, listener);
        }
    }

    /**
     * Passes the bitmap to the Weibo helper's shareImage. Nothing is shared if the dialog has not
     * started yet.
     */
    public void cacheWeiboBitmap(Bitmap sharedBitmap) {
        if (weiboShareUtil != null) {
            weiboShareUtil.shareImage(sharedBitmap);
        }
    }

    @Override
    public int providerLayoutId() {
        return R.layout.dialog_schedule_share;
    }
}
