/*
 * Drives a calendar panel inside a drawer: month paging, per-category date marks and a short list
 * of the chosen day's schedules. Setup happens in init, which finds the views, wires the listeners
 * and requests the first summary. Selecting a day stores it in mYear, mMonth and mDay; from there
 * the summary is reloaded and, if a category tab was chosen, that category's marks are reloaded
 * too. A vertical fling or the today button pages the month with two animations: a JPEG snapshot
 * of the old page slides out while the live page slides in. Both start from the same direction
 * flag.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FileUtils;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ImageUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.CalendarDateReq;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.util.ContentLauncher;
import com.iqiyi.mall.fanfan.presenter.CalendarPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One shared instance. Its view fields stay null until init runs, so every other method depends on
 * init having been called first.
 */
public class CalendarDrawerViewDelegate {

    private static final String TAG = "CalendarDrawerViewDelegate";

    private static final int TYPE_FLING_UP = 1;
    private static final int TYPE_FLING_DOWN = 2;

    private static final int ANIM_DURATION = 600;

    private static final int FLING_MIN_DISTANCE = 200;

    protected static final String CATEGORY_PHOTO = "1";
    protected static final String CATEGORY_VIDEO = "2";
    protected static final String CATEGORY_FASHION = "3";
    protected static final String CATEGORY_PRIZE = "4";
    /**
     * Holder class: the instance is built the first time getInstance touches INSTANCE, through
     * normal class initialisation.
     */
    protected static final class InstanceHolder {
        protected static final CalendarDrawerViewDelegate INSTANCE = new CalendarDrawerViewDelegate();
    }

    private Context                               mContext;
    private CalendarView                          calendarView;
    private TextView                              tvMonth;
    private TextView                              tvYear;
    private TextView                              tvToday;
    private RadioGroup                            mRadioGroup;
    private TextView                              tvPic;
    private TextView                              tvVideo;
    private TextView                              tvFashion;
    private TextView                              tvPrize;
    private TextView                              tvScheduleDay;
    private LinearLayout                          mScheduleSummaryLl;
    private LinearLayout                          mContainer;
    private TextView                              tvGotoScheduleList;
    private TextView                              tvAddSchedule;

    private HashMap<String, Calendar>             mMarkMap;           // 被标记日期
    private CalendarPresenter                     calendarPresenter;

    /**
     * Last category tab chosen; stays null until a tab is checked, and while null a day selection
     * does not fetch marks.
     */
    protected String                              mCurrentCategory;

    private int                                   mYear;
    private int                                   mMonth;
    private int                                   mDay;
    /**
     * Today's year and month, captured once in init; they decide whether the today button shows
     * and which way it animates.
     */
    private int                                   mCurrentYear;
    private int                                   mCurrentMonth;

    private SimpleDraweeView                      mPageMirrorIv;
    /**
     * Path of the latest page snapshot; empty until the first page animation creates one.
     */
    private String                                mCurrentPageMirrorPath;

    protected FFDrawerLayout                      mCalendarDrawer;
    private GestureDetector                       mGestureDetector;

    protected CalendarDrawerViewListener          mListener;

    public interface CalendarDrawerViewListener {
        void onAddScheduleClick(String starId, String date);

        void gotoScheduleList(String starId, String data);
    }

    public static CalendarDrawerViewDelegate getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Does nothing when no star id is set. The category is stored before the request so later
     * month changes can refetch it. The request is anchored at day 1 of the shown month, so a
     * selection of 2024-05-17 asks with the timestamp for 2024-05-01. A failed request leaves the
     * old marks in place.
     */
    private void getCalendarMarkedDates(String pictureType) {
        if (TextUtils.isEmpty(getStarId())) {
            return;
        }
        mCurrentCategory = pictureType;
        CalendarDateReq dateReq = new CalendarDateReq();
        dateReq.category = pictureType;
        dateReq.starId = getStarId();
        dateReq.date = CalendarUtil.getTimeStamp(mYear, mMonth, 1);
        calendarPresenter.getCalendarMarkedDates(dateReq, new CalendarPresenter.CalendarDatesListener() {
            @Override
            public void returnCalendarDatesSuccess(ArrayList<String> dateStrList) {
                setMarkDates(dateStrList, pictureType);
            }

            @Override
            public void returnCalendarDatesFailed() {
            }
        });
    }

