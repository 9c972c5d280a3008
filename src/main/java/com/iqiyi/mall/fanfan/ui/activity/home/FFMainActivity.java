/*
 * Home screen that keeps three bottom-tab fragments in one container and swaps between them by
 * hiding and showing. It also owns a start-side drawer with a calendar header, a per-tab ad dialog
 * and deep-link routing. An app-update check started in onCreate sets the updating flag, and tab
 * ads are fetched only while that flag is false and the activity is resuming. NotificationUtil
 * events switch tabs, reload the profile, report finished shares and resume navigation that was
 * waiting on login, using the pendingAddRoute and pendingStarChoose flags. Observers added in
 * registerNotifications must match those removed in unRegisterNotifications.
 */
package com.iqiyi.mall.fanfan.ui.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.iqiyi.appupdater.AppUpdater;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.bean.TargetParser;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Ads;
import com.iqiyi.mall.fanfan.beans.ShareReq;
import com.iqiyi.mall.fanfan.beans.login.NewUserRsp;
import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;
import com.iqiyi.mall.fanfan.listener.ProfileView;
import com.iqiyi.mall.fanfan.presenter.ADPresenter;
import com.iqiyi.mall.fanfan.presenter.LoginPresenter;
import com.iqiyi.mall.fanfan.presenter.SharePresenter;
import com.iqiyi.mall.fanfan.presenter.UserInfoPresenter;
import com.iqiyi.mall.fanfan.ui.activity.starnews.StarNewsPopupHelper;
import com.iqiyi.mall.fanfan.ui.customviews.BottomTabItemView;
import com.iqiyi.mall.fanfan.ui.customviews.BottomTabLayout;
import com.iqiyi.mall.fanfan.ui.customviews.CalendarDrawerViewDelegate;
import com.iqiyi.mall.fanfan.ui.customviews.FFDrawerLayout;
import com.iqiyi.mall.fanfan.ui.dialog.FFADDialog;
import com.iqiyi.mall.fanfan.ui.fragment.MainTabFragment;
import com.iqiyi.mall.fanfan.ui.fragment.MineFragment;
import com.iqiyi.mall.fanfan.ui.fragment.StarHomeFragment;
import com.iqiyi.mall.fanfan.ui.fragment.VisibilityAwareFragment;
import com.iqiyi.mall.fanfan.util.Navigator;

import java.net.URLDecoder;
import java.util.Calendar;

import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;

@Route(path = "/app/ACTIVITY_MAIN")
public class FFMainActivity extends FFBaseActivity implements BottomTabItemView.OnTabOperListener, NotificationUtil.NotificationCenterDelegate, NavigationView.OnNavigationItemSelectedListener {
    private static final String logTag = FFMainActivity.class.getSimpleName();
    /**
     * Fragment of the visible tab. It is only hidden, never removed, when another tab is chosen,
     * and it becomes null if switchTab is given an index with no fragment.
     */
    protected Fragment currentFragment = null;
    protected FragmentManager fragmentManager = null;
    protected FragmentTransaction fragmentTransaction = null;
    protected ADPresenter adPresenter = null;
    //--start drawer--
    protected FFDrawerLayout drawerLayout;
    //--end drawer--
    protected BottomTabLayout bottomTabLayout;
    /**
     * Tab indices 0, 1 and 2 map to MainTabFragment, StarHomeFragment and MineFragment, which are
     * stored under the tags "0", "1" and "2".
     */
    protected int currentTab = 1; //default = 1

    private FFADDialog adDialog;
    private UserInfoPresenter userInfoPresenter;

    /**
     * Set when an add-schedule request had to go through login first, and consumed by
     * EVENT_ID_LOGIN_NOTIFY. Every switchTab call clears it.
     */
    private boolean pendingAddRoute = false;
    /**
     * Set when reselecting tab 1 needs login first; EVENT_ID_LOGIN_NOTIFY then opens the star
     * chooser and clears it.
     */
    private boolean pendingStarChoose = false;
    private String getStarId() {
        return UserInfoGetter.getInstance().getStarId();
    }

