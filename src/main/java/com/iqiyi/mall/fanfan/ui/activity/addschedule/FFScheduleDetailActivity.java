/*
 * Shows one schedule entry. initParams reads the schedule id from the launching intent and creates
 * the detail presenter. findViewByIds binds the views and wires up the card list and the banner,
 * and fetchPageData requests the entry and fills the screen from the result. The loaded
 * ScheduleItem is kept in a field that the more-menu and the add-content button read later, so the
 * share menu does nothing until a fetch has succeeded. Menu choices lead to adding content,
 * reporting, deleting or editing the entry, several of them gated on login state and the app's
 * input-box switch, and banner or card taps open a browser screen through openCategory.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.base.adapter.RecyclerItemDecoration;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Card;
import com.iqiyi.mall.fanfan.beans.DeleteScheduleReq;
import com.iqiyi.mall.fanfan.beans.ScheduleDetailReq;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.presenter.AddSchedulePresenter;
import com.iqiyi.mall.fanfan.presenter.ScheduleDetailPresenter;
import com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty;
import com.iqiyi.mall.fanfan.ui.customviews.ScheduleDetailBanner;
import com.iqiyi.mall.fanfan.util.ContentLauncher;
import com.iqiyi.mall.fanfan.util.Navigator;
import com.iqiyi.mall.fanfan.adapter.CardAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/ACTIVITY_SCHEDULE_DETAIL")
public class FFScheduleDetailActivity extends FFBaseActivity implements View.OnClickListener {
    /**
     * Null until the detail request succeeds; the more button checks it before building the share
     * menu, and the menu actions read it afterwards.
     */
    private ScheduleItem scheduleItem;
    private ScheduleDetailBanner banner;
    private ScheduleDetailPresenter detailPresenter;
    private TextView titleTv;
    private ImageView iv_close;
    private ImageView iv_more;
    private TextView tv_time;
    private TextView addContent;
    private ImageView videoIv;
    private TextView locationTv;
    private TextView busTv;
    private TextView cityTv;
    private TextView to_city;
    private RecyclerView recyclerView;
    private LinearLayout ll_city;
    /**
     * Read from the "param" bundle in initParams; it stays null when the intent carries no such
     * bundle and is then sent as-is in the detail and delete requests.
     */
    private String scheduleId;

    /**
     * The same list instance is handed to CardAdapter, so a refresh clears and refills it in place
     * rather than replacing it.
     */
    private List<Card> cardList = new ArrayList<>();
    private CardAdapter cardAdapter;
    private LinearLayout ll_schedule_info;
    /**
     * Created lazily the first time delete is chosen from the menu, then reused for later deletes.
     */
    private AddSchedulePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_detail);
    }

    @Override
    public void fetchPageData() {
        // Needs initParams and findViewByIds to have run first, since it uses detailPresenter,
        // scheduleId and the bound views.
        showLoading();
        ScheduleDetailReq req = new ScheduleDetailReq();
        req.id = scheduleId;
        detailPresenter.getScheduleDetail(req, new ScheduleDetailPresenter.ScheduleDetailListener() {
            @Override
            public void returnScheduleDetailFailed(String message) {
                hideLoading();
                // On failure ll_schedule_info keeps whatever visibility the layout gives it; only
                // the success path makes it visible.
                showErrorResponeseUI(null);
            }

            @Override
            public void returnScheduleDetailSuccess(ScheduleItem data) {
                hideLoading();

                // Stored for the share menu, the edit route and the add-content button, all of
                // which read it after loading.
                scheduleItem = data;

                banner.setItems(data.banner);
                banner.start();

                // The logo image shows only when there are no banner items, taking the place of
                // the empty banner.
                if(data.banner.size() > 0 ) {
                    videoIv.setVisibility(View.GONE);
                } else {
                    videoIv.setVisibility(View.VISIBLE);
                }

                ll_schedule_info.setVisibility(View.VISIBLE);

                // Two layouts. For the SG type the title and an optional location are shown and
                // the city and transport row is hidden. Otherwise the departure and destination
                // cities plus the transport name are shown, and the title and location are hidden.
                if (data.isSGType()) {
                    titleTv.setText(data.name);
                    titleTv.setVisibility(View.VISIBLE);
                    ll_city.setVisibility(View.GONE);
                    busTv.setVisibility(View.GONE);
                    String locationText = data.location;
                    // A null or empty location hides the view instead of leaving a blank line.
                    if (TextUtils.isEmpty(locationText)) {
                        locationTv.setVisibility(View.GONE);
                    } else {
                        locationTv.setVisibility(View.VISIBLE);
                        locationTv.setText(locationText);
                    }
                } else {
                    titleTv.setVisibility(View.GONE);
                    ll_city.setVisibility(View.VISIBLE);
                    cityTv.setText(data.getCityName());
                    to_city.setText(data.getToCityName());
                    busTv.setVisibility(View.VISIBLE);
                    locationTv.setVisibility(View.GONE);
                    busTv.setText(data.getTransportName());
                }

                String cTimeStr;
                // dateTime is preferred; date is used only when dateTime is null or empty.
                if (TextUtils.isEmpty(data.dateTime)) {
                    cTimeStr = data.date;
                } else {
                    cTimeStr = data.dateTime;
                }

                int[] ymd = CalendarUtil.getYearMonthDay(cTimeStr);
                String year = ymd[0] + "";
                // Month and day are zero-padded to two digits, so month 7 gives "07" and 12 stays
                // "12"; the text reads year/month/day followed by the hour-minute string from
                // CalendarUtil.
                String month = ymd[1] <= 9 ? "0" + ymd[1] : ymd[1] + "";
                String day = ymd[2] <= 9 ? "0" + ymd[2] : ymd[2] + "";
                String minuteStr = CalendarUtil.getHourMinute(cTimeStr);
                tv_time.setText(year + "/" + month + "/" + day + " " +minuteStr);


                cardList.clear();
                cardList.addAll(data.card);
                // Adds a 15 dp spacing decoration configured with the current card count, before
                // the adapter is told the list changed.
                recyclerView.addItemDecoration(new RecyclerItemDecoration(DeviceUtil.dip2px(15), cardList.size(), true));
                cardAdapter.notifyDataSetChanged();
                // With no cards the list is hidden and the add-content button takes its place.
                if (data.card.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    addContent.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    addContent.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void findViewByIds(View v) {
        banner = v.findViewById(R.id.scheduleDetailBanner);
        ll_schedule_info = v.findViewById(R.id.ll_schedule_info);
        // A banner tap passes the item's type to openCategory as the category, the same path that
        // card taps take.
        banner.setOnBannerClickListener(new ScheduleDetailBanner.OnBannerClickListener() {
            @Override
            public void onBannerClick(ScheduleItem.Banner item) {
                FFScheduleDetailActivity.this.openCategory(item.type);
            }
        });
        titleTv = v.findViewById(R.id.tv_title);
        tv_time = v.findViewById(R.id.tv_time);
        locationTv = v.findViewById(R.id.tv_location);
        busTv = v.findViewById(R.id.tv_transport);
        ll_city = v.findViewById(R.id.ll_city);
        cityTv = v.findViewById(R.id.tv_city);
        to_city = v.findViewById(R.id.tv_to_city);
        recyclerView = v.findViewById(R.id.recyclerView);
        videoIv = v.findViewById(R.id.iv_ff_logo);
        addContent = v.findViewById(R.id.tv_add_content);
        addContent.setOnClickListener(this);
        // The background reflects the input switch only; the click itself goes to the
        // tv_add_content case in onClick.
        addContent.setBackgroundResource(AppConfig.getInstance().isInputBoxEnable() ? R.drawable.shape_add_schedule_btn_bg : R.drawable.shape_add_schedule_btn_disabled_bg);
        iv_close = v.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        iv_more = v.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(this);

        // Cards scroll horizontally; because the adapter wraps cardList, later refills show up
        // after notifyDataSetChanged.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        cardAdapter = new CardAdapter(this, cardList);
        recyclerView.setAdapter(cardAdapter);
        cardAdapter.setListener(new CardAdapter.OnCardClickListener() {
            @Override
            public void onCardClick(String category) {
                openCategory(category);
            }
        });
    }

    @Override
    public void addListener() {

    }

    @Override
    public void initParams() {
        // Both the bundle and the id inside it are optional; a missing id is not rejected here.
        Bundle params = getIntent().getBundleExtra("param");
        if (params != null) {
            scheduleId = params.getString("KEY_SCHEDULE_ID");
        }

        UserInfoGetter.getInstance().getStarId();
        detailPresenter = new ScheduleDetailPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_more:
                // Before a successful load the more button does nothing.
                if (null != scheduleItem) {
                    ShareDialog.ShareInfo info = new ShareDialog.ShareInfo();
                    info.title = UserInfoGetter.getInstance().getStarName() + "的精彩瞬间";
                    // The description is the name for the SG type, or the two city names joined by
                    // "->" otherwise, then "|" and the date with every hyphen removed, so a
                    // "YYYY-MM-DD" date becomes "YYYYMMDD".
                    info.discription = (scheduleItem.isSGType() ? scheduleItem.name : scheduleItem.getCityName() + "->" + scheduleItem.getToCityName()) + "|" + scheduleItem.getDate().replace("-", "");
                    info.url = "https://shop.example/fanStar/shareIndex?type=1&scheduleId=" + scheduleItem.id;
                    List<Card> cards = scheduleItem.card;
                    // The thumbnail is the first card's cover; with no cards it is left unset.
                    if (cards != null && cards.size() > 0) {
                        info.thumbUrl = scheduleItem.card.get(0).cover;
                    }

                    // setIsRoute receives the schedule id; only the four menu positions below are
                    // acted on in this listener.
                    new ShareDialog.Builder(FFScheduleDetailActivity.this).setIsRoute(true, scheduleId).setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                        @Override
                        public boolean onItemClick(ShareDialog dialog, int position) {
                            switch (position) {
                                case 5: // 添加该日内容
                                    // Adding needs login first, then the input switch. Logged-out
                                    // users are sent to login, a disabled switch shows a tip, and
                                    // an empty item id does nothing.
                                    if (UserInfoGetter.getInstance().hasLogin()) {
                                        if (AppConfig.getInstance().isInputBoxEnable()) {
                                            if (!TextUtils.isEmpty(scheduleItem.id)) {
                                                ContentLauncher.showAddContentDialog(FFScheduleDetailActivity.this, scheduleItem, scheduleItem.id);
                                            }
                                        } else {
                                            ContentLauncher.showCannotAddTips(FFScheduleDetailActivity.this);
                                        }
                                    } else {
                                        Navigator.openLogin(FFScheduleDetailActivity.this);
                                    }

                                    break;
                                case 16: // 举报
                                    if (UserInfoGetter.getInstance().hasLogin()) {
                                        // Reporting needs login, a non-empty scheduleId and fan
                                        // certification, checked in that order; a missing id
                                        // silently does nothing.
                                        if (!TextUtils.isEmpty(scheduleId)) {
                                            if (UserInfoGetter.getInstance().isFansCertified()) {
                                                FFTipOffActivty.launchWithFlag(FFScheduleDetailActivity.this, true, scheduleId);
                                            } else {
                                                ToastUtils.showText(FFScheduleDetailActivity.this, "请先加入粉丝团");
                                            }
                                        }
                                    } else {
                                        Navigator.openLogin(FFScheduleDetailActivity.this);
                                    }

                                    break;
                                case 8: // 删除行程
                                    if(presenter == null) {
                                        presenter = new AddSchedulePresenter();
                                    }
                                    // The delete request uses scheduleId from the intent rather
                                    // than scheduleItem.id.
                                    DeleteScheduleReq req = new DeleteScheduleReq();
                                    req.id = scheduleId;
                                    presenter.deleteSchedule(req, new AddSchedulePresenter.DeleteScheduleListener() {
                                        @Override
                                        public void deleteScheduleSuccess() {
                                            // The deletion event carries scheduleId so listeners
                                            // elsewhere can drop the entry before this screen
                                            // closes.
                                            NotificationUtil.getInstance().postNotificationName(R.id.EVENT_DELETE_SCHEDULE_ITEM, scheduleId);
                                            finish();
                                        }

                                        @Override
                                        public void deleteScheduleFailed(String message) {
                                            // On failure the screen stays open and the presenter's
                                            // message is shown as a toast.
                                            ToastUtils.showText(FFScheduleDetailActivity.this,message);
                                        }
                                    });
                                    break;
                                case 7: // 编辑行程
                                    if (UserInfoGetter.getInstance().hasLogin()) {
                                        if (AppConfig.getInstance().isInputBoxEnable()) {
                                            // Editing needs a non-empty star id. The loaded item
                                            // is passed as a Serializable with the editable flag,
                                            // and the target is the time editor for the SG type
                                            // and the route editor otherwise.
                                            String kolId = UserInfoGetter.getInstance().getStarId();
                                            if (scheduleItem != null && !TextUtils.isEmpty(kolId)) {
                                                Bundle bundle = new Bundle();
                                                bundle.putBoolean("KEY_EDITABLE", true);
                                                bundle.putSerializable("KEY_SCHEDULE_ITEM", scheduleItem);
                                                ActivityRouter.launchActivity(FFScheduleDetailActivity.this, scheduleItem.isSGType() ? "/app/ACTIVITY_ADD_TIME" : "/app/ACTIVITY_ADD_ROUTE", bundle);
                                            }
                                        } else {
                                            ContentLauncher.showCannotAddTips(FFScheduleDetailActivity.this);
                                        }
                                    } else {
                                        Navigator.openLogin(FFScheduleDetailActivity.this);
                                    }

                                    break;
                            }
                            // Returns false for every position, whether or not the listener
                            // handled it.
                            return false;
                        }
                    }).setShareInfo(info).show();
                }
                break;

            case R.id.tv_add_content: // 添加内容
                // Unlike menu position 5, this path checks neither login nor the input switch, and
                // it passes scheduleId rather than scheduleItem.id.
                ContentLauncher.showAddContentDialog(mActivity, scheduleItem, scheduleId);
                break;
        }
    }

    // Category "4" opens the prize browser, any other the content browser
    private void openCategory(String category) {
        // Both target screens receive the same two keys, the schedule id and the category.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SCHEDULE_ID", scheduleId);
        bundle.putString("KEY_CATEGORY", category);
        ActivityRouter.launchActivity(FFScheduleDetailActivity.this, "4".equals(category) ? "/app/ACTIVITY_PRIZE_BROWSE" : "/app/ACTIVITY_CONTENT_BROWSE", bundle);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }
}