    /**
     * Asks for every category ("0") on one day and renders the reply. A failure leaves the
     * previous summary on screen. Without a star id no request is sent.
     */
    private void getCalendarSummary(int year, int month, int day) {
        if (TextUtils.isEmpty(getStarId())) {
            return;
        }
        CalendarDateReq dateReq = new CalendarDateReq();
        dateReq.date = CalendarUtil.getTimeStamp(year, month, day);
        dateReq.starId = getStarId();
        dateReq.category = "0";
        calendarPresenter.getCalendarSummary(dateReq, new CalendarPresenter.CalendarSummaryListener() {
            @Override
            public void returnCalendarSummarySuccess(ArrayList<ScheduleItem> scheduleList) {
                showScheduleSummary(scheduleList);
            }

            @Override
            public void returnCalendarSummaryFailed() {
            }
        });
    }

    /**
     * Replaces all marks in one pass: the map is cleared before it is filled, so an empty list
     * removes every mark. The map is keyed by Calendar.toString(), so a date listed twice gives a
     * single entry.
     */
    public void setMarkDates(List<String> dateStrList, String type) {
        List<Calendar> calendarList = new ArrayList<>();
        for (String dataStr : dateStrList) {
            calendarList.add(getSchemeCalendar(dataStr, getMarkColor(type)));
        }
        if (mMarkMap == null) {
            mMarkMap = new HashMap<>();
        }
        mMarkMap.clear();
        for (Calendar calendar : calendarList) {
            mMarkMap.put(calendar.toString(), calendar);
        }
        calendarView.setSchemeDate(mMarkMap);
    }

    /**
     * Picks the dot color for the tab constant passed in by the radio listener. Prize, and any
     * value that is not photo, video or fashion, get the final color.
     */
    private int getMarkColor(String pictureType) {
        if (pictureType == CATEGORY_PHOTO) {
            return 0xFFFAC375;
        } else if (pictureType == CATEGORY_VIDEO) {
            return 0xFFA5C0ED;
        } else if (pictureType == CATEGORY_FASHION) {
            return 0xFFF56E4A;
        } else {
            return 0xFF5788EA;
        }
    }


    /**
     * Splits the date string through CalendarUtil into year, month and day, read from indexes 0, 1
     * and 2 in that order.
     */
    public Calendar getSchemeCalendar(String dateStr, int color) {
        int[] ymd = CalendarUtil.getYearMonthDay(dateStr);
        Calendar calendar = new Calendar();
        calendar.setYear(ymd[0]);
        calendar.setMonth(ymd[1]);
        calendar.setDay(ymd[2]);
        calendar.setSchemeColor(color); //如果单独标记颜色则会使用这个颜色
        return calendar;
    }


    /**
     * Reports the currently selected day, not necessarily today. Does nothing when no listener is
     * set.
     */
    public void gotoScheduleList() {
        if (mListener != null) {
            String date = CalendarUtil.getTimeStamp(mYear, mMonth, mDay);
            mListener.gotoScheduleList(getStarId(), date);
        }
    }

    public void onAddScheduleClick() {
        if (mListener != null) {
            String date = CalendarUtil.getTimeStamp(mYear, mMonth, mDay);
            mListener.onAddScheduleClick(getStarId(), date);
        }
    }

    public void setCalendarDrawerListener(CalendarDrawerViewListener listener) {
        mListener = listener;
    }

    private String getStarId() {
        return UserInfoGetter.getInstance().getStarId();
    }

    private void hideAllRadioBtnText() {
        tvPic.setVisibility(View.INVISIBLE);
        tvFashion.setVisibility(View.INVISIBLE);
        tvPrize.setVisibility(View.INVISIBLE);
        tvVideo.setVisibility(View.INVISIBLE);
    }

