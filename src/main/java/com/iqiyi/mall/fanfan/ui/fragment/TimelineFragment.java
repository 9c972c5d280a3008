/*
 * Shows schedule items in a paged RecyclerView inside a pull-to-refresh XRefreshView, next to a
 * DateSideBar that follows the dates on screen. A full load, by date or with no parameters on
 * pull-down, goes through showSchedules. It replaces scheduleItems, calendarDates and dateList and
 * sets both page cursors. Later pages come from loadSchedules, which is guarded by isLoading: a
 * loadFuture "1" page is prepended using futureCursor, and any other page is appended using
 * pastCursor. While the future direction has more data, a placeholder ScheduleItem with isLoading
 * set sits at index 0, so the index-based helpers skip it. Scrolling moves the side bar's focus,
 * and dragging the bar scrolls the list through scrollToTime, with isSeeking keeping the two
 * apart.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListFooter;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListHeader;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Card;
import com.iqiyi.mall.fanfan.beans.DeleteScheduleReq;
import com.iqiyi.mall.fanfan.beans.ScheduleEntity;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.beans.ScheduleListReq;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.presenter.AddSchedulePresenter;
import com.iqiyi.mall.fanfan.presenter.ScheduleListPresenter;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty;
import com.iqiyi.mall.fanfan.ui.customviews.DateSideBar.DateSideBar;
import com.iqiyi.mall.fanfan.util.ContentLauncher;
import com.iqiyi.mall.fanfan.util.Navigator;
import com.iqiyi.mall.fanfan.adapter.ScheduleAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimelineFragment extends VisibilityAwareFragment implements NotificationUtil.NotificationCenterDelegate {

    private final static String TAG = TimelineFragment.class.getSimpleName();

    private ImageView addScheduleButton;
    private RecyclerView recyclerView;
    private ImageView openCalendarButton;
    private XRefreshView refreshView;
    /**
     * Every calendar date received so far, in list order: a full load resets it, future pages
     * prepend their dates and past pages append theirs.
     */
    private List<String> calendarDates = new ArrayList<>();
    /**
     * Copy of calendarDates, rebuilt after each load and handed to dateSideBar; updateFocusRange
     * maps item dates to positions in this list.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Backing list given to scheduleAdapter; when hasFutureItems is true its index 0 is a
     * placeholder created with isLoading set, not a real schedule.
     */
    private List<ScheduleItem> scheduleItems = new ArrayList<>();
    private DateSideBar dateSideBar;
    private FFMainActivity mainActivity;
    private ScheduleListPresenter scheduleListPresenter;
    private AddSchedulePresenter addSchedulePresenter;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Id of the last real item of the latest full load or past page, sent as startId for older
     * items; it stays empty until a non-empty page arrives, which keeps loadMoreSchedules idle.
     */
    private String pastCursor;
    /**
     * Id of the first real item of the latest full load or future page, sent as startId when
     * loading in the future direction.
     */
    private String futureCursor;
    /**
     * Set while a loadSchedules request is pending so that overlapping page requests are dropped;
     * both callbacks reset it.
     */
    private boolean isLoading;
    /**
     * Holds !entity.isTop() from the last full load or future page and decides whether the index-0
     * placeholder exists.
     */
    private boolean hasFutureItems;
    // 标识当前日历是否处于seek状态, 该状态下，日历保持不滚动
    private boolean isSeeking = false;

    /**
     * Returns the parent StarHomeFragment's star info, or null under any other parent, in which
     * case the share title stays unset.
     */
    private StarInfo getStarInfo() {
        if (getParentFragment() instanceof StarHomeFragment) {
            StarHomeFragment fragment = (StarHomeFragment) getParentFragment();
            return fragment.getStarInfo();
        }
        return null;
    }

    /**
     * Requests the next future page only while the last response said more exists; loadSchedules
     * depends on this guard because its future branch removes index 0 as the placeholder.
     */
    private void loadFutureSchedules() {
        if (hasFutureItems) {
            loadSchedules("1");
        }
    }

    /**
     * Unlike loadMoreSchedules this does not check pastCursor, so with an empty cursor the request
     * carries no startId.
     */
    private void loadPastSchedules() {
        loadSchedules("0");
    }

    /**
     * Pull-up load more does nothing until some page has set pastCursor.
     */
    private void loadMoreSchedules() {
        if (!TextUtils.isEmpty(pastCursor)) {
            loadPastSchedules();
        }
    }

    private void refreshSchedules() {
        fetchScheduleList();
    }

    /**
     * Full reload with no direction, date or cursor: on success showSchedules replaces everything,
     * on failure only the pull-down header is stopped, because the requestSchedules wrapper
     * already handles the empty UI.
     */
    private void fetchScheduleList() {
        requestSchedules(null, null, null, new ScheduleListPresenter.ScheduleListener() {
            @Override
            public void returnScheduleListSuccess(ScheduleEntity entity) {
                hideLoading();
                showSchedules(entity);
            }

            @Override
            public void returnScheduleListFailed() {
                refreshView.stopRefresh();
            }
        });
    }

    /**
     * Deletes on the server through a lazily created AddSchedulePresenter and removes the row
     * locally by id only after success; a failure shows the message it returns.
     */
    private void deleteSchedule(final String scheduleId) {
        if (addSchedulePresenter == null) {
            addSchedulePresenter = new AddSchedulePresenter();
        }
        DeleteScheduleReq req = new DeleteScheduleReq();
        req.id = scheduleId;
        addSchedulePresenter.deleteSchedule(req, new AddSchedulePresenter.DeleteScheduleListener() {
            @Override
            public void deleteScheduleFailed(String msg) {
                ToastUtils.showText(getActivity(), msg);
            }

            @Override
            public void deleteScheduleSuccess() {
                removeScheduleItem(scheduleId);
                ToastUtils.showText(context, R.string.delete_success);
            }
        });
    }

    /**
     * Local removal through the adapter; an empty id or an adapter not yet created by findViews is
     * ignored.
     */
    private void removeScheduleItem(String id) {
        if (scheduleAdapter != null && !TextUtils.isEmpty(id)) {
            scheduleAdapter.removeItem(id);
        }
    }


    /**
     * Linear search of scheduleItems by id; returns null for an empty id, an empty list or no
     * match.
     */
    private ScheduleItem findScheduleItem(String id) {
        if (scheduleItems == null || scheduleItems.size() == 0 || TextUtils.isEmpty(id)) {
            return null;
        } else {
            for (ScheduleItem item : scheduleItems) {
                if (id.equals(item.id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Loads one page in one direction: "1" sends futureCursor and prepends, any other value sends
     * pastCursor and appends. A call made while another page is pending is dropped.
     */
    private void loadSchedules(String loadFuture) {
        if (isLoading) {
            return;
        }

        isLoading = true;
        final boolean refreshFromTop = "1".equals(loadFuture);
        if (refreshFromTop) {
            // 加载时禁止下拉刷新
            refreshView.setPullRefreshEnable(false);
        }

        requestSchedules(loadFuture, "", refreshFromTop ? futureCursor : pastCursor, new ScheduleListPresenter.ScheduleListener() {
            @Override
            public void returnScheduleListSuccess(ScheduleEntity entity) {
                hideLoading();
                if (entity != null && entity.schedule != null) {
                    // In both branches dateList is rebuilt from calendarDates after the new dates
                    // are merged in.
                    dateList.clear();
                    if (refreshFromTop) {
                        // Future dates go in front of the known ones, matching the items being
                        // prepended below.
                        calendarDates.addAll(0, entity.calendar);
                        dateList.addAll(calendarDates);

                        if (entity.schedule.size() > 0) {
                            // Read before the placeholder is put back at index 0, so the cursor is
                            // the first real item of this page.
                            futureCursor = entity.schedule.get(0).id;
                        }

                        // 移除loading item
                        scheduleItems.remove(0);
                        scheduleAdapter.notifyItemRemoved(0);
                        // The placeholder comes back only if the server reports that the top has
                        // not been reached; the side bar gets the same flag.
                        hasFutureItems = !entity.isTop();
                        dateSideBar.setHasFutureDate(hasFutureItems);
                        if (hasFutureItems) {
                            //补上loading item
                            ScheduleItem loadingItem = new ScheduleItem();
                            loadingItem.isLoading = true;
                            entity.schedule.add(0, loadingItem);
                        }

                        // Inserting from the last element backwards at index 0 keeps page order:
                        // for a page P, A, B the list receives B, then A, then P in front, ending
                        // as P, A, B ahead of the older rows, and the range notification covers
                        // all three.
                        for (int i = entity.schedule.size() - 1; i >= 0; i--) {
                            scheduleItems.add(0, entity.schedule.get(i));
                        }
                        scheduleAdapter.notifyItemRangeInserted(0, entity.schedule.size());

                    } else {
                        calendarDates.addAll(entity.calendar);
                        dateList.addAll(calendarDates);
                        // Older items go at the end; when isEnd is reported the footer is finished
                        // with setLoadComplete, otherwise the load-more state is closed so the
                        // next pull can fire.
                        scheduleItems.addAll(entity.schedule);
                        if (entity.isEnd()) {
                            refreshView.setLoadComplete(true);
                            scheduleAdapter.setHasMore(true);
                        } else {
                            scheduleAdapter.setHasMore(false);
                            refreshView.stopLoadMore();
                        }

                        dateSideBar.setHasPastDate(!entity.isEnd());
                        // 加载下一页时，更新pastCursor
                        if (entity.schedule.size() > 0) {
                            pastCursor = entity.schedule.get(entity.schedule.size() - 1).id;
                        }
                        scheduleAdapter.notifyDataSetChanged();
                    }

                    if (dateSideBar != null) {
                        dateSideBar.setDateList(dateList);
                    }
                }

                // Reached on every success, so a null entity or schedule still clears isLoading
                // and re-enables pull-down.
                isLoading = false;
                refreshView.setPullRefreshEnable(true);
            }

            @Override
            public void returnScheduleListFailed() {
                // Failure restores the same flags as success so paging can be retried; the empty
                // UI and the loading view are handled in requestSchedules.
                isLoading = false;
                refreshView.setPullRefreshEnable(true);
                refreshView.stopLoadMore();
            }
        });
    }

    /**
     * Only non-empty, digit-only strings pass, because loadScheduleByDate parses the date with
     * Long.parseLong on success.
     */
    private void loadDateIfValid(String date) {
        if (!TextUtils.isEmpty(date) && NumberUtils.isDigitsOnly(date)) {
            loadScheduleByDate(date);
        }
    }

    /**
     * Asks for confirmation first; only the right button calls deleteSchedule, and the left one
     * does nothing here.
     */
    private void confirmDeleteSchedule(final String scheduleId) {
        FFSimpleDialog dialog = new FFSimpleDialog(getActivity());
        dialog.setContent(getString(R.string.delete_schedule_tips));
        dialog.setRightButton(getString(R.string.album_confirm));
        dialog.setLeftButton(getString(R.string.album_cancel));
        dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
            @Override
            public void OnRightClick() {
                deleteSchedule(scheduleId);
            }

            @Override
            public void OnLeftClick() {

            }
        });
        dialog.show();
    }

    /**
     * Takes the first element of CalendarUtil.getYearMonthDay for the timestamp string and sets it
     * as the parent StarHomeFragment's timeline title; under any other parent only the parse runs.
     */
    private void syncParentYear(String currentDate) {
        int[] ints = CalendarUtil.getYearMonthDay(currentDate);
        if (getParentFragment() instanceof StarHomeFragment) {
            StarHomeFragment fragment = (StarHomeFragment) getParentFragment();
            fragment.setTimelineTitle(String.valueOf(ints[0]));
        }
    }


    /**
     * Launches the guide at most once: the preference defaults to true and is cleared before
     * launch. The launch also waits until the host activity is resuming, shows no ad dialog, is
     * not updating and scheduleItems is non-empty. It is tried again after each successful date
     * load.
     */
    public void showTimelineGuide() {
        if (mainActivity.isActivityResuming() && !mainActivity.isAdDialogShowing() && !mainActivity.isUpdating() && AppPrefs.getInstance().getBoolean("KEY_IS_OPEN_TIMELINE_FIRST_TIME", true)
                && scheduleItems.size() > 0) {
            AppPrefs.getInstance().putBoolean("KEY_IS_OPEN_TIMELINE_FIRST_TIME", false);
            ActivityRouter.launchActivity(getActivity(), "/app/ACTIVITY_TIMELINE_GUIDE");
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Refresh, login and star-change events reload around today's timestamp, an add event
        // reloads around the timestamp in args[0], and a delete event removes args[0] locally
        // without a request.
        switch (id) {
            case R.id.EVENT_REFRESH_SCHEDULE_LIST:
            case R.id.EVENT_ID_LOGIN_NOTIFY:
            case R.id.EVENT_STAR_CHANGED:
                loadDateIfValid(CalendarUtil.getTodayTimeStamp());
                break;
            case R.id.EVENT_ADD_SCHEDULE_ITEM:
                loadDateIfValid((String) args[0]);
                break;
            case R.id.EVENT_DELETE_SCHEDULE_ITEM:
                removeScheduleItem((String) args[0]);
                break;
            default:
                break;
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_timeline;
    }

    /**
     * The loading callbacks use refreshView, dateSideBar and scheduleAdapter without null checks,
     * so they rely on this having run first.
     */
    @Override
    protected void findViews(View layout) {
        addScheduleButton = layout.findViewById(R.id.iv_add_schedule);
        // The add button's image and its click action both follow AppConfig's input-box flag; an
        // empty date is passed to addScheduleForDate.
        addScheduleButton.setBackgroundResource(AppConfig.getInstance().isInputBoxEnable() ? R.mipmap.ic_tab_b : R.mipmap.ic_add_schedule_disabled);

        addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConfig.getInstance().isInputBoxEnable()) {
                    mainActivity.addScheduleForDate("");
                } else {
                    ContentLauncher.showCannotAddTips(getActivity());
                }
            }
        });

        dateSideBar = layout.findViewById(R.id.datesidebar);
        // Releasing the side bar marks the list as seeking so onScrolled does not push focus back
        // to the bar while scrollToTime moves the list; the flag clears when scrolling goes idle.
        dateSideBar.setOnDraggingListener(new DateSideBar.OnDraggingListener() {
            @Override
            public void stopDragging(long time) {
                isSeeking = true;
                scrollToTime(time);
                syncParentYear(String.valueOf(time));
            }
        });

        // The date argument is ignored; each side just requests the next page in its direction
        // with the same cursors that pull paging uses.
        dateSideBar.setOnLoadMoreDateListener(new DateSideBar.OnLoadMoreDateListener() {
            @Override
            public void onLoadFutureDate(long date) {
                loadFutureSchedules();
            }

            @Override
            public void onLoadPastDate(long date) {
                loadPastSchedules();
            }
        });

        recyclerView = layout.findViewById(R.id.recyclerView);

        refreshView = layout.findViewById(R.id.xrefreshview);

        // 设置刷新完成以后，headerview固定的时间
        refreshView.setPinnedTime(1000);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setCustomHeaderView(new XRefreshViewScheduleListHeader(getActivity()));
        // Pull-down triggers a full reload with no date; pull-up loads older items once pastCursor
        // is set.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                refreshSchedules();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                loadMoreSchedules();
            }
        });

        // During a scroll only the first visible item drives the side bar. When scrolling goes
        // idle the whole visible range is focused and any seek ends, and the start of a drag makes
        // the bar start rolling.
        refreshView.setOnRecyclerViewScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isSeeking) {
                    return;
                }

                updateVisibleDates(recyclerView, false);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isSeeking = false;
                    updateVisibleDates(recyclerView, true);
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    dateSideBar.startRolling();
                }
            }
        });

        // The adapter is built on scheduleItems itself, which is why the loaders change that list
        // in place and then send notify calls.
        scheduleAdapter = new ScheduleAdapter(getActivity(), scheduleItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(scheduleAdapter);
        scheduleAdapter.setCustomLoadMoreView(new XRefreshViewScheduleListFooter(getActivity()));

        // Opens the host activity's drawer; does nothing when the host is not an FFMainActivity.
        openCalendarButton = layout.findViewById(R.id.iv_open_calendar);
        openCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mainActivity != null) {
                    mainActivity.openDrawer();
                }
            }
        });

        scheduleAdapter.setListener(new ScheduleAdapter.OnScheduleCardListener() {
            @Override
            public void onSubCardSelected(final String id, final Card card, boolean isEditable) {
                final ScheduleItem scheduleItem = findScheduleItem(id);

                ShareDialog.ShareInfo shareInfo = new ShareDialog.ShareInfo();
                StarInfo starInfo = getStarInfo();
                if (starInfo != null) {
                    shareInfo.title = starInfo.name + "";
                }
                // The description is the item's name when isSGType() is true, otherwise the two
                // city names joined by "->", then "|" and the item date with its hyphens removed,
                // for example CityA->CityB|yyyyMMdd for a date in yyyy-MM-dd form.
                String scheduleName = scheduleItem.isSGType() ? scheduleItem.name : scheduleItem.getCityName() + "->" + scheduleItem.getToCityName();
                shareInfo.discription = scheduleName + "|" + scheduleItem.getDate().replace("-", "");
                shareInfo.url = "https://share.example/fanStar/shareIndex?type=1&scheduleId=" + scheduleItem.id;
                shareInfo.thumbUrl = card.cover;

                new ShareDialog.Builder(getActivity()).setIsRoute(true, id).showItem(8, isEditable).setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                    @Override
                    public boolean onItemClick(ShareDialog dialog, int item) {
                        switch (item) {
                            // Code 16 opens FFTipOffActivty with the item id, and only for
                            // fan-certified users with a non-empty id.
                            case 16:
                                if (UserInfoGetter.getInstance().hasLogin()) {
                                    if (!TextUtils.isEmpty(id)) {
                                        if (UserInfoGetter.getInstance().isFansCertified()) {
                                            FFTipOffActivty.launchWithFlag(getActivity(), true, id);
                                        } else {
                                            ToastUtils.showText(getActivity(), "");
                                        }
                                    }
                                } else {
                                    Navigator.openLogin(getActivity());
                                }
                                break;
                            // Code 7 opens the add-time or add-route page, chosen by isSGType(),
                            // with the item and an editable flag; it needs the input-box flag, a
                            // found item and a non-empty star id for the user.
                            case 7:
                                if (UserInfoGetter.getInstance().hasLogin()) {
                                    if (AppConfig.getInstance().isInputBoxEnable()) {
                                        String userStarId = UserInfoGetter.getInstance().getStarId();
                                        if (scheduleItem != null && !TextUtils.isEmpty(userStarId)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("KEY_EDITABLE", true);
                                            bundle.putSerializable("KEY_SCHEDULE_ITEM", scheduleItem);
                                            ActivityRouter.launchActivity(getActivity(), scheduleItem.isSGType() ? "/app/ACTIVITY_ADD_TIME" : "/app/ACTIVITY_ADD_ROUTE", bundle);
                                        }
                                    } else {
                                        ContentLauncher.showCannotAddTips(getActivity());
                                    }
                                } else {
                                    Navigator.openLogin(getActivity());
                                }
                                break;
                            // Code 5 opens the add-content dialog for this item when the input-box
                            // flag is on and the id is non-empty.
                            case 5:
                                if (UserInfoGetter.getInstance().hasLogin()) {
                                    if (AppConfig.getInstance().isInputBoxEnable()) {
                                        if (!TextUtils.isEmpty(id)) {
                                            ContentLauncher.showAddContentDialog(getActivity(), scheduleItem, id);
                                        }
                                    } else {
                                        ContentLauncher.showCannotAddTips(getActivity());
                                    }
                                } else {
                                    Navigator.openLogin(getActivity());
                                }
                                break;
                            // Code 8 goes through the confirmation dialog before any delete
                            // request is sent.
                            case 8:
                                confirmDeleteSchedule(id);
                                break;
                        }
                        return false;
                    }
                }).setShareInfo(shareInfo).show();
            }

            @Override
            public void onSubItemSelected(String id, String catId) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_SCHEDULE_ID", id);
                bundle.putString("KEY_CATEGORY", catId);
                ActivityRouter.launchActivity(getActivity(), "4".equals(catId) ? "/app/ACTIVITY_PRIZE_BROWSE" : "/app/ACTIVITY_CONTENT_BROWSE", bundle);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FFMainActivity) {
            mainActivity = (FFMainActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void fetchPageData() {
        // 默认展示当前时间对应的schedule
        loadScheduleByDate(CalendarUtil.getTodayTimeStamp());
    }

    @Override
    protected void registerNotifications() {
        super.registerNotifications();
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_REFRESH_SCHEDULE_LIST);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ADD_SCHEDULE_ITEM);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_DELETE_SCHEDULE_ITEM);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_STAR_CHANGED);
    }

    @Override
    protected void unRegisterNotifications() {
        super.unRegisterNotifications();
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_REFRESH_SCHEDULE_LIST);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ADD_SCHEDULE_ITEM);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_DELETE_SCHEDULE_ITEM);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_STAR_CHANGED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduleListPresenter != null) {
            scheduleListPresenter.onDestory();
            scheduleListPresenter = null;
        }
    }

    /**
     * 根据可见范围更新日历焦点
     *
     * @param fromIndex 第一个可见item index
     * @param toIndex   最后一个可见item index
     */
    private void updateFocusRange(int fromIndex, int toIndex) {
        if (scheduleItems == null || scheduleItems.size() == 0) {
            // 数据源为空的时候，日历不可见
            dateSideBar.setVisibility(View.INVISIBLE);
            return;
        }

        try {
            dateSideBar.setVisibility(View.VISIBLE);
            // The placeholder at index 0 was created without a date, so the range starts at the
            // first real item.
            if (fromIndex == 0 && hasFutureItems)
                fromIndex = 1;

            // Positions are looked up in dateList by each item's date string, and the end is made
            // exclusive with +1. For edge items whose dates sit at 4 and 6 in dateList, the bar
            // focuses subList(4, 7), three dates. An index past the list leaves a bound at 0, and
            // a date missing from dateList gives -1 at the start or 0 at the end, so the range
            // test rejects both.
            int startIndex = 0;
            int endIndex = 0;
            if (fromIndex < scheduleItems.size()) {
                String date = scheduleItems.get(fromIndex).date;
                startIndex = dateList.indexOf(date);
            }

            if (toIndex < scheduleItems.size()) {
                String date = scheduleItems.get(toIndex).date;
                endIndex = dateList.indexOf(date);
                endIndex += 1;
            }

            if (startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
                // The size check keeps subList inside bounds; any other exception is caught and
                // printed, so it does not escape the scroll callback.
                if (dateList.size() >= endIndex) {
                    List<String> focusDates = dateList.subList(startIndex, endIndex);
                    dateSideBar.setFocusSideDates(focusDates);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the request for the user's star id and sets date, startId and loadFuture only when
     * they are non-empty, so null and "" are treated alike. The presenter is created on first use
     * and reused.
     */
    private void requestSchedules(String loadFuture, String date, String cursorId, final ScheduleListPresenter.ScheduleListener listener) {
        if (scheduleListPresenter == null) {
            scheduleListPresenter = new ScheduleListPresenter();
        }
        ScheduleListReq scheduleListReq = new ScheduleListReq();
        scheduleListReq.starId = UserInfoGetter.getInstance().getStarId();
        if (!TextUtils.isEmpty(date)) {
            scheduleListReq.date = date;
        }

        if (!TextUtils.isEmpty(cursorId)) {
            scheduleListReq.startId = cursorId;
        }

        if (!TextUtils.isEmpty(loadFuture)) {
            scheduleListReq.loadFuture = loadFuture;
        }

        scheduleListPresenter.getScheduleList(scheduleListReq, new ScheduleListPresenter.ScheduleListener() {
            @Override
            public void returnScheduleListSuccess(ScheduleEntity response) {
                if (listener != null) {
                    listener.returnScheduleListSuccess(response);
                }
            }

            @Override
            public void returnScheduleListFailed() {
                // Every failure hides the loading view and, when nothing is listed yet, shows the
                // empty UI before the caller's own failure handling runs.
                if (scheduleItems == null || scheduleItems.size() == 0) {
                    showEmptyUI(null);
                }
                hideLoading();
                if (listener != null) {
                    listener.returnScheduleListFailed();
                }
            }
        });
    }

    /**
     * 获取可见范围，并更新日历焦点位置
     *
     * @param recyclerView   滚动的列表
     * @param isOverScrolled 是否已停止滚动
     */
    private void updateVisibleDates(RecyclerView recyclerView, boolean isOverScrolled) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
            int firstVisiableItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiableItemPosition = linearLayoutManager.findLastVisibleItemPosition();

            Log.i(TAG, "firstVisiableItemPosition=" + firstVisiableItemPosition + ", lastVisiableItemPosition=" + lastVisiableItemPosition);
            View firstView = linearLayoutManager.findViewByPosition(firstVisiableItemPosition);
            View lastView = linearLayoutManager.findViewByPosition(lastVisiableItemPosition);
            if (firstView == null || lastView == null)
                return;

            // Both edge checks use a quarter of the first item's height, from integer division
            // before the float conversion. With a 400 px first item the threshold is 100: a first
            // item showing only its bottom 80 px is skipped, and so is a last item whose top lies
            // within 100 px of the list's bottom edge.
            float threshold = firstView.getHeight() / 4;
            // This is the list's height, which is the bottom edge in the coordinates that getTop()
            // and getBottom() use.
            float sideBarTopYPosition = this.recyclerView.getHeight();
            float firstViewBottomYPosition = firstView.getBottom();
            float lastViewTopYPosition = lastView.getTop();

            //若顶部item在屏幕中的高度<25%，则认为该item不可见，从下一个item开始
            if (firstViewBottomYPosition < threshold)
                firstVisiableItemPosition += 1;

            //若底部item在屏幕中的高度<25%，则认为该item不可见，屏幕显示到上一个item为止
            if (sideBarTopYPosition - lastViewTopYPosition < threshold)
                lastVisiableItemPosition -= 1;

            // When scrolling has stopped, the whole visible range is focused; while scrolling,
            // only the first visible item is followed.
            if (isOverScrolled)
                updateFocusRange(firstVisiableItemPosition, lastVisiableItemPosition);
            else {
                focusSideDateAt(firstVisiableItemPosition);
            }
        }
    }

    /**
     * Scrolls the side bar to the date of the item at index, skipping the placeholder at 0, and
     * updates the parent's year; an out-of-range index or a missing bar is ignored.
     */
    private void focusSideDateAt(int index) {
        if (scheduleItems == null || scheduleItems.size() == 0) {
            return;
        }

        if (dateSideBar == null) {
            return;
        }

        if (index >= scheduleItems.size()) {
            return;
        }

        if (index == 0 && hasFutureItems) {
            index = 1;
        }
        String date = scheduleItems.get(index).date;
        dateSideBar.scrollToFocusSideDate(date);
        syncParentYear(date);
    }

    /**
     * Returns the index of the item whose timestamp is at or before date by the smallest margin,
     * reading date or, when that is empty, dateTime. With date 1000 and items at 1500, 900 and
     * 800, the differences are -500 (skipped), 100 and 200, so index 1 wins. The margin starts at
     * date itself, so a match must be strictly closer; with no match the last index is returned,
     * and 0 for an empty list.
     */
    private int findClosestIndex(long date) {
        if (scheduleItems == null || scheduleItems.size() == 0) {
            return 0;
        }

        int index = scheduleItems.size() - 1;
        long offset = date;
        for (int i = 0; i < scheduleItems.size(); i++) {
            ScheduleItem item = scheduleItems.get(i);
            long d = NumberUtils.parseLong(TextUtils.isEmpty(item.date) ? item.dateTime : item.date);
            if ((date - d) >= 0 && (date - d) < offset) {
                index = i;
                offset = date - d;
            }
        }
        return index;
    }

    /**
     * Deferred by 60 ms and reads positions only then, which lets a layout pending from a
     * just-sent data change happen first. It jumps near the target item and then smooth-scrolls
     * the rest.
     */
    public void scrollToTime(long date) {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {

                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
                    //找到距离该时间戳最近的schedule
                    int index = findClosestIndex(date);

                    //获取当前可见范围的第一个item index
                    int firstIndex = layoutManager.findFirstVisibleItemPosition();

                    //获取当前可见范围的第一个item
                    View firstView = layoutManager.findViewByPosition(firstIndex);
                    if (firstView == null)
                        return;
                    //获取该item的高度
                    int firstViewHeight = firstView.getHeight();

                    //获取当前可见范围的最后一个item index
                    int lastIndex = layoutManager.findLastVisibleItemPosition();

                    //默认偏移距离
                    int offset = 1;
                    // Target at or above the first visible row: at the very top, position 0 is
                    // just pinned. Otherwise the list jumps to the row below the target and
                    // smooth-scrolls up by 1.2 first-row heights, so the target slides in from
                    // above; with a 300 px row that is -360 px.
                    if (index <= firstIndex) {
                        if (firstIndex == 0) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        } else {
                            layoutManager.scrollToPositionWithOffset(index + 1, 0);
                            offset = -(int) (firstViewHeight * 1.2f);
                        }
                    } else if (index >= lastIndex) {
                        // Target at or below the last visible row: jump to the row before it and
                        // scroll down by 0.8 heights, 240 px for a 300 px row. When the target is
                        // the last item, isSeeking is cleared at once, so onScrolled updates the
                        // bar again during this scroll.
                        if (index == scheduleItems.size() - 1) {
                            isSeeking = false;
                        }
                        layoutManager.scrollToPositionWithOffset(index - 1, 0);
                        offset = (int) (firstViewHeight * 0.8f);
                    } else {
                        // Target already on screen: place it 20% of a row height below the top and
                        // keep the 1 px default nudge.
                        layoutManager.scrollToPositionWithOffset(index, (int) (firstViewHeight * 0.2f));
                    }

                    // Every branch ends in a smooth scroll, even the 1 px default, so the list
                    // settles to SCROLL_STATE_IDLE, where isSeeking is reset and the visible range
                    // refocused; the second 60 ms delay lets the jump lay out first.
                    final int finalOffset = offset;
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollBy(0, finalOffset);
                        }
                    }, 60);
                }
            }
        }, 60);
    }


    /**
     * Replaces all list, calendar and side-bar state with a full response; a null entity or
     * schedule leaves everything as it was. The initial focus is taken from the first one or two
     * entries before the placeholder is inserted, and both cursors are read from entity.schedule,
     * so neither points at the placeholder.
     */
    private void showSchedules(ScheduleEntity entity) {
        if (entity != null && entity.schedule != null) {
            scheduleItems.clear();
            calendarDates.clear();
            dateList.clear();
            calendarDates.addAll(entity.calendar);
            dateList.addAll(calendarDates);

            if (dateSideBar != null) {
                dateSideBar.setDateList(dateList);
                dateSideBar.setHasFutureDate(!entity.isTop());
                dateSideBar.setHasPastDate(!entity.isEnd());
            }
            scheduleItems.addAll(entity.schedule);
            // An empty result shows the empty UI, and anything else hides the error UI.
            if (scheduleItems.size() == 0) {
                showEmptyUI(null);
            } else {
                hideErrorUI();
            }

            updateFocusRange(0, scheduleItems.size() <= 1 ? 0 : 1);
            hasFutureItems = !entity.isTop();
            if (hasFutureItems) {
                ScheduleItem scheduleItem = new ScheduleItem();
                scheduleItem.isLoading = true;
                scheduleItems.add(0, scheduleItem);
            }

            refreshView.stopRefresh();
            refreshView.setLoadComplete(entity.isEnd());
            scheduleAdapter.setHasMore(entity.isEnd());
            if (entity.schedule.size() > 0) {
                pastCursor = entity.schedule.get(entity.schedule.size() - 1).id;
                futureCursor = entity.schedule.get(0).id;
            }
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the loading view, loads the page around date, then scrolls to that date and tries the
     * guide. The date must be digits only because it is parsed with Long.parseLong; callers go
     * through loadDateIfValid or pass today's timestamp.
     */
    public void loadScheduleByDate(final String date) {
        showLoading();
        requestSchedules(null, date, "", new ScheduleListPresenter.ScheduleListener() {
            @Override
            public void returnScheduleListSuccess(ScheduleEntity response) {
                hideLoading();
                showSchedules(response);
                scrollToTime(Long.parseLong(date));
                showTimelineGuide();
            }

            // Nothing more is done here on failure: requestSchedules has already hidden the
            // loading view and shown the empty UI if nothing is listed.
            @Override
            public void returnScheduleListFailed() {
            }
        });
    }
}
