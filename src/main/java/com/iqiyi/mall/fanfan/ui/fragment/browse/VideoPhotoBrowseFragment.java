/*
 * Pages vertically through a star's or a schedule's contents, one item per screen, with a
 * thumbnail strip alongside. fetchPageData checks the network and calls requestContent, which
 * reads the arguments and calls browseNews or browseContent. onResult sends type 1 to
 * onBrowseNewsResponse and type 2 to onBrowseResponse. Both fill the shared contents list, which
 * is the adapter's backing list. Page changes from ViewPagerLayoutManager scroll the thumbnails,
 * start the current holder's video, refresh its barrage and, in news mode, load the next page at
 * the last item. Pull-to-refresh sets refreshing so that onBrowseResponse replaces the list
 * instead of appending to it.
 */
package com.iqiyi.mall.fanfan.ui.fragment.browse;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.base.BaseFragment;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListHeader;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BarrageItem;
import com.iqiyi.mall.fanfan.beans.BrowseConent;
import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowseConentRsp;
import com.iqiyi.mall.fanfan.beans.ContentLikeReq;
import com.iqiyi.mall.fanfan.beans.ContentReq;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.presenter.BarragePresenter;
import com.iqiyi.mall.fanfan.presenter.BrowseContentPresenter;
import com.iqiyi.mall.fanfan.presenter.ContentLikePresenter;
import com.iqiyi.mall.fanfan.presenter.ContentPresenter;
import com.iqiyi.mall.fanfan.ui.activity.browsecontent.FFBrowseContentActivity;
import com.iqiyi.mall.fanfan.ui.customviews.ThumbnailSideView;
import com.iqiyi.mall.fanfan.ui.customviews.rv_layout_manager.ViewPagerLayoutManager;
import com.iqiyi.mall.fanfan.browse.holder.BrowseContentAdapter;
import com.iqiyi.mall.fanfan.browse.holder.BrowseViewHolder;
import com.iqiyi.mall.fanfan.callbacks.ScheduleCallback;
import com.iqiyi.mall.fanfan.callbacks.ViewProvider;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.util.ContentLauncher;
import com.iqiyi.mall.fanfan.ui.dialog.FirstLikeDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoPhotoBrowseFragment extends BaseFragment implements ResultView, ScheduleCallback, NotificationUtil.NotificationCenterDelegate {

  /**
   * starId is set from UserInfoGetter only when the arguments carry no schedule id; otherwise it
   * keeps its earlier value.
   */
  private String starId;
  private String category;
  private ViewProvider itemActionListener;
  protected BrowseContentPresenter browsePresenter;
  private BrowseContentAdapter adapter;
  protected RecyclerView recyclerView;
  private ViewPagerLayoutManager layoutManager;
  /**
   * This holds the last parsed response. showEmptyUI reads its schedule, so a response must have
   * arrived before the empty UI is shown.
   */
  private BrowseConentRsp response;

  /**
   * This one list instance is given to the adapter and changed in place, which lets
   * notifyDataSetChanged pick up appends, clears and refreshes.
   */
  protected List<BrowseConent> contents = new ArrayList<>();

  private ContentLikePresenter contentLikePresenter;
  private String scheduleId;
  protected ThumbnailSideView thumbnailSideView;

  private BarragePresenter barragePresenter;
  private String sortType;
  /**
   * Updated by onPageSelected and used by onRefresh2 to pick the next page.
   */
  private int currentPosition = 0;

  private ContentPresenter contentPresenter;
  protected XRefreshView refreshView;
  /**
   * The page number sent with news requests. onBrowseResponse resets it to 0 on a refresh and
   * increases it after each non-empty response that is not a refresh.
   */
  private int pageNo = 0;
  private boolean hasNextPage = true;
  private boolean fromNews;
  /**
   * Set by pull-down and cleared by onBrowseResponse, which uses it to decide between replacing
   * and appending.
   */
  private boolean refreshing;

  private ImageView animImageView;

  /**
   * 刷新当前展示的card
   */
  private void refreshCurrentBarrage(){
    // Reopens the barrage on the visible holder once a card's barrage list has been replaced.
    BrowseViewHolder viewHolder = getCurrentViewHolder();
    if (viewHolder != null){
      viewHolder.openBarrage();
    }
  }

  /**
   * 请求分页接口
   */
  private void requestNextPage(){
    // Builds the same request as the news path of requestContent, using the current pageNo. It
    // relies on requestContent having already set the fields and created browsePresenter.
    BrowseConentReq req = new BrowseConentReq();
    req.starId = starId;
    req.category = category;
    req.order = sortType;
    req.pageNo = String.valueOf(pageNo);

    browsePresenter.browseNews(req);
  }

  /**
   * 请求接口
   */
  private void requestContent() {
    // The arguments are read again on every call, so reload, refresh and unhide all use the
    // current bundle.
    fromNews = getArguments().getBoolean("KEY_FROM_NEWS", false);

    scheduleId = getArguments().getString("KEY_SCHEDULE_ID");
    if (TextUtils.isEmpty(scheduleId)) {
      starId = UserInfoGetter.getInstance().getStarId();
    }

    category = getArguments().getString("KEY_CATEGORY");
    sortType = getArguments().getString("key_type");

    if (browsePresenter == null) {
      browsePresenter = new BrowseContentPresenter(this);
    }

    BrowseConentReq req = new BrowseConentReq();
    req.starId = starId;
    req.category = category;
    req.order = sortType;

    // The news path is paged by pageNo; the other path sends scheduleId and no page.
    if (fromNews){
      req.pageNo = String.valueOf(pageNo);
      browsePresenter.browseNews(req);
    } else {
      req.scheduleId = scheduleId;
      browsePresenter.browseContent(req);
    }
  }

  /**
   * 打开参数中指定的评论（如果有）
   * @return 是否打开了评论
   */
  private boolean openCommentFromArguments(){
    if (null!=getArguments()){
      String contentId = getArguments().getString("KEY_CONTENT_ID");
      String commentId = getArguments().getString("KEY_COMMENT_ID");
      if (!StringUtils.isEmpty(contentId) && !StringUtils.isEmpty(commentId)){
        // Looks for the requested content among the items loaded so far. If it is not loaded yet,
        // the ids stay in the arguments and are checked again after the next response.
        for (int i=0; i<contents.size(); i++){
          if (contents.get(i).id.equals(contentId)){
            //清理id，防止多次传入扰乱
            getArguments().putString("KEY_CONTENT_ID","");
            getArguments().putString("KEY_COMMENT_ID","");

            // Both lists move to the matching index before the comment list opens in a half-screen
            // Flutter activity.
            recyclerView.smoothScrollToPosition(i);
            thumbnailSideView.smoothScrollToPosition(i);
            Bundle bundleBandId = new Bundle();
            bundleBandId.putString("contentId",contentId);
            bundleBandId.putString("commentId",commentId);
            ActivityRouter.launchHalfScreenFlutterActivity(getActivity(),"commentList",bundleBandId);
            return true;
          }
        }
      }
    }
    return false;
  }

  private void showFirstLikeTip() {
    // The preference defaults to true, so the dialog appears once; the flag is then stored as
    // false.
    if (AppPrefs.getInstance().getBoolean("KEY_IS_BROWSE_CONTENT_FIRST_LIKE", true)) {
      // pop up
      new FirstLikeDialog(getActivity()).show();
      AppPrefs.getInstance().putBoolean("KEY_IS_BROWSE_CONTENT_FIRST_LIKE", false);
    }
  }

  public static VideoPhotoBrowseFragment newInstance(Bundle bundle) {
    VideoPhotoBrowseFragment fragment = new VideoPhotoBrowseFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * 删除作品
   * @param id 作品id
   */
  private void deleteContent(final String id){
    // Lazily created and reused for later deletes.
    if (contentPresenter == null) {
      contentPresenter = new ContentPresenter();
    }

    ContentReq req = new ContentReq();
    req.contentId = id;

    contentPresenter.deleteContent(req, new ContentPresenter.DeleteContentListener() {
      @Override
      public void deleteContentSuccess() {
        // With no adapter, nothing is updated and no toast is shown. When removeItemById returns
        // 0, the empty state is shown.
        if (adapter != null){
          thumbnailSideView.deleteContentByID(id);
          if (0 == adapter.removeItemById(id)){
            showEmptyUI("");
          }
          ToastUtils.showText(context, R.string.delete_success);
        }
      }

      @Override
      public void deleteContentFailed(String msg) {
        ToastUtils.showText(context, msg);
      }
    });
  }

  /**
   * 删除确认二次弹框
   * @param id 作品id
   */
  private void confirmDelete(final String id){
    FFSimpleDialog dialog = new FFSimpleDialog(getActivity());
    dialog.setContent(getString(R.string.delete_content_tips));
    dialog.setRightButton(getString(R.string.album_confirm));
    dialog.setLeftButton(getString(R.string.album_cancel));
    // Only the right button deletes; the left button does nothing beyond the dialog's own
    // handling.
    dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
      @Override
      public void OnRightClick() {
        deleteContent(id);
      }
      @Override
      public void OnLeftClick() {
      }
    });
    dialog.show();
  }

  @Override
  public void onRefresh2() {
    // 分享弹框显示中或右侧抽屉打开时不翻页，否则翻到下一页（末尾回到第一页）
    Dialog dialog = getCurrentViewHolder().getShareDialog();
    if (null != dialog && dialog.isShowing()) {
      return;
    }
    if (((FFBrowseContentActivity) getActivity()).isRightDrawerOpen()) {
      return;
    }

    // Steps forward and wraps around at the end. With 5 items, position 2 goes to 3 and position 4
    // goes back to 0.
    int dx;
    if (currentPosition < adapter.getItemCount() - 1) {
      dx = currentPosition+1;
    } else {
      dx = 0;
    }
    recyclerView.smoothScrollToPosition(dx);

  }

  /**
   * 获取当前页面对应的holder
   * @return 当前页面的holder
   */
  protected BrowseViewHolder getCurrentViewHolder() {
    // The first visible position is treated as the current page. The holder is null when that
    // position has no attached view.
    int action = layoutManager.findFirstVisibleItemPosition();
    return (BrowseViewHolder) recyclerView.findViewHolderForAdapterPosition(action);
  }

  //页面动画完成后执行的方法
  protected void onPageSettled() {
    BrowseViewHolder viewHolder = getCurrentViewHolder();
    if (viewHolder != null) {
      viewHolder.playVideo();
    }
  }

  protected void stopAnimation() {
    // Clearing the image ends the frame animation started by showMoreMenu; if there is no
    // drawable, nothing changes.
    AnimationDrawable anim = (AnimationDrawable) animImageView.getDrawable();
    if (anim == null) {
      return;
    }
    animImageView.setImageDrawable(null);
  }

  public void reload(){
    requestContent();
  }

  @Override
  public void didReceivedNotification(int id, Object... args) {
    // The observer is added in onScheduleSelected. An upload success then closes the hosting
    // activity, but only while this fragment is still added.
    if (id == R.id.EVENT_ID_RESOURCE_UPLOAD_SUCESS){
      if (isAdded() && getActivity() != null){
        getActivity().finish();
      }
    }
  }

  @Override
  protected void fetchPageData() {
    super.fetchPageData();

    // When offline, the no-network UI is shown and no request is made.
    if (!DeviceUtil.isNetworkConnected()) {
      showNoNetWorkUI(null);
      return;
    }

    showLoading();
    requestContent();
  }

  @Override
  protected void findViews(View view) {
    refreshView = view.findViewById(R.id.xrefreshview);
    recyclerView = view.findViewById(R.id.recycler_view);
    thumbnailSideView = view.findViewById(R.id.thumbsideview);
    animImageView = (ImageView) view.findViewById(R.id.iv_anim);

    // Only pull-down refresh is enabled. Load-more stays off because paging is driven by
    // onPageSelected.
    refreshView.setPinnedTime(1000);
    refreshView.setPullRefreshEnable(true);
    refreshView.setPullLoadEnable(false);
    refreshView.setAutoLoadMore(false);
    refreshView.setCustomHeaderView(new XRefreshViewScheduleListHeader(getActivity(), true));

    layoutManager = new ViewPagerLayoutManager(getActivity(), RecyclerView.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);

    refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
      @Override
      public void onHeaderMove(double distance, int deltaY) {
        super.onHeaderMove(distance, deltaY);
        // Hides the parent's title once the header is pulled past 0.1 and shows it again when the
        // header goes back.
        if (distance > 0.1F) {
          notifyParentScroll(View.INVISIBLE);
        } else {
          notifyParentScroll(View.VISIBLE);
        }
      }

      @Override
      public void onLoadMore(boolean isSilence) {
        super.onLoadMore(isSilence);
      }

      @Override
      public void onRefresh(boolean isPullDown) {
        super.onRefresh(isPullDown);
        // The flag makes the next onBrowseResponse clear the list and reset pageNo.
        refreshing = true;
        requestContent();
      }
    });

    layoutManager.setOnViewPagerListener(new ViewPagerLayoutManager.OnViewPagerListener() {
      @Override
      public void onInitComplete() {
        onPageSettled();
      }

      @Override
      public void onPageRelease(boolean isNext, int position) {
      }

      @Override
      public void onPageSelected(int position, boolean isBottom) {
        // Order of steps: record the position, sync the thumbnails, start playback, then refresh
        // the barrage for the new position.
        currentPosition = position;
        thumbnailSideView.smoothScrollToPosition(position);
        onPageSettled();
        notifyPageSelected(position);

        /**
         * 焦点滚动到最后一项了，才加载新的分页（防止重复请求）
         */
        if (isBottom && fromNews && hasNextPage){
          // The loading indicator is cleared by hideLoading in the response handler.
          showLoading();
          requestNextPage();
        }
      }
    });

    thumbnailSideView.setOnItemSelectListener(new ThumbnailSideView.OnItemSelectListener() {
      @Override
      public void onItemSelect(int position) {
        // Scrolling the main list causes onPageSelected, which scrolls the thumbnail strip to the
        // same position.
        recyclerView.smoothScrollToPosition(position);
      }
    });

  }

  @Override
  public void onScheduleRemoved(String id) {
    confirmDelete(id);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    stopAnimation();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    // When hidden, playback pauses. When shown again, the contents load if none are loaded yet;
    // otherwise the current video resumes.
    if (hidden) {
      setPlaying(false);
    } else {
      // in case we are not start playing
      if (contents.size() == 0) {
        requestContent();
      } else {
        BrowseViewHolder viewHolder = getCurrentViewHolder();
        if (viewHolder != null) {
          viewHolder.playVideo();
        }
      }
    }
  }

  @Override
  protected void onReload() {
    super.onReload();
    requestContent();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Removing the upload observer here means only an upload that succeeds while another screen is
    // in front finishes the activity.
    NotificationUtil.getInstance().removeObserver(this,
        R.id.EVENT_ID_RESOURCE_UPLOAD_SUCESS);
    setPlaying(true);
  }

  @Override
  public void onStop() {
    super.onStop();
    setPlaying(false);
  }

  @Override
  public void showEmptyUI(String tip) {
    super.showEmptyUI(tip);
    // With no schedule in the last response, the plain empty UI is kept and no add button is
    // wired.
    if (response.schedule == null) {
      return;
    }
    View addBtn = null;
    if (errorUiView != null) {
      addBtn = errorUiView.getAddContentView();
    }
    if (addBtn != null) {
      addBtn.setVisibility(View.VISIBLE);
      addBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Goes through onScheduleSelected, so the upload observer is registered as well.
          onScheduleSelected(response.schedule);
        }
      });
    }
  }

  @Override
  protected void unRegisterNotifications() {
    super.unRegisterNotifications();
    NotificationUtil.getInstance().removeObserver(this,
        R.id.EVENT_ID_RESOURCE_UPLOAD_SUCESS);
  }

  private void notifyPageSelected(int newPos) {
    BrowseViewHolder holder = getCurrentViewHolder();
    if (holder != null) {
      // Hands the new position to the holder that is now visible.
      holder.refreshBarrage(newPos);
    }
  }

  private void notifyParentScroll(int visibility) {
    // The title is toggled only when the parent fragment is a BrowseContentFragment.
    if (getParentFragment() instanceof BrowseContentFragment) {
      ((BrowseContentFragment) getParentFragment()).setTitleVisibility(visibility);
    }
  }

  private void onBrowseResponse(String isOK, Object response) {
    // The flag is captured before it is cleared, so the list reset below still sees the refresh.
    final boolean wasRefreshing = refreshing;
    if (refreshing) {
      refreshView.stopRefresh();
      refreshing = false;
    }

    hideLoading();
    // On failure, the error UI is shown and the loaded contents are left unchanged.
    if (!ApiErrorUtil.isEmptyCode(isOK)) {
      showErrorResponeseUI("");
      return;
    }
    this.response = (BrowseConentRsp) response;
    List<BrowseConent> contents = this.response.contents;
    // An empty page shows the empty UI only when nothing is loaded; otherwise the items stay and
    // pageNo and hasNextPage are unchanged.
    if (contents == null || contents.size() == 0) {
      if (this.contents.isEmpty()){
        showEmptyUI("");
      }
    } else {
      NumberUtils.removeEmptyItems(this.response.contents);
      hideErrorUI();

      // Example: a refresh clears the list and sets pageNo to 0, then its items are appended. The
      // next response that is not a refresh makes pageNo 1, which requestNextPage sends as "1".
      if (wasRefreshing) {
        this.contents.clear();
        pageNo = 0;
      } else {
        pageNo++;
      }

      // This is computed after any clear, so a refresh also counts as a first load.
      final boolean firstLoading = (this.contents.size() == 0);
      this.contents.addAll(this.response.contents);
      hasNextPage = this.response.hasNextPage();

      // The adapter is created once over the shared list; later responses only notify it of
      // changes.
      if (adapter == null) {
        adapter = new BrowseContentAdapter(this.contents);
        adapter.setViewProvider(itemActionListener);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }

      thumbnailSideView.setData(this.contents);

      // A pending comment link from the arguments takes priority over resetting the thumbnails and
      // reporting the count.
      if (!openCommentFromArguments()) {
        if (firstLoading){
          if (null != this.response.contents && this.response.contents.size() > 0 ){
            thumbnailSideView.smoothScrollToPosition(0);
          }
          // Reports the size of this response only, not the total loaded.
          notifyContentCount(this.response);
        }
      }
    }

  }

  protected void setPlaying(boolean playing) {
    BrowseViewHolder holder = getCurrentViewHolder();
    if (holder == null) {
      return;
    }
    // Applies only to the holder found by getCurrentViewHolder.
    holder.setPlaying(playing);
  }

  public void setItemActionListener(ViewProvider listener) {
    itemActionListener = listener;
  }

  @Override
  public void onResult(int type, String isOK, Object response, String errorMsg) {
    // Any type other than 1 or 2 is ignored.
    switch (type) {
      case 1: {
        onBrowseNewsResponse(isOK, response);
        break;
      }
      case 2: {
        onBrowseResponse(isOK, response);
        break;
      }
    }
  }

  private void onBrowseNewsResponse(String isOK, Object response) {
    // Unlike onBrowseResponse, this handler always replaces the whole list, leaves pageNo and
    // hasNextPage unchanged, and shows the empty UI for an empty response even when items are
    // loaded.
    refreshView.stopRefresh();
    hideLoading();

    if (!ApiErrorUtil.isEmptyCode(isOK)) {
      showErrorResponeseUI("");
      return;
    }
    this.response = (BrowseConentRsp) response;
    hideLoading();
    List<BrowseConent> contents = this.response.contents;
    if (contents == null || contents.size() == 0) {
      showEmptyUI("");
    } else {
      NumberUtils.removeEmptyItems(this.response.contents);
      hideErrorUI();
      this.contents.clear();
      this.contents.addAll(this.response.contents);

      if (adapter == null) {
        adapter = new BrowseContentAdapter(this.contents);
        adapter.setViewProvider(itemActionListener);
        adapter.setActionListener(this);
        recyclerView.setAdapter(adapter);
      } else {
        adapter.notifyDataSetChanged();
      }

      // The thumbnail strip gets the response's list here, while the adapter gets the shared
      // contents list.
      thumbnailSideView.setData(this.response.contents);

      if (!openCommentFromArguments()) {
        if (null != this.response.contents && this.response.contents.size() > 0){
          thumbnailSideView.smoothScrollToPosition(0);
        }
        notifyContentCount(this.response);
      }
    }
  }

  // 通知页面内容数量
  private void notifyContentCount(BrowseConentRsp response) {
    FFBrowseContentActivity activity = (FFBrowseContentActivity) getActivity();
    // The response is asynchronous, so the activity may already be gone or finishing.
    if (activity == null || activity.isFinishing()) {
      return;
    }
    activity.maybeShowGuide(response.contents.size());
  }

  @Override
  public void onCardUpdated(final String id, final int index) {
    if (barragePresenter == null) {
      barragePresenter = new BarragePresenter();
    }
    barragePresenter.getBarrageList(id, new BarragePresenter.OnBarrageResponseListener() {
      @Override
      public void returnBarrageSuccess(List<BarrageItem> barrageList) {
        if (barrageList == null) {
          return;
        }
        List<BrowseConent> current = VideoPhotoBrowseFragment.this.contents;
        // Drops stale results. Example: if an item is deleted before the barrage arrives, index
        // may now be out of range or point to another id.
        if (index < 0 || index >= current.size() || !TextUtils.equals(id, current.get(index).id)) {
          return;
        }
        // Stores the list on the matching item, then reopens the barrage on whichever holder is
        // currently visible.
        current.get(index).barrageList = barrageList;
        refreshCurrentBarrage();
      }

      @Override
      public void returnBarrageFailed(String msg) {
      }
    });

  }

  @Override
  protected int provideLayoutResId() {
    return R.layout.fragment_video_photo_browse;
  }

  @Override
  public void onScheduleSelected(ScheduleItem item) {
    if (item == null) {
      return;
    }
    ContentLauncher.showAddContentEntry(context, item);
    NotificationUtil.getInstance().addObserver(this,
        R.id.EVENT_ID_RESOURCE_UPLOAD_SUCESS);
  }

  @Override
  public void onCardVisibilityChanged(String id, boolean isShown) {
    if (contentLikePresenter == null) {
      contentLikePresenter = new ContentLikePresenter();
    }

    ContentLikeReq req = new ContentLikeReq();
    req.contentId = id;
    // A shown card sends "0" and a hidden card sends "1".
    req.status = isShown ? "0" : "1";
    contentLikePresenter.contentLike(req, new ContentLikePresenter.ContentLikeListener() {
      @Override
      public void returnContentLikeSuccess(boolean isOk) {
        // The callback is asynchronous, so the tip is shown only while the activity is still
        // alive.
        FFBrowseContentActivity act = (FFBrowseContentActivity) getActivity();
        if (act == null || act.isFinishing()) {
          return;
        }
        showFirstLikeTip();
      }

      @Override
      public void returnContentLikeFailed(String errorMsg) {

      }
    });
  }

  @Override
  public void showMoreMenu(View view, int x, int y) {
    try {
      animImageView.setVisibility(View.VISIBLE);
      // The image is offset 125dp up and left of the touch point. Example: with dip2px(125)
      // returning 250, a touch at (400, 600) gives leftMargin 150 and topMargin 350. The layout
      // params must be MarginLayoutParams.
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) animImageView.getLayoutParams();
      layoutParams.topMargin = y - DeviceUtil.dip2px(125);
      layoutParams.leftMargin = x - DeviceUtil.dip2px(125);
      animImageView.requestLayout();

      animImageView.setImageResource(R.drawable.anim_double_like);
      AnimationDrawable anim = (AnimationDrawable) animImageView.getDrawable();

      // Starts the frames only if they are not already running.
      if (anim != null && !anim.isRunning()) {
        anim.start();
      }
    } catch (OutOfMemoryError error) {
      error.printStackTrace();
    }
  }
}