    /**
     * The drawer reference is captured by the fling listener and also receives the detector. The
     * presenter is created just before the initial summary request, which needs it.
     */
    public void init(Context context, View root, FFDrawerLayout drawer) {
        mContext = context;
        mCalendarDrawer = drawer;

        mGestureDetector = new GestureDetector(root.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings count only while the start drawer is open. For example, a press at y=800
                // released at y=500 moves 300 px, which is over 200, so it goes to the next month.
                // The reverse motion goes to the previous one. Motions of 200 px or less are
                // ignored.
                if (e1 != null && e2 != null && drawer.isDrawerOpen(Gravity.START)) {
                    if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > 10) {
                        Log.i(TAG, "CalendarDrawerView onFling up");
                        startCalendarPageAnim(TYPE_FLING_UP);
                        calendarView.scrollToNext(false);
                    } else if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > 10) {
                        Log.i(TAG, "CalendarDrawerView onFling down");
                        startCalendarPageAnim(TYPE_FLING_DOWN);
                        calendarView.scrollToPre(false);
                    }
                }
                // The result is ignored by FFDrawerLayout, which dispatches every event normally
                // anyway.
                return false;
            }
        });

        tvMonth = root.findViewById(R.id.tv_month);
        tvYear = root.findViewById(R.id.tv_year);
        calendarView = root.findViewById(R.id.calendarView);

        calendarView.setOnYearChangeListener(new CalendarView.OnYearChangeListener() {
            @Override
            public void onYearChange(int year) {
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                mYear = calendar.getYear();
                mMonth = calendar.getMonth();
                mDay = calendar.getDay();

                // Months from the calendar start at 1, hence the -1 for the name array.
                tvMonth.setText(CalendarUtil.mMonthNameCh[mMonth - 1]);
                tvYear.setText(String.valueOf(mYear));
                // The today button hides only when the shown month is the current month; the day
                // does not matter.
                tvToday.setVisibility((mCurrentYear == mYear && mCurrentMonth == mMonth) ? View.INVISIBLE : View.VISIBLE);
                getCalendarSummary(mYear, mMonth, mDay);

                String scheduleDay = CalendarUtil.mWeekNameCh[calendar.getWeek()];
                String scheduleMonth = CalendarUtil.mMonthNameCh[mMonth - 1];
                if (calendar.isCurrentDay()) {
                    tvScheduleDay.setText(R.string.today);
                } else {
                    tvScheduleDay.setText(scheduleDay + " " + scheduleMonth + " " + mDay);
                }

                // Marks are month-scoped, so a selection that changes the month needs a refetch
                // for the active tab.
                if (!TextUtils.isEmpty(mCurrentCategory)) {
                    getCalendarMarkedDates(mCurrentCategory);
                }
            }
        });

        // Initial state is today, so the first summary request covers today.
        mCurrentYear = calendarView.getCurYear();
        mCurrentMonth = calendarView.getCurMonth();
        mYear = mCurrentYear;
        mMonth = mCurrentMonth;
        mDay = calendarView.getCurDay();

        tvMonth.setText(CalendarUtil.mMonthNameCh[mMonth - 1]);
        tvYear.setText(String.valueOf(mYear));

        drawer.setGestureDetector(mGestureDetector);

        mScheduleSummaryLl = root.findViewById(R.id.ll_schedule_summary);

        mRadioGroup = root.findViewById(R.id.radioGroup);
        tvPic = root.findViewById(R.id.tv_pic);
        tvVideo = root.findViewById(R.id.tv_video);
        tvFashion = root.findViewById(R.id.tv_fashion);
        tvPrize = root.findViewById(R.id.tv_prize);
        // Only the checked tab's label stays visible; each tab then reloads marks for its own
        // category.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideAllRadioBtnText();
                if (checkedId == R.id.rb_pic) {
                    tvPic.setVisibility(View.VISIBLE);
                    getCalendarMarkedDates(CATEGORY_PHOTO);
                } else if (checkedId == R.id.rb_video) {
                    tvVideo.setVisibility(View.VISIBLE);
                    getCalendarMarkedDates(CATEGORY_VIDEO);
                } else if (checkedId == R.id.rb_fashion) {
                    tvFashion.setVisibility(View.VISIBLE);
                    getCalendarMarkedDates(CATEGORY_FASHION);
                } else if (checkedId == R.id.rb_prize) {
                    tvPrize.setVisibility(View.VISIBLE);
                    getCalendarMarkedDates(CATEGORY_PRIZE);
                }
            }
        });

        mPageMirrorIv = root.findViewById(R.id.image);
        mContainer = root.findViewById(R.id.container);

        tvGotoScheduleList = root.findViewById(R.id.tv_goto_schedule_list);
        tvGotoScheduleList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoScheduleList();
            }
        });

        tvAddSchedule = root.findViewById(R.id.tv_add_schedule);
        // The enabled state is read once here, so a later config change does not restyle the
        // button.
        setTextViewDrawable(tvAddSchedule, R.mipmap.ffs_calender_add, R.mipmap.ffs_calender_add_disabled);

        tvAddSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is read again at click time. When input is disabled a tip is shown
                // instead of calling the listener.
                if (AppConfig.getInstance().isInputBoxEnable()) {
                    onAddScheduleClick();
                } else {
                    ContentLauncher.showCannotAddTips(mContext);
                }
            }
        });

        tvScheduleDay = root.findViewById(R.id.tv_schedule_day);
        tvToday = root.findViewById(R.id.tv_today);
        tvToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When today's month is after the shown month, the page animates as a forward (up)
                // fling, otherwise as a backward one; the move itself is done without the
                // calendar's own animation.
                if (mCurrentYear > mYear || (mCurrentYear == mYear && mCurrentMonth > mMonth)) {
                    startCalendarPageAnim(TYPE_FLING_UP);
                } else {
                    startCalendarPageAnim(TYPE_FLING_DOWN);
                }
                calendarView.scrollToCurrent(false);
            }
        });

        calendarPresenter = new CalendarPresenter();
        getCalendarSummary(mYear, mMonth, mDay);
    }

    private void setTextViewDrawable(TextView view, int enableDrawableId, int disableDrawableId) {
        boolean enable = AppConfig.getInstance().isInputBoxEnable();
        // Icon and text color both follow the same enabled flag; the icon sits at the left, 5 dp
        // from the text.
        Drawable imgAddScheduldDrawable = mContext.getResources().getDrawable(enable ? enableDrawableId : disableDrawableId);
        view.setCompoundDrawablesWithIntrinsicBounds(imgAddScheduldDrawable, null, null, null);
        view.setCompoundDrawablePadding(DeviceUtil.dip2px(5));
        view.setTextColor(mContext.getResources().getColor(enable ? R.color.color_title : R.color.color_light_gray));
    }

    /**
     * Rows are rebuilt from scratch each time. A null or empty list shows a single "no schedule"
     * line with 8 dp top margin.
     */
    private void showScheduleSummary(List<ScheduleItem> scheduleList) {
        mScheduleSummaryLl.removeAllViews();
        mScheduleSummaryLl.setVisibility(View.VISIBLE);
        // The link to the full list shows only for more than 3 items.
        tvGotoScheduleList.setVisibility(scheduleList != null && scheduleList.size() > 3 ? View.VISIBLE : View.GONE);
        if (scheduleList == null || scheduleList.size() == 0) {
            TextView tvContent = new TextView(mContext);
            tvContent.setText(R.string.no_schedule);
            tvContent.setTextColor(mContext.getResources().getColor(R.color.color_text));
            tvContent.setTextSize(12);
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lparams.setMargins(0, DeviceUtil.dip2px(8), 0, 0);
            tvContent.setLayoutParams(lparams);
            mScheduleSummaryLl.addView(tvContent);
            return;
        }

        int count;
        // More than 3 items show only 2 rows next to the link. For example, 5 items give 2 rows,
        // while 3 items give all 3 rows and no link.
        if (scheduleList.size() > 3) {
            count = 2;
        } else {
            count = scheduleList.size();
        }

        for (int i = 0; i < count; i++) {
            ScheduleItem scheduleItem = scheduleList.get(i);
            TextView tvContent = new TextView(mContext);
            View targetView = LayoutInflater.from(mContext)
                    .inflate(R.layout.view_calendar_summary_text, mScheduleSummaryLl, false);
            TextView textView =  targetView.findViewById(R.id.tv_time);
            // An item without dateTime hides its time label, keeping only the name.
            if (!TextUtils.isEmpty(scheduleItem.dateTime)) {
                textView.setText(CalendarUtil.getHourMinute(scheduleItem.dateTime));
            } else {
                textView.setVisibility(View.GONE);
            }
            TextView tvName = targetView.findViewById(R.id.tv_content);
            // Type "1" items show a "city-destination" pair built from the two city getters; all
            // others show the name.
            tvName.setText("1".equals(scheduleItem.type) ? scheduleItem.getCityName() + "-" + scheduleItem.getToCityName() : scheduleItem.name);
            // Each row opens the detail screen, passing its id under KEY_SCHEDULE_ID.
            targetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_SCHEDULE_ID", scheduleItem.id);
                    ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_SCHEDULE_DETAIL", bundle);
                }
            });
            mScheduleSummaryLl.addView(targetView);
        }
    }

    /**
     * The snapshot animation starts first so the image is showing before the live container moves.
     */
    private void startCalendarPageAnim(int type) {
        startPageMirrorAnim(type);
        startPageAnim(type);
    }

    /**
     * 翻页时让日历内容从下方或上方滑入
     */
    private void startPageAnim(int type) {
        // The snapshot image's height sets the distance, so the incoming page starts exactly one
        // snapshot-height away.
        int height = mPageMirrorIv.getHeight();
        int fromY;
        if (type == TYPE_FLING_UP) {
            fromY = height;
        } else {
            fromY = -height;
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, 0);
        animation.setDuration(ANIM_DURATION);
        mContainer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide the snapshot is hidden and replaced by a capture of the new
                // page, ready for the next flip.
                mPageMirrorIv.setVisibility(View.GONE);
                mCurrentPageMirrorPath = savePageMirrorFile();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void startPageMirrorAnim(int type) {
        // Only the first flip captures a snapshot here; later flips reuse the one saved when the
        // previous animation ended.
        if (TextUtils.isEmpty(mCurrentPageMirrorPath)) {
            //获取CalendarView截图文件的本地路径
            mCurrentPageMirrorPath = savePageMirrorFile();
        }
        FrescoUtil.loadingSDImage(mPageMirrorIv, mCurrentPageMirrorPath);
        mPageMirrorIv.setVisibility(View.VISIBLE);

        // The height is negated, so an up fling moves the snapshot to -height (off the top) and a
        // down fling to +height. This is the opposite side from where startPageAnim brings the new
        // page in.
        int height = -mPageMirrorIv.getHeight();
        int toY;
        if (type == TYPE_FLING_UP) {
            toY = height;
        } else {
            toY = -height;
        }
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, toY);
        animation.setDuration(ANIM_DURATION);
        mPageMirrorIv.startAnimation(animation);
    }

    /**
     * Captures the container's drawing cache as a JPEG. The cache folder is emptied, or created,
     * before each save, so only the newest snapshot stays on disk. The millisecond timestamp gives
     * each capture a distinct path.
     */
    private String savePageMirrorFile() {
        mContainer.setDrawingCacheEnabled(true);
        Bitmap bm = mContainer.getDrawingCache();

        String cacheDir = Environment.getExternalStorageDirectory() + "/fanfan/cache/";
        if (FileUtils.isFolderExist(cacheDir)) {
            FileUtils.deleteAllInFolder(cacheDir);
        } else {
            FileUtils.makeDirs(cacheDir);
        }
        String path = cacheDir + "calendar_page_" + System.currentTimeMillis() + ".jpg";
        ImageUtils.saveBitmapAsJPG(bm, new File(path));

        // Caching is switched off again once the bitmap is written.
        mContainer.setDrawingCacheEnabled(false);
        return path;
    }
}
