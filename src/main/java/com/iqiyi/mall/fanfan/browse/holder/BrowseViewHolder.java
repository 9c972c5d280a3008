/*
 * Binds one browse-feed card (an image or a video plus its schedule or award info) and handles the
 * card's like, comment, share, barrage and double-tap actions. The adapter calls bindViewHolder,
 * which keeps the content and its schedule in fields that the click handler, the share dialog
 * callbacks and the player methods read later. Video cards borrow one player view from the adapter
 * and move it into this card's container, while image cards load through Fresco. Likes, the
 * barrage switch and a higher-resolution image URL are written back into the bound content object,
 * so later binds and dialogs see the updated state.
 */
package com.iqiyi.mall.fanfan.browse.holder;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.view.FrescoLoadingDrawable;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BarrageItem;
import com.iqiyi.mall.fanfan.beans.BrowseConent;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.util.ContentLauncher;
import com.iqiyi.mall.fanfan.util.Navigator;
import com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty;
import com.iqiyi.mall.fanfan.ui.customviews.BarrageView;
import com.iqiyi.mall.player.FFPlayerParams;
import com.iqiyi.mall.player.FFPlayerView;

import java.util.List;

public class BrowseViewHolder extends BaseViewHolder<BrowseContentAdapter, BrowseConent> implements View.OnClickListener {
    /**
     * Player view handed out by the adapter's getView(); it is moved between cards rather than
     * created per card, so it may be null until a video is first played here.
     */
    protected FFPlayerView playerView;
    protected SimpleDraweeView photoView;
    protected LinearLayout playerContainer;
    protected View scheduleInfoView;
    protected TextView scheduleNameView;
    protected ImageView scheduleIconView;
    protected TextView scheduleContentView;
    protected View awardInfoView;
    protected TextView awardNameView;
    protected TextView awardContentView;
    protected ImageView likeIconView;
    protected TextView likeNumView;
    protected ImageView commentIconView;
    protected TextView commentNumView;
    protected BarrageView barrageView;
    protected ImageView shareIconView;
    /**
     * Last dialog built by showShareDialog; the barrage item callback reads its toggle state back
     * from this field.
     */
    protected ShareDialog shareDialog;
    /**
     * Content from the most recent non-null bind; stays null until the first such bind.
     */
    protected BrowseConent browseContent;
    protected String thumbUrl;
    /**
     * Schedule of the bound content, or an empty ScheduleItem when the content has none, so the
     * click and share code always has an object to read.
     */
    protected ScheduleItem schedule;
    protected LinearLayout scheduleContentLayout;
    protected View doubleClickView;