    /**
     * Only the timeline of tab 1's StarHomeFragment is refreshed, so calls on other tabs do
     * nothing. Every ad path ends here, either at once or when the ad dialog is closed or clicked.
     */
    private void refreshCurrentFragment() {
        if (currentTab == 1 && currentFragment != null) {
            if (currentFragment instanceof StarHomeFragment) {
                ((StarHomeFragment) currentFragment).refreshTimelineTab();
            }
        }
    }

    private void launchZalvofen() {
        ZalvofenActivity.startLogin(this);
    }

    /**
     * Starts true, so no tab ad is fetched until onUpdateConfirmed or onCheckFailed sets it false.
     * onCheckFinished sets it back to true.
     */
    private boolean updating = true;
    /**
     * Maps the tab to an ad position: tab 0 gives "1", tab 1 gives "2", and any other tab gives
     * null, which skips the fetch.
     */
    private void fetchTabAd(int tab) {
        String position = null;
        if (tab == 0) {
            position = "1";
        } else if (tab == 1) {
            position = "2";
        }

        // When the ad is skipped, the fragment refresh still runs, so callers can count on
        // refreshCurrentFragment happening either way.
        if(!isResuming || updating || position == null){
            //只在app正常show到前台时展示广告
            refreshCurrentFragment();
            return;
        }

        if (adPresenter == null) {
            adPresenter = new ADPresenter();
        }
        String starId = UserInfoGetter.getInstance().getStarId();
        adPresenter.fetchAdInfo(starId, position, new ADPresenter.OnFetchADResultListener() {
            @Override
            public void onFetchADResultSuccess(Ads ad) {
                // Each of tabs 0 and 1 keeps its own last-shown time and ad id in AppPrefs. The
                // other tab's pair is read so that one ad is not shown on both tabs on the same
                // day.
                String starTimeKey = (tab == 0 ? "KEY_FANZHI_AD_START_TIME" : "KEY_TIMELINE_AD_START_TIME");
                String adIdKey = tab == 0 ? "KEY_FANZHI_AD_ID" : "KEY_TIMELINE_AD_ID";

                long fanzhiStartTime = AppPrefs.getInstance().getLong(starTimeKey,0L);
                String fanzhiAdId = AppPrefs.getInstance().getString(adIdKey,"");

                String otherStartTimeKey = tab == 0 ? "KEY_TIMELINE_AD_START_TIME" : "KEY_FANZHI_AD_START_TIME";
                String otherAdIdKey = tab == 0 ? "KEY_TIMELINE_AD_ID" : "KEY_FANZHI_AD_ID";

                long otherStartTime = AppPrefs.getInstance().getLong(otherStartTimeKey,0L);
                String otherAdId = AppPrefs.getInstance().getString(otherAdIdKey,"");

                boolean needShowAD = true;
                // An ad is suppressed only if this tab already showed an ad today and one of these
                // holds: the stored id is empty, it matches this ad, or the other tab's id is
                // empty or matches and that tab also showed today. Example: tab 0 showed "x" today
                // and the timeline showed "y" today; a new ad "y" on tab 0 is suppressed, but "z"
                // would be shown.
                if(fanzhiStartTime > 0 && CalendarUtil.isToday(fanzhiStartTime)){
                    if(TextUtils.isEmpty(fanzhiAdId)||fanzhiAdId.equals(ad.getId())||
                            (TextUtils.isEmpty(otherAdId)||otherAdId.equals(ad.getId())) && CalendarUtil.isToday(otherStartTime) ){
                        //如果上次一启动时间在同一天的话，上次的广告ID和本次的广告id一致
                        //今天不再显示广告
                        needShowAD = false;
                    }
                }
                //保存ad_id以及开始时间
                if(needShowAD){
                    // The time and id are recorded only when the ad will really be shown, so a
                    // suppressed ad does not extend the same-day window.
                    AppPrefs.getInstance().putLong(starTimeKey, Calendar.getInstance().getTimeInMillis());
                    AppPrefs.getInstance().putString(adIdKey,ad.getId());
                }

                if (needShowAD){
                    adDialog = new FFADDialog(FFMainActivity.this);
                    adDialog.setAdInfo(ad);
                    // When the dialog is shown, the fragment refresh waits until the user closes
                    // it or taps the ad. A tap then routes through TargetParser after the refresh.
                    adDialog.setListener(new FFADDialog.AdDialogListener() {
                        @Override
                        public void onClose() {
                            refreshCurrentFragment();
                        }

                        @Override
                        public void onAdClick(Target target) {
                            refreshCurrentFragment();
                            TargetParser.getInstance().parseTarget(FFMainActivity.this, target);
                        }
                    });
                    adDialog.show();
                }else{
                    refreshCurrentFragment();
                }
            }

            @Override
            public void onFetchADResultFailed() {
                refreshCurrentFragment();
            }
        });

    }

