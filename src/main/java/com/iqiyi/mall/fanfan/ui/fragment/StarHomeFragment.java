/*
 * Shows the current star's home: a title bar with star info and guard and fans-group actions,
 * above a tab host with a timeline tab and, when the star has a goods page, a goods tab.
 * fetchPageData loads star info through StarInfoPresenter and a news red-dot flag through
 * StarNewsViewModel. The star-info callback updates the title, stores values in UserInfoGetter,
 * refreshes the activity's star icon and adds or removes the goods tab. Login, logout, star-change
 * and fans-group notifications lead to reloads through didReceivedNotification. activity is
 * assigned only when the host is an FFMainActivity, and the callbacks use it directly.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.common.view.FragmentTabHostV2;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.GuardStarResponse;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.beans.StarInfoRsp;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.UserInfo;
import com.iqiyi.mall.fanfan.presenter.StarInfoPresenter;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.mall.fanfan.ui.activity.starnews.StarNewsViewModel;
import com.iqiyi.mall.fanfan.ui.customviews.ScheduleListTitleView;
import com.iqiyi.mall.fanfan.util.Navigator;

public class StarHomeFragment extends VisibilityAwareFragment implements NotificationUtil.NotificationCenterDelegate {

    private static final String TAG = StarHomeFragment.class.getSimpleName();
    private ScheduleListTitleView titleView;
    private FragmentTabHostV2 tabHost;
    private TextView timelineTabText;
    private TextView goodsTabText;
    private View timelineIndicator;
    private View goodsIndicator;
    /**
     * Last star info received; it is compared with each new response to decide whether to post
     * EVENT_STAR_INFO_CHANGED.
     */
    private StarInfo starInfo;
    private UserInfo userInfo;
    private FFMainActivity activity;
    private StarInfoPresenter presenter;
    private StarNewsViewModel starNewsViewModel;
    /**
     * Held so the previous red-dot source can be unobserved before a new one is attached.
     */
    private LiveData<Boolean> newsRedDotData;

    private void loadNewsRedDot() {
        // Scoped to the activity, so other fragments of the same activity get the same view model.
        if (starNewsViewModel == null) starNewsViewModel = new ViewModelProvider(getActivity()).get(StarNewsViewModel.class);
        // The observer is bound to this fragment's lifecycle. Each call replaces the previous
        // observer.
        if (newsRedDotData != null) newsRedDotData.removeObservers(this);
        // A new LiveData is requested for the star id stored at the time of the call.
        newsRedDotData = StarNewsViewModel.hasNewUpdate(getActivity(), UserInfoGetter.getInstance().getStarId());
        newsRedDotData.observe(this, hasNewUpdate -> {
                    // A null value is treated as no update.
                    if (hasNewUpdate != null && hasNewUpdate) {
                        titleView.showNewsRedDot();
                    } else {
                        titleView.hideNewsRedDot();
                    }
                });
    }

    private void loadStarInfo() {
        if (presenter == null) {
            presenter = new StarInfoPresenter();
        }

        StarReq req = new StarReq();
        req.starId = UserInfoGetter.getInstance().getStarId();
        presenter.getStarInfo(req, new StarInfoPresenter.StarInfoListener() {
            @Override
            public void returnStarInfoSuccess(StarInfoRsp response) {
                // A response without userInfo is ignored entirely, and the title, stored values
                // and tabs stay as they were.
                if (response != null && response.userInfo != null) {
                    UserInfoGetter.getInstance().setFansStation(response.userInfo.isFansStation());
                    titleView.showTitle(response.starInfo);
                    titleView.setVisibility(View.VISIBLE);
                    // A change is posted only when earlier info exists and differs, so the first
                    // response after creation posts nothing.
                    if ((starInfo != null && starInfo.isDiff(response.starInfo))|| (userInfo != null && userInfo.isDiff(response.userInfo))) {
                        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_STAR_INFO_CHANGED, response.starInfo, response.userInfo);
                    }
                    starInfo = response.starInfo;
                    userInfo = response.userInfo;

                    UserInfoGetter.getInstance().setStarIcon(response.starInfo.avatar);
                    UserInfoGetter.getInstance().setRole(response.userInfo.role);
                    UserInfoGetter.getInstance().setFansGroupName(response.starInfo.fansGroupName);
                    UserInfoGetter.getInstance().setFansNum(response.starInfo.fansNum);
                    UserInfoGetter.getInstance().setButtonStatus(response.starInfo.buttonStatus);
                    activity.updateStarIcon();
                    if (starInfo.hasGoodsPage()) {
                        // The goods tab is added only while the widget holds the single timeline
                        // tab, so repeated responses never add it twice. Its label starts gray and
                        // its indicator hidden because the timeline tab is still selected.
                        if (tabHost.getTabWidget().getChildCount() == 1) {
                            View goodsTabIndicator = createTabIndicator("周边");
                            goodsTabText = goodsTabIndicator.findViewById(R.id.tv_tab_name);
                            goodsTabText.setTextColor(getResources().getColor(R.color.color_light_gray));
                            goodsIndicator = goodsTabIndicator.findViewById(R.id.indicator);
                            goodsIndicator.setVisibility(View.INVISIBLE);
                            Bundle args = new Bundle();
                            args.putBoolean("KEY_IS_SUB_PAGE", true);

                            tabHost.addTab(tabHost.newTabSpec("TAB_STAR_GOODS").setIndicator(goodsTabIndicator), StarGoodsPoolFragment.class, args);
                        }
                    } else {
                        // Without a goods page, the selection moves to the timeline first and then
                        // the second tab view is taken out of the widget.
                        if (tabHost.getTabWidget().getChildCount() > 1) {
                            tabHost.setCurrentTab(0);
                            tabHost.getTabWidget().removeView(tabHost.getTabWidget().getChildTabViewAt(1));
                        }
                    }
                }
            }

            // A failure leaves the title and tabs unchanged.
            @Override
            public void returnStarInfoFailed(String msg) {

            }
        });
    }

    public static StarHomeFragment newInstance() {
        StarHomeFragment fragment = new StarHomeFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        return fragment;
    }

    private void onLoginRefresh() {
        loadStarInfo();
    }

    private View createTabIndicator(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_tab_indicator, null);
        TextView tabName = view.findViewById(R.id.tv_tab_name);
        tabName.setText(title);

        return view;
    }

    private void guardStar(String starId) {
        // Guarding needs a logged-in user; otherwise the login screen opens and no request is
        // sent.
        if (!UserInfoGetter.getInstance().hasLogin()) {
            Navigator.openLogin(getActivity());
            return;
        }
        StarReq req = new StarReq();
        req.starId = starId;
        // On success the title is marked as guarded and the guard card opens with a fade; on
        // failure a non-empty message is shown as a toast.
        presenter.guardStar(req, new StarInfoPresenter.GuardStarListener() {
            @Override
            public void returnGuardStarSuccess(GuardStarResponse response) {
                titleView.setGuardStar(true);
                Navigator.openGuardCard(activity, response);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void returnGuardStarFailed(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(getActivity(), msg);
                }
            }
        });
    }

    public StarInfo getStarInfo() {
        return starInfo;
    }

    public void refreshTimelineTab() {
        // Acts only while the timeline tab, index 0, is selected. getChildFragmentManager throws
        // IllegalStateException when the fragment is not attached, and the error is only logged.
        if (tabHost.getCurrentTab() == 0) {
            try {
                TimelineFragment timelineFragment = (TimelineFragment) getChildFragmentManager().findFragmentByTag("TAB_TIMELINE");
                if (timelineFragment != null)
                    timelineFragment.showTimelineGuide();
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        switch (id) {
            case R.id.EVENT_STAR_CHANGED:
                // On a star change, the goods tab reloads its own data if it exists, and then the
                // star info is reloaded below.
                StarGoodsPoolFragment starGoodsPoolFragment = (StarGoodsPoolFragment) getChildFragmentManager().findFragmentByTag("TAB_STAR_GOODS");
                if (starGoodsPoolFragment != null) {
                    starGoodsPoolFragment.refreshData();
                }
                // Falls through: the star info is reloaded as after a login.
            case R.id.EVENT_ID_LOGIN_NOTIFY:
                onLoginRefresh();
                break;
            case R.id.EVENT_ID_LOGOUT_NOTIFY:
                // On logout only the star icon is refreshed; star info is not reloaded.
                activity.updateStarIcon();
                break;
            case R.id.EVENT_JOIN_FANS_GRUOPS_SUCESS:
                loadStarInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_tab_home;
    }

    @Override
    protected void fetchPageData() {
        // Both loads start together and finish independently.
        loadStarInfo();
        loadNewsRedDot();
    }

    @Override
    protected void findViews(View rootView) {
        titleView = rootView.findViewById(R.id.titleview);
        titleView.setTitleViewListener(new ScheduleListTitleView.TitleViewListener() {
            @Override
            public void addFansTeamCallback(String groupId) {
                // Joining a fans team opens the fans auth route with the group id.
                ActivityRouter.launchActivity(activity, "/app/ACTIVITY_FANS_AUTH", groupId);
            }

            @Override
            public void addGuardStarCallback(String starId) {
                guardStar(starId);
            }
        });

        tabHost = (FragmentTabHostV2) rootView.findViewById(R.id.tabhost);
        // Tab fragments live in the child fragment manager, which is why other methods look them
        // up there by tag.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);

        View timelineTabIndicator = createTabIndicator("2019");
        timelineTabText = timelineTabIndicator.findViewById(R.id.tv_tab_name);
        timelineIndicator = timelineTabIndicator.findViewById(R.id.indicator);
        // The timeline is always tab 0, which the checks in refreshTimelineTab and
        // applyTimelineFilter depend on.
        tabHost.addTab(tabHost.newTabSpec("TAB_TIMELINE").setIndicator(timelineTabIndicator), TimelineFragment.class, null);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // goodsTabText and goodsIndicator are set only when loadStarInfo builds the goods
                // tab, so this listener expects that tab to exist when the selection changes.
                boolean isTimeline = "TAB_TIMELINE".equals(tabId);
                timelineTabText.setTextColor(getResources().getColor(isTimeline ? R.color.color_title : R.color.color_light_gray));
                timelineIndicator.setVisibility(isTimeline ? View.VISIBLE : View.INVISIBLE);

                goodsTabText.setTextColor(getResources().getColor(isTimeline ? R.color.color_light_gray : R.color.color_title));
                goodsIndicator.setVisibility(isTimeline ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other hosts leave activity null.
        if (context instanceof FFMainActivity) {
            activity = (FFMainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released and cleared, so a later loadStarInfo builds a new one.
        if (presenter != null) {
            presenter.onDestory();
            presenter = null;
        }
    }

    public void applyTimelineFilter(String date) {
        // Like refreshTimelineTab, this applies only while the timeline tab is selected, and the
        // date is passed on unchanged.
        if (tabHost.getCurrentTab() == 0) {
            try {
                TimelineFragment timelineFragment = (TimelineFragment) getChildFragmentManager().findFragmentByTag("TAB_TIMELINE");
                if (timelineFragment != null)
                    timelineFragment.loadScheduleByDate(date);
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    protected void registerNotifications() {
        super.registerNotifications();
        // These four events are the ones handled in didReceivedNotification;
        // unRegisterNotifications removes the same set, so the two lists must stay matched.
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_JOIN_FANS_GRUOPS_SUCESS);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_STAR_CHANGED);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGOUT_NOTIFY);
    }

    @Override
    protected void unRegisterNotifications() {
        super.unRegisterNotifications();
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_JOIN_FANS_GRUOPS_SUCESS);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_STAR_CHANGED);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGOUT_NOTIFY);
    }

    public void setTimelineTitle(String title) {
        // Ignored if called before findViews has created the tab label.
        if (timelineTabText != null)
            timelineTabText.setText(title);
    }
}