    public BrowseViewHolder(View itemView, BrowseContentAdapter adapter) {
        super(itemView, adapter);
        playerContainer =  itemView.findViewById(R.id.ll_playerview);
        photoView = itemView.findViewById(R.id.photoview);
        scheduleInfoView = itemView.findViewById(R.id.ll_schedule_info);
        scheduleNameView = itemView.findViewById(R.id.tv_schedule_name);
        scheduleIconView = itemView.findViewById(R.id.schedule_icon);
        scheduleContentView = itemView.findViewById(R.id.tv_schedule_content);
        awardInfoView = itemView.findViewById(R.id.ll_award_info);
        awardNameView = itemView.findViewById(R.id.tv_award_name);
        awardContentView = itemView.findViewById(R.id.tv_award_content);
        likeIconView = itemView.findViewById(R.id.iv_like);
        likeNumView = itemView.findViewById(R.id.tv_like_num);
        commentIconView = itemView.findViewById(R.id.iv_comment);
        commentNumView = itemView.findViewById(R.id.tv_comment_num);
        barrageView = itemView.findViewById(R.id.barrageview);
        shareIconView = itemView.findViewById(R.id.iv_share);
        scheduleContentLayout = itemView.findViewById(R.id.ll_schedule_content);
        doubleClickView = itemView.findViewById(R.id.view_double_click);
        // Double taps anywhere on the overlay view become a call to onDoubleTap2 with the tap
        // position converted to int pixels.
        final GestureDetector gestureDetector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes the detector keep receiving the rest of the
                // gesture; without it the second tap is never seen and onDoubleTap never fires.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTap2((int)e.getX(), (int)e.getY());
                return super.onDoubleTap(e);
            }
        });

        doubleClickView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The detector's result is returned as the touch result, so the overlay consumes
                // the touches the detector accepts.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Routes taps by view id: the schedule name and icon share one branch, and the award block and
     * add-content row only get this listener when bindViewHolder sets it.
     */
    @Override
    public void onClick(View v) {
        Bundle args;
        switch (v.getId()) {
            case R.id.tv_schedule_name:
            case R.id.schedule_icon:
                args = new Bundle();
                args.putString("KEY_SCHEDULE_ID", schedule.id);
                ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_SCHEDULE_DETAIL", args);
                break;
            case R.id.iv_like:
                // Liking needs a logged-in user; otherwise the login screen opens and the count is
                // left untouched.
                if (!UserInfoGetter.getInstance().hasLogin()) {
                    Navigator.openLogin(mContext);
                    break;
                }
                if(browseContent != null) {
                    // Passes the current state, which updateLike flips: a liked card becomes
                    // unliked and its count drops by one.
                    updateLike(browseContent.isSelfLike(), NumberUtils.parseInt(browseContent.likes));
                }
                break;
            case R.id.iv_comment:
                if(browseContent != null) {
                    args = new Bundle();
                    args.putString("contentId", browseContent.id);
                    ActivityRouter.launchHalfScreenFlutterActivity(mContext, "commentList", args);
                }
                break;
            case R.id.iv_share:
                showShareDialog();
                break;
            case R.id.ll_award_content:
                args = new Bundle();
                args.putString("KEY_SCHEDULE_ID", schedule.id);
                ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_PRIZE_BROWSE", args);
                break;
            case R.id.ll_add_content:
                adapter.onScheduleSelected(schedule);
                break;
            default:
                break;
        }
    }

    /**
     * When isOriginal is true and an original image URL exists, the card shows that URL with a
     * progress drawable; otherwise it shows the regular URL. GIFs take the plain loader and skip
     * the custom hierarchy.
     */
    private void loadImage(boolean isOriginal) {
        photoView.setVisibility(View.VISIBLE);
        String url;
        if (FrescoUtil.isGif(browseContent.uri)) {
            FrescoUtil.loadingImage(photoView, browseContent.uri);
            return;
        }
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(photoView.getResources());
        if(isOriginal) {
            hierarchyBuilder.setProgressBarImage(new FrescoLoadingDrawable());
        }
        if (isOriginal && !TextUtils.isEmpty(browseContent.originImg)) {
            url = browseContent.originImg;
        } else {
            url = browseContent.uri;
        }
        // The chosen URL is written back into the content, so after the original is shown the
        // share dialog hides option 17 (originImg now equals uri) and its download URL points at
        // the original.
        browseContent.uri = url;
        GenericDraweeHierarchy hierarchy = hierarchyBuilder.build();
        // A locally cached copy of the same URL, when present, is set as the failure image so a
        // failed network load still shows something.
        if (!TextUtils.isEmpty(FrescoUtil.getCache(url))) {
            hierarchy.setFailureImage(BitmapDrawable.createFromPath(FrescoUtil.getCache(url)));
        }
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        FrescoUtil.loadingImage(photoView, hierarchy, url);
    }

    private void showShareDialog() {
        ShareDialog.ShareInfo shareInfo = new ShareDialog.ShareInfo();
        // Type 4 is the award case, matching the award layout in bindViewHolder; other types
        // choose the share path's type value from whether the content type is 2 ("4") or anything
        // else ("3").
        if (4 == browseContent.type) {
            shareInfo.title = UserInfoGetter.getInstance().getStarName() + "的获奖瞬间";
            shareInfo.url = "https://shop.example/fanStar/shareIndex?type=2&contentId=" + browseContent.id;
        } else {
            shareInfo.title = UserInfoGetter.getInstance().getStarName() + (browseContent.isVideo()? "的酷炫视频":"的绝美图片");
            shareInfo.url = "https://shop.example/fanStar/imgAndVidShare?type=" + (2 == browseContent.type? "4" : "3") + "&contentId=" + browseContent.id;
        }
        // The description is the schedule name for SG-type schedules, otherwise "from->to" cities,
        // then "|" and the date with every hyphen removed, so a "YYYY-MM-DD" date becomes
        // "YYYYMMDD".
        shareInfo.discription = schedule.isSGType() ? schedule.name : (schedule.getCityName() + "->" + schedule.getToCityName());
        shareInfo.discription += "|" + schedule.getDate().replace("-", "");
        shareInfo.thumbUrl = thumbUrl;
        // 17: original image, 18: barrage switch, 8: delete
        ShareDialog.Builder builder = new ShareDialog.Builder(mContext).setIsRoute(false, browseContent.id)
                .showItem(6, !browseContent.isVideo() && !browseContent.isPrize())
                .showItem(17, !TextUtils.isEmpty(browseContent.originImg) && !browseContent.originImg.equals(browseContent.uri))
                .showItem(18, true)
                .showItem(8, browseContent.canDelete())
                .setBarrageOpened(browseContent.bBarrageOpened);
        // The listener is attached before show(), and the built dialog is stored so the barrage
        // case below can query it.
        shareDialog = builder.setOnItemClickListener(new ShareDialog.OnItemClickListener() {
            @Override
            public boolean onItemClick(ShareDialog dialog, int actionID) {
                switch (actionID) {
                    case 5: // add content to the schedule
                        if (UserInfoGetter.getInstance().hasLogin()) {
                            if (AppConfig.getInstance().isInputBoxEnable()) {
                                // Adding content needs login, the input box enabled in app config
                                // and a non-empty schedule id; with the box disabled the user gets
                                // a tip instead.
                                if (!TextUtils.isEmpty(schedule.id)) {
                                    ContentLauncher.showAddContentDialog(mContext, schedule, schedule.id);
                                }
                            } else {
                                ContentLauncher.showCannotAddTips(mContext);
                            }
                        } else {
                            Navigator.openLogin(mContext);
                        }
                        break;
                    case 7: // edit the schedule
                        if (UserInfoGetter.getInstance().hasLogin()) {
                            if (AppConfig.getInstance().isInputBoxEnable()) {
                                String starId = UserInfoGetter.getInstance().getStarId();
                                if (schedule != null && !TextUtils.isEmpty(starId)) {
                                    Bundle args = new Bundle();
                                    args.putBoolean("KEY_EDITABLE", true);
                                    args.putSerializable("KEY_SCHEDULE_ITEM", schedule);
                                    // SG-type schedules open the time editor; all others open the
                                    // route editor, both with the schedule passed as a
                                    // Serializable and the editable flag set.
                                    ActivityRouter.launchActivity(mContext, schedule.isSGType()? "/app/ACTIVITY_ADD_TIME" : "/app/ACTIVITY_ADD_ROUTE", args);
                                }
                            } else {
                                ContentLauncher.showCannotAddTips(mContext);
                            }
                        } else {
                            Navigator.openLogin(mContext);
                        }
                        break;
                    case 17: // show the original image
                        loadImage(true);
                        break;
                    case 8: // delete
                        // Deletion is left to the adapter, which receives only the content id.
                        adapter.onScheduleRemoved(browseContent.id);
                        break;
                    case 16: // report
                        if (UserInfoGetter.getInstance().hasLogin()) {
                            if(!TextUtils.isEmpty(browseContent.id)) {
                                // Reporting needs login, a non-empty content id and fan
                                // certification; otherwise a toast asks the user to join the fan
                                // group first.
                                if(UserInfoGetter.getInstance().isFansCertified()) {
                                    FFTipOffActivty.launchWithFlag(mContext, false, browseContent.id);
                                } else {
                                    ToastUtils.showText(mContext, "请先加入粉丝团");
                                }
                            }
                        } else {
                            Navigator.openLogin(mContext);
                        }
                        break;
                    case 18: // barrage switch
                        // The dialog's toggle is copied into the content so that later
                        // refreshBarrage and openBarrage calls, which return early when the flag
                        // is off, follow the user's choice.
                        boolean isOpen = shareDialog.isBarrageOpened();
                        browseContent.bBarrageOpened = isOpen;
                        if(isOpen) {
                            openBarrage();
                        } else {
                            hideBarrage();
                        }
                        break;
                }
                return false;
            }
        }).setShareInfo(shareInfo).setDownloadUrl(browseContent.uri).show();
    }

    /**
     * Closes the barrage only when the content has items; with a null or empty list nothing is
     * done.
     */
    public void hideBarrage() {
        List<BarrageItem> barrageItems = browseContent.barrageList;
        if (barrageItems != null && !barrageItems.isEmpty()) {
            barrageView.closeBarrage();
        }
    }

    /**
     * Takes the shared player from the adapter and detaches it from its previous parent; Android's
     * addView throws if a child still has a parent, so playVideo needs this step before adding it
     * here.
     */
    protected void initPlayerContainer(){
        if (adapter!=null) {
            playerView = (FFPlayerView) adapter.getView();
        }
        LinearLayout oldContainerView = (LinearLayout) playerView.getParent();
        if (oldContainerView != null && oldContainerView.getChildCount() > 0 && oldContainerView instanceof LinearLayout) {
            oldContainerView.removeAllViews();
        }
    }

    public void playVideo() {
        // Plays only when content is bound, has a non-empty uri, is a video and an adapter exists;
        // in every other case the container is just emptied below.
        if (browseContent != null && !TextUtils.isEmpty(browseContent.uri) && browseContent.isVideo()) {
            if (adapter != null) {
                // For videos the uri field holds the id passed to the player as its tvid.
                String tvid = browseContent.uri;
                if (playerView == null && adapter != null) {
                    playerView = (FFPlayerView) adapter.getView();
                }
                // While the player shows its progress bar, the schedule text block is hidden and
                // then shown again, so the two do not overlap.
                playerView.addProgressBarListener(new FFPlayerView.ProgressBarListener() {
                    @Override
                    public void showProgress() {
                        scheduleContentLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void hideProgress() {
                        scheduleContentLayout.setVisibility(View.VISIBLE);
                    }
                });
                playerView.addPlayCompleteListener(new FFPlayerView.PlayCompleteListener() {
                    @Override
                    public void onComplete() {
                        // When playback completes the adapter is told through onRefresh2.
                        adapter.onRefresh2();
                    }
                });

                // The player is moved and given new params only if it is not already inside this
                // card, so calling playVideo again on the same card just resumes it.
                if (playerView.getParent() != playerContainer) {
                    playerContainer.removeAllViews();
                    initPlayerContainer();
                    FFPlayerParams params = new FFPlayerParams();
                    params.setTvid(tvid);
                    playerView.setPlayerParams(params);
                    playerContainer.addView(playerView);
                }

                // The photo is hidden for video cards so the player is not covered.
                photoView.setVisibility(View.GONE);
                playerView.resumePlayer();
                return;
            }
        }
        playerContainer.removeAllViews();
    }

    /**
     * A logged-in user gets the adapter's menu at the tap point. A double tap then only ever adds
     * a like: with 12 likes and not yet liked, the content becomes liked with "13". An already
     * liked card returns before updateLike.
     */
    protected void onDoubleTap2(int x, int y) {
        if(UserInfoGetter.getInstance().hasLogin()) {
            adapter.showMoreMenu(doubleClickView, x, y);
        }
        boolean isSelfLike = this.browseContent == null ? false : this.browseContent.isSelfLike();
        if(isSelfLike) {
            return;
        }
        int likes = this.browseContent == null? 0: NumberUtils.parseInt(this.browseContent.likes);
        updateLike(isSelfLike, likes);
    }

    @Override
    public void bindViewHolder(BrowseConent browseConent, int position) {
        // A null item returns before any field is set, so the card keeps whatever it showed
        // before.
        if (browseConent == null) {
            return;
        }
        schedule = browseConent.schedule;
        if (schedule == null) {
            schedule = new ScheduleItem();
        }
        this.browseContent = browseConent;
        itemView.setTag(browseConent);
        thumbUrl = browseConent.thumbUrl;
        scheduleNameView.setText(schedule.getTitle());
        scheduleNameView.setOnClickListener(this);
        // Schedule type "1" gets the journey icon; any other value, including null, gets the time
        // icon.
        scheduleIconView.setBackgroundResource("1".equals(schedule.type) ? R.mipmap.ffs_pic_journey : R.mipmap.ffs_pic_time);
        scheduleIconView.setOnClickListener(this);
        if (TextUtils.isEmpty(browseConent.text)) {
            scheduleContentView.setVisibility(View.GONE);
        } else {
            scheduleContentView.setVisibility(View.VISIBLE);
            scheduleContentView.setText(browseConent.text);
        }
        // Award content (type 4) hides the schedule row and shows the award block, whose text is
        // selected so the TextView can run its marquee.
        if (4 == browseConent.type) {
            scheduleInfoView.setVisibility(View.GONE);
            awardInfoView.setVisibility(View.VISIBLE);
            awardNameView.setText(schedule.name);
            awardContentView.setText(browseConent.text);
            awardContentView.setSelected(true);
            itemView.findViewById(R.id.ll_award_content).setOnClickListener(this);
        } else {
            scheduleInfoView.setVisibility(View.VISIBLE);
            awardInfoView.setVisibility(View.GONE);
        }
        likeIconView.setOnClickListener(this);
        commentIconView.setOnClickListener(this);
        updateLikeView(browseConent.isSelfLike(), NumberUtils.parseInt(browseConent.likes));
        updateCommentView(browseConent.commentCount);
        shareIconView.setOnClickListener(this);
        itemView.findViewById(R.id.ll_add_content).setOnClickListener(this);
        // Images load at once in their regular size; videos are only started by playVideo.
        if (!browseConent.isVideo()) {
            loadImage(false);
        }
        // Only the card bound at position 0 starts its video and barrage here; other cards rely on
        // later calls such as playVideo and refreshBarrage.
        if (position == 0) {
            if(browseConent.isVideo()) {
                playVideo();
            }
            refreshBarrage(0);
        }
    }

    public ShareDialog getShareDialog() {
        return this.shareDialog;
    }

    /**
     * Flips the given state and moves the count by one in the same direction, writes both back
     * into the content as "1"/"0" and a string, tells the adapter the id with the inverted new
     * state, then redraws. Without login it only opens the login screen.
     */
    private void updateLike(boolean isSelfLike, int likes) {
        if (!UserInfoGetter.getInstance().hasLogin()) {
            Navigator.openLogin(mContext);
            return;
        }
        isSelfLike = !isSelfLike;
        if(isSelfLike) {
            likes++;
        } else {
            likes--;
        }
        if(browseContent != null) {
            browseContent.selfLike = isSelfLike ? "1":"0";
            browseContent.likes = "" + likes;
            adapter.onCardVisibilityChanged(browseContent.id, !isSelfLike);
        }
        updateLikeView(isSelfLike, likes);
    }

    /**
     * Does nothing while the barrage switch is off. With items it opens the barrage; with none it
     * closes it and asks the adapter to update this card, passing the id and position.
     */
    public void refreshBarrage(int position) {
        if(!browseContent.bBarrageOpened) {
            return;
        }
        List<BarrageItem> barrageItems = browseContent.barrageList;
        if (barrageItems != null && !barrageItems.isEmpty()) {
            openBarrage();
        } else {
            barrageView.closeBarrage();
            adapter.onCardUpdated(browseContent.id, position);
        }
    }

    public void openBarrage() {
        if(!browseContent.bBarrageOpened) {
            return;
        }
        List<BarrageItem> barrageItems = browseContent.barrageList;
        if (barrageItems != null && !barrageItems.isEmpty()) {
            barrageView.openBarrage(browseContent.barrageList);
        }
    }

    protected void updateLikeView(boolean isSelfLike, int likes) {
        // A count of zero hides the number entirely; any other count is shown through
        // NumberUtils.format999.
        String likeNumStr = likes == 0? "" : NumberUtils.format999(likes);
        likeNumView.setText(likeNumStr);
        likeNumView.setVisibility(likes == 0? View.GONE : View.VISIBLE);
        likeIconView.setImageResource(isSelfLike ? R.mipmap.ffs_pic_liked : R.mipmap.ffs_pic_like);
    }

    private void updateCommentView(String commentCount) {
        // Only the exact string "0" hides the comment count; any other string is shown as is.
        String commentCountStr = "0".equals(commentCount)? "" : commentCount;
        commentNumView.setText(commentCountStr);
        commentNumView.setVisibility("0".equals(commentCount) ? View.GONE : View.VISIBLE);
    }

    /**
     * Resumes or pauses the player this card holds; does nothing if no player has been attached
     * yet.
     */
    public void setPlaying(boolean isPlaying) {
        if(playerView == null) {
            return;
        }
        if(isPlaying) {
            playerView.resumePlayer();
        } else {
            playerView.pausePlayer();
        }
    }
}