    /**
     * Creates the presenter lazily, once; every call then fetches the profile again.
     */
    private void fetchUserProfile() {
        if (userInfoPresenter == null) {
            userInfoPresenter = new UserInfoPresenter(new ProfileView() {
                @Override
                public void onProfileLoaded(ProfileEntity entity) {
                    // Profile fields are copied only when an entity arrives, but login runs either
                    // way.
                    if (entity != null) {
                        UserInfoGetter.getInstance().setIcon(entity.avatar);
                        UserInfoGetter.getInstance().setNickName(entity.nickname);
                        UserInfoGetter.getInstance().setUID(entity.uid);
                    }
                    new LoginPresenter().login(new LoginPresenter.FFLoginListener() {
                        @Override
                        public void returnUserInfoSuccess(final NewUserRsp rsp) {
                            UserInfoGetter.getInstance().setFansStation(rsp.isFansStation());
                            UserInfoGetter.getInstance().setStarId(rsp.starId);
                            // Posting this event triggers the pending post-login navigation in
                            // didReceivedNotification.
                            NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_LOGIN_NOTIFY);
                        }

                        @Override
                        public void returnUserInfoFailed(String des) {
                        }
                    });
                }

                @Override
                public void onProfileError(String msg) {
                    ToastUtils.showText(FFMainActivity.this, msg);
                }
            });
        }
        userInfoPresenter.getProfile();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    @SuppressLint("WrongConstant")
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public boolean isUpdating(){
        return updating;
    }
    @Override
    protected boolean isNetworkSwitchOpened() {
        return true;
    }

    public boolean isAdDialogShowing(){
        return adDialog != null && adDialog.isShowing();
    }

    public boolean isActivityResuming() {
        return isResuming;
    }

    @Override
    public boolean isOpenImmersive() {
        return true;
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void addListener() {
        bottomTabLayout.setTabOperListener(this);

    }

    /**
     * Arguments arrive untyped from NotificationUtil posters, so each case casts them to the types
     * its sender is expected to use.
     */
    @Override
    public void didReceivedNotification(int id, final Object... args) {
        switch (id) {
            case R.id.EVENT_ID_SWITCH_TAB:
                // args[0] must be a String. Missing args fall back to "0", and a value that cannot
                // be parsed also gives 0, so the first tab opens.
                int index = NumberUtils.parseInt(args != null && args.length >= 1 ? (String) args[0] : "0", 0);
                switchTab(index, false);
                break;
            case R.id.EVENT_ID_GET_PROFILE:
                fetchUserProfile();
                break;
            case R.id.EVENT_ID_LOGIN_NOTIFY:
                // The deferred add-route runs only once a star id exists. If the fan is not
                // certified, the flag stays set and only a tip is shown, until a later login event
                // or a switchTab clears it.
                if(!TextUtils.isEmpty(getStarId()) && pendingAddRoute){
                    if(UserInfoGetter.getInstance().isFansCertified()){
                        Bundle bundle = new Bundle();
                        bundle.putString("key_star_id",getStarId());
                        ActivityRouter.launchActivity(this, "/app/ACTIVITY_ADD_ROUTE_OR_TIME",bundle);
                        pendingAddRoute = false;
                    }else{
                        ToastUtils.showText(this,R.string.add_fans_station_tips);
                    }

                }

                if(pendingStarChoose){
                    ActivityRouter.launchActivity(this, "/app/ACTIVITY_STAR_CHOOSE");
                    pendingStarChoose = false;
                }
                break;
            case R.id.EVENT_ID_FINISH_SHARE:
                //分享成功上报
                SharePresenter sharePresenter = new SharePresenter();
                ShareReq req = new ShareReq();
                // Expects args[0] to be the shared item's id and args[1] a Boolean; true reports a
                // schedule share, false a content share.
                req.id = args[0].toString();
                if((Boolean)args[1]){
                    sharePresenter.finishScheduleShare(req);
                }else{
                    sharePresenter.finishContentShare(req);
                }

                break;
            default:
        }
    }

    @Override
    public void fetchPageData() {
        // Without a star id, tab 0 is opened, because switchTab(1) with no star id would open
        // search and finish this activity.
        int defaultTab = currentTab;
        if(TextUtils.isEmpty(getStarId())){
            defaultTab = 0;
        }
        switchTab(defaultTab, false);
        adPresenter = new ADPresenter();
        // The single-argument fetch with "0" is separate from the per-tab ads. Its image is first
        // prefetched to the disk cache, and the ad id, image and full JSON go into AppPrefs only
        // once that prefetch succeeds.
        adPresenter.fetchAdInfo("0", new ADPresenter.OnFetchADResultListener() {
            @Override
            public void onFetchADResultSuccess(final Ads ads) {
                if (ads != null) {
                    FrescoUtil.prefetchToDiskCache(ads.getImg(), new FrescoUtil.ImageLoadListener() {
                        @Override
                        public void onFinalImageSet() {
                            AppPrefs.getInstance().putString("KEY_AD_ID",ads.getId());
                            AppPrefs.getInstance().putString("KEY_AD_IMG", ads.getImg());
                            AppPrefs.getInstance().putString("KEY_AD_JSON", new Gson().toJson(ads));
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }

            @Override
            public void onFetchADResultFailed() {

            }
        });

        //新用户登录，获取用户信息
        new LoginPresenter().login(new LoginPresenter.FFLoginListener() {
            // This login updates fans-station, star id and user id, but unlike fetchUserProfile it
            // posts no login event.
            @Override
            public void returnUserInfoSuccess(final NewUserRsp rsp) {
                UserInfoGetter.getInstance().setFansStation(rsp.isFansStation());
                UserInfoGetter.getInstance().setStarId(rsp.starId);
                UserInfoGetter.getInstance().setUserId(rsp.userId);
            }

            @Override
            public void returnUserInfoFailed(String des) {
            }
        });
    }

    @Override
    public void findViewByIds(View rootView) {
        bottomTabLayout = (BottomTabLayout) rootView.findViewById(R.id.ll_bottom_bar);

        drawerLayout = (FFDrawerLayout) rootView.findViewById(R.id.drawer_layout);
        final NavigationView navigationView = (NavigationView) rootView.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer listener is present but every callback is empty.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // 设置 NavigationView 取消滚动条
        final NavigationMenuView menu = (NavigationMenuView) navigationView.getChildAt(0);
        // The first child of the NavigationView is expected to be its menu list, and the null
        // check guards a layout without one.
        if (menu != null) {
            menu.setVerticalScrollBarEnabled(false);
        }
        //设置item的宽度
        navigationView.post(new Runnable() {
            @Override
            public void run() {


                // This runs inside post() so that navigationView.getHeight() is measured by then.
                // The calendar header is sized to that height minus 10dp. Example: a 1900px view
                // on a 3x screen gives a 1870px header.
                View headerView = navigationView.getHeaderView(0);
                CalendarDrawerViewDelegate delegate = CalendarDrawerViewDelegate.getInstance();
                // The calendar delegate is a shared singleton that is bound here to this activity,
                // its header view and the drawer. Its callbacks close the drawer, then either
                // filter the StarHomeFragment timeline by date or start adding a schedule.
                delegate.init(FFMainActivity.this, headerView, drawerLayout);
                delegate.setCalendarDrawerListener(new CalendarDrawerViewDelegate.CalendarDrawerViewListener() {
                    @Override
                    public void gotoScheduleList(String starId, String date) {
                        closeDrawer();
                        if(currentFragment != null && currentFragment instanceof StarHomeFragment){
                            ((StarHomeFragment) currentFragment).applyTimelineFilter(date);
                        }
                    }

                    @Override
                    public void onAddScheduleClick(String starId, String date) {
                        closeDrawer();
                        addScheduleForDate(date);

                    }
                });

                LinearLayout.LayoutParams headparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationView.getHeight() - DeviceUtil.dip2px(10.0F));
                headerView.setLayoutParams(headparams);
            }
        });


        enableSwipe(false);


    }

    public void updateStarIcon(){
        if(bottomTabLayout != null){
            bottomTabLayout.updateBigIcon(UserInfoGetter.getInstance().getStarIcon());
        }
    }

    /**
     * Checks run in order: a star id is needed, then login, then fan certification. When the user
     * is not logged in, the request is remembered in pendingAddRoute and resumed on the login
     * event. That resumed launch passes key_star_id instead of KEY_DATE.
     */
    public void addScheduleForDate(String date){

        if(TextUtils.isEmpty(getStarId())){
            ToastUtils.showText(FFMainActivity.this, "请先关注星球");
            return;
        }

        if(UserInfoGetter.getInstance().hasLogin()){

            if(UserInfoGetter.getInstance().isFansCertified()){
                Bundle bundle = new Bundle();
                bundle.putString("KEY_DATE",date);
                ActivityRouter.launchActivity(FFMainActivity.this, "/app/ACTIVITY_ADD_ROUTE_OR_TIME",bundle);
            }else{
                ToastUtils.showText(FFMainActivity.this, R.string.add_fans_station_tips);
            }
        }else{
            pendingAddRoute = true;
            Navigator.openLogin(FFMainActivity.this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Deliberately skips the superclass call
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the main page as present; onDestroy clears the mark.
        AppConfig.getInstance().setMainPageExist(true);
        setContentView(R.layout.activity_ffmain_with_drawer);

        // The update callbacks decide when tab ads may appear. Confirm and failure clear updating
        // and try the current tab's ad at once; a finished check sets updating again.
        AppUpdater.getInstance().checkUpdate(this, UserInfoGetter.getInstance().getUserAuthCookie(), DeviceUtil.getDeviceID(), new AppUpdater.UpdateListener() {
            @Override
            public void onUpdateConfirmed() {
                updating = false;
                fetchTabAd(currentTab);
            }

            @Override
            public void onCheckFinished() {
                updating = true;
            }

            @Override
            public void onCheckFailed() {
                updating = false;
                fetchTabAd(currentTab);
            }
        });

        StarNewsPopupHelper.checkAndShowStarNews(this,this, UserInfoGetter.getInstance().getStarId());
        // A deep link in the launching intent is handled here; later ones arrive through
        // onNewIntent.
        handleIntentData(getIntent());
        launchZalvofen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.getInstance().setMainPageExist(false);
    }

    @Override
    public void onDoubleClick(int index) {
        if (index == 0) {
            if (currentFragment instanceof StarHomeFragment) {
                //暂时不加
            }
        }
    }

    @Override
    protected void onNetWorkConnected(boolean hasNet) {
        if (!hasNet) {
            ToastUtils.showText(this, R.string.no_network);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentData(intent);
    }

    @Override
    public void onTabClick(int index) {
        switchTab(index, true);
    }


    @Override
    protected void registerNotifications() {
        super.registerNotifications();
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_SWITCH_TAB);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_GET_PROFILE);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_FINISH_SHARE);
    }

    @Override
    protected void unRegisterNotifications() {
        super.unRegisterNotifications();
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_SWITCH_TAB);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_GET_PROFILE);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_FINISH_SHARE);
    }


    public void switchTab(int index, boolean scrollToTop) {
        // Any tab change, even a tap on the current tab, drops a pending add-route request.
        pendingAddRoute = false;
        if (isFinishing()) {
            return;
        }
        // With no star id, tab 1 cannot be shown: search opens and this activity finishes instead.
        if(index == 1 && TextUtils.isEmpty(getStarId())){
            Navigator.openSearch(FFMainActivity.this,true);
            finish();
            return;
        }

        currentTab = index;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // Fragments are looked up by the tab index as a tag, so each tab has at most one instance,
        // and it is reused across switches.
        Fragment newFragment = fragmentManager.findFragmentByTag(String.valueOf(index));
        // Tapping the current tab again stops playback. For tab 1, when the switch comes from a
        // tab click (scrollToTop), it also opens the star chooser, or asks for login first and
        // opens it afterwards.
        if(newFragment == currentFragment && currentFragment != null){
            //重复点击的事件
            if(currentFragment instanceof VisibilityAwareFragment){
                ((VisibilityAwareFragment) currentFragment).stopPlayback();
            }
            if(currentTab == 1 && scrollToTop){
                if(UserInfoGetter.getInstance().hasLogin()){
                    ActivityRouter.launchActivity(this, "/app/ACTIVITY_STAR_CHOOSE");
                }else{
                    pendingStarChoose = true;
                    Navigator.openLogin(FFMainActivity.this);
                }
            }
            return;
        }
        if(currentFragment != null){
            fragmentTransaction.hide(currentFragment);
        }
        //如果newFragment为null则从新生成fragment，并加入到fm中
        if (newFragment == null) {
            // An index outside 0 to 2 creates no fragment. The old one is still hidden and
            // currentFragment becomes null.
            switch (index) {
                case 0:
                    newFragment = MainTabFragment.newInstance();
                    break;
                case 1:
                    if(!TextUtils.isEmpty(getStarId())){
                        newFragment = StarHomeFragment.newInstance();
                    }
                    break;
                case 2:
                    newFragment = MineFragment.newInstance();
                    break;
            }
            if (newFragment != null) {
                fragmentTransaction.add(R.id.fl_fragment_container, newFragment, String.valueOf(index));
            }
        } else {
            if (newFragment != null) {
                fragmentTransaction.show(newFragment);
            }
        }

        // Only tab 1 lets the calendar drawer open; on every other tab it is locked closed.
        if(drawerLayout != null){
            drawerLayout.setDrawerLockMode(currentTab == 1 ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }



        fetchTabAd(currentTab);

        currentFragment = newFragment;
        fragmentTransaction.commit();

        bottomTabLayout.setCurrentTab(index);
    }


    /**
     * The deep link carries a URL-encoded JSON Target in the "target" query parameter. It is
     * decoded as UTF-8, parsed with Gson and routed by TargetParser.
     */
    private void handleIntentData(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing parameter, bad encoding or malformed JSON throws inside this block and is only
        // logged, so a bad link never stops the activity.
        try {
            Log.i(logTag, "transferData -s");
            Uri uri = intent.getData();
            if (uri != null) {
                String targetStr = uri.getQueryParameter("target");
                Log.i(logTag, "transferData->params=" + targetStr);
                targetStr = URLDecoder.decode(targetStr, "utf-8");
                Gson gson = new Gson();
                Target target = gson.fromJson(targetStr, Target.class);
                TargetParser.getInstance().parseTarget(FFMainActivity.this, target);
            }
        } catch (Exception e) {
            Log.i(logTag, "transferData->err=" + e.getMessage());
            e.printStackTrace();
        }
        Log.i(logTag, "transferData -e");
    }

    /**
     * Returning false means the tapped drawer item is not shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean isCanFinishActivity() {
        return false;
    }
}
