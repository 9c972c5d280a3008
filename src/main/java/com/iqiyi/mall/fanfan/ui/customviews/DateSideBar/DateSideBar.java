/*
 * Draws a vertical, scrollable calendar strip of month headers, day numbers and weekday names,
 * with a rounded gradient highlight over the focused days. setDateList turns timestamp strings in
 * seconds into a newest-first month map, then into items whose y values are text baselines in
 * unscrolled content coordinates; onDraw subtracts mDateSideItemOffsetY to place them on screen.
 * Dragging changes that offset. On release the view either hit-tests a day or snaps to one near
 * the highlight, animates the scroll and reports the chosen timestamp. setFocusSideDates sizes the
 * highlight, and after each scroll ends the listener is asked for more past or future dates.
 */
package com.iqiyi.mall.fanfan.ui.customviews.DateSideBar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.NumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Items in mDateSideItems are ordered month, then day and weekday pairs, and every month has at
 * least one day, so in a non-empty list index 1 is the first day and size - 2 the last day;
 * scrolling, snapping and load-more checks rely on that.
 */
public class DateSideBar extends View {

    private static final String TAG = DateSideBar.class.getSimpleName();

    /**
     * Pixel sizes set in initParams from 2, 20, 40 and 8 dp respectively, used for gaps between
     * labels and around the highlight.
     */
    private int PADDING_SMALL;
    private int PADDING_NORMAL;
    private int PADDING_LARGE;
    private int PADDING;

    private Paint mMonthPaint, mDayPaint, mWeekPaint;
    private Paint mFocusBGPaint;

    private Context mContext;

    private Calendar mCalendar;
    private List<String> mDateList = new ArrayList<>();
    /**
     * Sorted indexes into mDateSideItems of the focused day items, replaced on every
     * getFocusItemsRect call.
     */
    private List<Integer> mFoucsSideItemIndexList = new ArrayList<>();

    private final String[] mNamesOfMonth = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "十一月", "十二月"};
    private final String[] mNamesOfWeek = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /**
     * downY is where the gesture began and decides tap versus drag; tempY is the last finger
     * position already applied to the scroll offset.
     */
    private float downY = 0;
    private float offsetY = 0;
    private float tempY;

    /**
     * Maximum total finger travel, in pixels, for a release to count as a tap.
     */
    private int MIN_DISTANCE_FOR_CLICK = 10;

    private int COLOR_TEXT;

    private final int MAX_DRAW_DAY_COUNT = 10;

    /**
     * Layout of every label: type 1 is a month, 2 a day number, 3 a weekday. Null until
     * setDateList is first called.
     */
    private List<DateSideItem> mDateSideItems;
    /**
     * mCurrentRect is the highlight in screen coordinates and is what onDraw paints;
     * mFocusItemsRect spans all focused days and mOrignRect only the first one, both in content
     * coordinates.
     */
    private RectF mCurrentRect;
    private RectF mFocusItemsRect;
    private RectF mOrignRect;

    private ValueAnimator mScrollItemAnim;
    /**
     * Current scroll in pixels, subtracted from each item's y when drawing, so larger values move
     * content up; the destination is the target of the running scroll animation.
     */
    private int mDateSideItemOffsetY = 0;
    private int mDateSideItemDestOffsetY = 0;

    private int monthNameHeight;
    private int dayTextHeight;
    private int weekTextHeight;

    /**
     * Drives the highlight rectangle, separately from the list scroll animator above.
     */
    private ValueAnimator animator;

    /**
     * Set once a tap or drag release picks a day; onTouchEvent swallows every event while it is
     * set, and it is cleared only when a highlight animation whose duration is not 500 ms starts.
     */
    private boolean locked = false;

    public interface OnDraggingListener {
        void stopDragging(long timeStamp);
    }

    private OnDraggingListener onDraggingListener;

    public interface OnLoadMoreDateListener {
        void onLoadPastDate(long timeStamp);

        void onLoadFutureDate(long timeStamp);
    }

    private OnLoadMoreDateListener onLoadMoreDateListener;

    public void setOnDraggingListener(OnDraggingListener onDraggingListener) {
        this.onDraggingListener = onDraggingListener;
    }

    public void setOnLoadMoreDateListener(OnLoadMoreDateListener onLoadMoreDateListener) {
        this.onLoadMoreDateListener = onLoadMoreDateListener;
    }

    public DateSideBar(Context context) {
        this(context, null);
    }

    public DateSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DateSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParams(context);
    }

    private void initParams(Context context) {
        mContext = context;
        mCalendar = Calendar.getInstance();

        this.COLOR_TEXT = Color.parseColor("#333333");
        this.PADDING_LARGE = dip2px(40);
        this.PADDING_SMALL = dip2px(2);
        this.PADDING_NORMAL = dip2px(20);
        this.PADDING = dip2px(8);

        mMonthPaint = new Paint();
        mMonthPaint.setColor(COLOR_TEXT);
        mMonthPaint.setTextSize(dip2px(11));
        mMonthPaint.setAntiAlias(true);
        monthNameHeight = (int) mMonthPaint.getFontSpacing(); // 字符串的高度

        mDayPaint = new Paint();
        mDayPaint.setColor(COLOR_TEXT);
        mDayPaint.setTextSize(dip2px(16));
        mDayPaint.setAntiAlias(true);
        dayTextHeight = (int) mDayPaint.getFontSpacing(); // 字符串的高度

        mWeekPaint = new Paint();
        mWeekPaint.setColor(COLOR_TEXT);
        mWeekPaint.setTextSize(dip2px(11));
        mWeekPaint.setAntiAlias(true);
        weekTextHeight = (int) mWeekPaint.getFontSpacing(); // 字符串的高度

        mFocusBGPaint = new Paint();
        mFocusBGPaint.setStyle(Paint.Style.FILL);
        // The gradient runs over canvas y 0 to 400 px and is clamped beyond that, so the
        // highlight's colours depend on where it sits on screen, not on its own height.
        Shader mShader = new LinearGradient(0, 0, 0, 400, Color.parseColor("#5788EA"), Color
                .parseColor("#8CA7FF"), Shader.TileMode.CLAMP);
        mFocusBGPaint.setShader(mShader);
        mFocusBGPaint.setAntiAlias(true);
    }

    private void drawMonthAtTop(Canvas canvas, int focusFrontIndex) {
        // Walks back from the focused day to the nearest month header and pins that header's text
        // at the top of the view, at baseline monthNameHeight.
        for (int i = focusFrontIndex - 1; i >= 0; i--) {
            DateSideItem tempDateSideItem = mDateSideItems.get(i);
            if (tempDateSideItem.type == 1) {
                mMonthPaint.setColor(COLOR_TEXT);
                canvas.drawText(tempDateSideItem.text, tempDateSideItem.x, monthNameHeight,
                        mMonthPaint);
                break;
            }
        }
    }

    private void drawFocusSideItemBackground(Canvas canvas) {
        //画top到下选中日期滚动条的背景
        if (mCurrentRect == null) {
            return;
        }
        final int radius = DeviceUtil.dip2px(16f);
        canvas.drawRoundRect(mCurrentRect, radius, radius, mFocusBGPaint);
    }

    /**
     * 渲染日历item内容，本方法只负责渲染，不做其他操作
     */
    private void drawDateSideItem(Canvas canvas, DateSideItem dateSideItem) {
        //超出屏幕的dateSideItem直接跳过
        if ((dateSideItem.y - mDateSideItemOffsetY) < 0 || (dateSideItem.y - mDateSideItemOffsetY) > DeviceUtil
                .getScreenHeight()) {
            // Reached when the baseline is above the view top or below the screen height, so
            // off-screen labels are not drawn.
            return;
        }

        //item自身的渲染
        Paint paint = getPaint(dateSideItem.type);
        // Labels whose baseline lies inside the highlight turn white so they stay readable on the
        // gradient.
        paint.setColor(
                mCurrentRect != null && mCurrentRect.contains(dateSideItem.x,
                        dateSideItem.y - mDateSideItemOffsetY) ? Color.WHITE : COLOR_TEXT);
        canvas.drawText(dateSideItem.text, dateSideItem.x, dateSideItem.y - mDateSideItemOffsetY,
                getPaint(dateSideItem.type));

        //判断是否需要在顶部画上月份
        if (mFoucsSideItemIndexList.isEmpty()) {
            return;
        }
        // The month is pinned only when the loop reaches the top focused day and the scroll
        // animator exists but has stopped, so the header does not sit over a moving list.
        DateSideItem topFocusItem = mDateSideItems.get(mFoucsSideItemIndexList.get(0));
        if (dateSideItem.timeStamp == topFocusItem.timeStamp && topFocusItem.type == 2 && mScrollItemAnim != null && !mScrollItemAnim.isRunning()) {
            drawMonthAtTop(canvas, mFoucsSideItemIndexList.get(0));
        }
    }

    private Paint getPaint(int type) {
        // Type 1 is a month header and 2 a day number; any other type uses the weekday paint.
        if (type == 1) {
            return mMonthPaint;
        } else if (type == 2) {
            return mDayPaint;
        }
        return mWeekPaint;
    }

    /** 获取时间点的索引 */
    private int getDateSideItemIndex(long timeStamp) {
        if (mDateSideItems == null || mDateSideItems.size() == 0) {
            return -1;
        }
        // Linear scan that matches only day items and returns the first match, or -1 if none.
        for (int i = 0; i < mDateSideItems.size(); i++) {
            DateSideItem item = mDateSideItems.get(i);
            if (item.type == 2 && item.timeStamp == timeStamp) {
                return i;
            }
        }
        return -1;
    }

    private int dip2px(int dpValue) {
        // Rounds to the nearest pixel: 2 dp at density 2.75 is 5.5, and adding 0.5 truncates to 6.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /***
     * 根据焦点item坐标生成焦点样式矩形
     */
    public RectF getFocusItemsRect(List<String> focusItemDates) {
        // Side effect: the focus index list is replaced by these dates' indexes, and
        // drawDateSideItem uses its first entry for the pinned month. Dates that match no day item
        // are dropped.
        mFoucsSideItemIndexList.clear();
        for (String timestamp : focusItemDates) {
            int dateSideItemIndex = getDateSideItemIndex(NumberUtils.parseLong(timestamp));
            if (dateSideItemIndex >= 0) {
                mFoucsSideItemIndexList.add(dateSideItemIndex);
            }
        }
        Collections.sort(mFoucsSideItemIndexList);
        // Null when none of the dates matched a day item.
        if (mFoucsSideItemIndexList == null || mFoucsSideItemIndexList.size() <= 0) {
            return null;
        }
        DateSideItem focusSideTopItem = mDateSideItems.get(mFoucsSideItemIndexList.get(0));
        DateSideItem focusSideBottomItem = mDateSideItems
                .get(mFoucsSideItemIndexList.get(mFoucsSideItemIndexList.size() - 1));

        // left is 8 dp left of the top day's text and right mirrors it across the view width,
        // centring the box. Example: width 100 and x 40 give left 32 and right 68.
        int left = focusSideTopItem.x - PADDING;
        int right = getWidth() - left;
        // top is 8 dp above the top day's text (baseline minus line height); bottom is the bottom
        // day's baseline plus 2 dp, one day line height and 8 dp, reaching down over its weekday
        // label.
        int top = focusSideTopItem.y - focusSideTopItem.h - PADDING;
        int bottom = focusSideBottomItem.y + PADDING_SMALL + focusSideBottomItem.h + PADDING;

        RectF rect = new RectF();
        rect.left = left;
        rect.right = right;
        rect.top = top;
        rect.bottom = bottom;
        return rect;
    }

    /**
     * 执行选中item矩形滚动过渡动画
     * @param start 开始矩形
     * @param end 结束矩形
     * @param duration 动画时长
     * @param spring 是否弹性过渡
     */
    private void startFocusItemAnim(final RectF start, final RectF end, int duration,
            boolean spring) {
        if (start == null || end == null) {
            return;
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // Scroll target captured at start; each frame subtracts it so the content-coordinate
        // rectangles land where the content will rest once the scroll finishes.
        final int offsetY = mDateSideItemDestOffsetY;
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (mCurrentRect == null) {
                    mCurrentRect = new RectF();
                }
                // Only top and bottom are interpolated; left and right stay at the start values.
                mCurrentRect.left = start.left;
                mCurrentRect.right = start.right;
                mCurrentRect.top = start.top + (int) ((end.top - start.top) * valueAnimator
                        .getAnimatedFraction()) - offsetY;
                mCurrentRect.bottom = start.bottom + (int) ((end.bottom - start.bottom)
                        * valueAnimator.getAnimatedFraction()) - offsetY;
                invalidate();
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The 500 ms collapse started on touch-down leaves locked as is; other durations,
                // such as the 1000 ms expansion from setFocusSideDates, unlock touch input.
                if (duration == 500) {
                    return;
                } else {
                    locked = false;
                }
            }
        });
        // Spring easing overshoots and settles, making the highlight bounce into place.
        if (spring) {
            animator.setInterpolator(new SpringScaleInterpolator(0.9f));
        }

        animator.start();
    }

    /**
     * 执行整体日期列表滚动动画
     * @param originOffset 初始偏移量
     * @param destOffset 结束偏移量
     * @param duration 动画时长ms为单位
     */
    private void startScrollItemAnim(final int originOffset, final int destOffset,
            final int duration) {
        // The target is stored before the running check, so a call during a scroll only retargets
        // it; the end listener then chains a 300 ms scroll from wherever the first one stopped.
        mDateSideItemDestOffsetY = destOffset;
        if (mScrollItemAnim != null && mScrollItemAnim.isRunning()) {
            return;
        }
        mScrollItemAnim = ValueAnimator.ofFloat(0, 1);
        mScrollItemAnim.setDuration(duration);
        mScrollItemAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Linear in the animated fraction: origin 0, destination 300 and fraction 0.5 give
                // an offset of 150.
                mDateSideItemOffsetY = (int) (originOffset + (destOffset - originOffset) * valueAnimator
                        .getAnimatedFraction());
                invalidate();
            }
        });
        mScrollItemAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mDateSideItemOffsetY != mDateSideItemDestOffsetY && mScrollItemAnim != null) {
                    mScrollItemAnim.cancel();
                    mScrollItemAnim = null;
                    startScrollItemAnim(mDateSideItemOffsetY, mDateSideItemDestOffsetY, 300);
                }
                //判断滑动动画结束之后是否需要load更多的数据
                judgeLoadMoreDates();
            }
        });
        mScrollItemAnim.start();
    }

    /** 滑动之后是否需要load更多 */
    private void judgeLoadMoreDates() {
        // Newest dates come first, so past dates lie below. When the last day item (index size -
        // 2) has its baseline above the view bottom, earlier dates are requested with its
        // timestamp.
        if (hasPastDate) {
            //先查找下最后一个DateSideItem
            int index = mDateSideItems.size() - 2;
            if (index < 0) {
                return;
            }
            DateSideItem dateSideItem = mDateSideItems.get(index);
            if (dateSideItem.y - mDateSideItemOffsetY < getHeight()) {
                if (onLoadMoreDateListener != null) {
                    Log.i(TAG, "judgeLoadMoreDates: load past date");
                    onLoadMoreDateListener.onLoadPastDate(dateSideItem.timeStamp);
                }
            }
        }
        if (hasFutureDate) {
            // This return skips only the future-date check; the past-date request above has
            // already been made.
            if (mDateSideItems.size() < 2) {
                return;
            }
            // Index 1 is the first day. If its baseline is still below the top edge, the start of
            // the list is showing, so later dates are requested.
            DateSideItem dateSideItem = mDateSideItems.get(1);
            if (dateSideItem.y - mDateSideItemOffsetY > 0) {
                if (onLoadMoreDateListener != null) {
                    Log.i(TAG, "judgeLoadMoreDates: load future date");
                    onLoadMoreDateListener.onLoadFutureDate(dateSideItem.timeStamp);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画日历背景条
        drawFocusSideItemBackground(canvas);
        //画日历列表item
        if (mDateSideItems != null && mDateSideItems.size() > 0) {
            for (DateSideItem item : mDateSideItems) {
                drawDateSideItem(canvas, item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(locked){
            // While a selected day is settling, events are consumed without scrolling.
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                tempY = downY;
                // Touch-down collapses the highlight back to the first focused date before the
                // drag begins.
                startDragging();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                // A finger moving down 12 px lowers the offset by 12, so the content follows the
                // finger. tempY advances by the same truncated amount, so the dropped fraction is
                // counted on the next move.
                offsetY = moveY - tempY;
                mDateSideItemOffsetY -= (int) offsetY;
                tempY += (int) offsetY;
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at 100 and up at 108 is 8 px, within the 10 px limit, so it is a
                // tap; anything farther snaps to a day.
                if (Math.abs(event.getY() - downY) <= MIN_DISTANCE_FOR_CLICK) {
                    onItemclick(downY);
                } else {
                    stopDragging();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDragging();
                break;
        }
        // Redraws after every event so drag offsets show at once; returning true keeps the rest of
        // the gesture coming to this view.
        invalidate();
        return true;
    }

    /** 触发点击事件 */
    private void onItemclick(float downY) {
        if (mDateSideItems == null || mDateSideItems.isEmpty()) {
            return;
        }
        for (DateSideItem tempItem : mDateSideItems) {
            if (tempItem.type != 2) {
                continue;
            }
            // Hit test in content coordinates: the tap must fall between 8 dp above a day's text
            // top and 20 dp below its baseline. Every day whose band contains the tap is handled.
            if (downY + mDateSideItemOffsetY <= tempItem.y + PADDING_NORMAL && downY + mDateSideItemOffsetY >= tempItem.y - tempItem.h - PADDING) {
                scrollToFocusSideDate(String.valueOf(tempItem.timeStamp));

                if (onDraggingListener != null) {
                    onDraggingListener.stopDragging(tempItem.timeStamp);
                    // Touch is locked only when a listener received the selection.
                    locked = true;
                }
            }
        }
    }

    private void stopDragging() {
        // Without a highlight there is no reference point, so nothing snaps.
        if (mDateSideItems == null || mDateSideItems.size() == 0 || mCurrentRect == null) {
            return;
        }
        DateSideItem tempItem = null;
        for (int i = 0; i < mDateSideItems.size(); i++) {
            DateSideItem item = mDateSideItems.get(i);
            if (item.type == 2) {
                int x = item.x;
                int y = item.y - mDateSideItemOffsetY;
                // Picks the first day whose screen baseline is at or below the highlight's
                // vertical centre or inside the highlight, and falls back to the last day (index
                // size - 2). Example: highlight 100 to 200, centre 150; days at 40 and 90 are
                // skipped and a day at 130, inside the box, wins.
                if (y - (int) (mCurrentRect.bottom + mCurrentRect.top) / 2 < 0 && !mCurrentRect
                        .contains(x, y) && mDateSideItems.size() - 2 != i) {
                    continue;
                }
                tempItem = item;
                break;
            }
        }
        if (tempItem != null) {
            scrollToFocusSideDate(String.valueOf(tempItem.timeStamp));

            if (onDraggingListener != null) {
                onDraggingListener.stopDragging(tempItem.timeStamp);
            }
            locked = true;
        }
    }

    private void startDragging() {
        startRolling();
    }

    public void startRolling() {
        // Compares references: after one collapse both fields hold the same rectangle, so later
        // touches skip this until setFocusSideDates builds new rectangles.
        if (mFocusItemsRect != mOrignRect) {
            startFocusItemAnim(mFocusItemsRect, mOrignRect, 500, true);
            mFocusItemsRect = mOrignRect;
        }
    }

    /**
     * 滚动到指定日期
     */
    public void scrollToFocusSideDate(String timeStamp) {
        if (TextUtils.isEmpty(timeStamp)) {
            return;
        }
        if(mDateSideItems == null || mDateSideItems.size()  <= 0 ){
            return;
        }
        int dateSideItemIndex = getDateSideItemIndex(NumberUtils.parseLong(timeStamp));
        if (dateSideItemIndex >= 0 && dateSideItemIndex < mDateSideItems.size()) {
            DateSideItem item = mDateSideItems.get(dateSideItemIndex);
            // The target puts the chosen day where the first day (index 1) sits at offset 0.
            // Example: first day at y 60 and chosen day at y 460 give offset 400.
            DateSideItem firstItem = mDateSideItems.get(1);
            int destOffsetY = item.y - firstItem.y;
            if (destOffsetY != mDateSideItemOffsetY) {
                startScrollItemAnim(mDateSideItemOffsetY, destOffsetY, 300);
            }
        }
    }

    /**
     * 设置整个dates，以时间戳List形式
     */
    public void setDateList(List<String> dateList) {
        // The first day is saved before the rebuild so its screen position can be kept.
        DateSideItem prevFirstItem = null;
        if (mDateSideItems != null && mDateSideItems.size() > 1) {
            prevFirstItem = mDateSideItems.get(1);
        }
        mDateList.clear();
        mDateList.addAll(dateList);
        // Item x values use the current getWidth(), so labels are centred for the width at the
        // time of the call.
        mDateSideItems = generateDateSideItems(transformDate(mDateList));
        if (mDateSideItems != null && mDateSideItems.size() > 0 && prevFirstItem != null) {
            int dateSideItemIndex = getDateSideItemIndex(prevFirstItem.timeStamp);
            if (dateSideItemIndex >= 0) {
                DateSideItem newDateSideItem = mDateSideItems.get(dateSideItemIndex);
                // Offset and target both shift by how far that day moved, so newly prepended later
                // dates do not make the view jump. Example: the day was at y 60 and is now at 500,
                // so the offset grows by 440.
                int deltaY = newDateSideItem.y - prevFirstItem.y;
                mDateSideItemDestOffsetY = mDateSideItemOffsetY += deltaY; //位移补偿
            }
        }
        invalidate();
    }

    public String getMonthText(int t) {
        // t is a month number from 1 to 12; 1 returns the first name.
        return mNamesOfMonth[t - 1];
    }

    private Map<String, Set<String>> transformDate(List<String> timestampList) {

        // Keys are "year-MM" with a zero-padded month, so the reversed string order puts the
        // newest month first.
        Map<String, Set<String>> monthWeekDayMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o2.compareTo(o1);
            }
        });

        for (int i = 0; i < timestampList.size(); i++) {
            if (TextUtils.isEmpty(timestampList.get(i))) {
                continue;
            }
            // Timestamps are in seconds; the shared Calendar converts them in the device's default
            // time zone.
            mCalendar.setTimeInMillis(NumberUtils.parseLong(timestampList.get(i)) * 1000);
            int dayOfMonth = mCalendar.get(Calendar.DAY_OF_MONTH);
            final int year = mCalendar.get(Calendar.YEAR);
            final int month = mCalendar.get(Calendar.MONTH) + 1;
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, matching mNamesOfWeek once 1 is subtracted.
            final int weekOfMonth = mCalendar.get(Calendar.DAY_OF_WEEK);
            // Entries read "dd-WEEKDAY-timestamp"; padding the day to two digits makes reversed
            // string order put later days first within a month. Duplicate timestamps collapse into
            // one entry.
            String dayStr = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
            String monthStr = month < 10 ? "0" + month : "" + month;
            String yearMonthKey = year + "-" + monthStr;

            if (monthWeekDayMap.containsKey(yearMonthKey)) {
                Set<String> dayWeekSet = monthWeekDayMap.get(yearMonthKey);
                dayWeekSet.add(
                        dayStr + "-" + mNamesOfWeek[weekOfMonth - 1] + "-" + timestampList.get(i));
            } else {
                Set<String> dayWeekSet = new TreeSet<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });
                dayWeekSet.add(
                        dayStr + "-" + mNamesOfWeek[weekOfMonth - 1] + "-" + timestampList.get(i));
                monthWeekDayMap.put(yearMonthKey, dayWeekSet);
            }
        }

        return monthWeekDayMap;
    }

    private List<DateSideItem> generateDateSideItems(Map<String, Set<String>> monthWeekDayMap) {
        List<DateSideItem> items = new ArrayList<>();
        Iterator iter = monthWeekDayMap.keySet().iterator();
        boolean isFirstMont = true;
        int top = 0;

        while (iter.hasNext()) {
            Object rawKey = iter.next();

            // The part after the dash in the "year-MM" key is the month number.
            int monthStr = NumberUtils.parseInt(rawKey.toString().split("-")[1]);
            String monthName = mNamesOfMonth[monthStr - 1];

            int monthTextWidth = (int) mMonthPaint.measureText(monthName);

            DateSideItem dateSideMonthItem = new DateSideItem();
            dateSideMonthItem.text = monthName;
            dateSideMonthItem.type = 1;
            dateSideMonthItem.w = monthTextWidth;
            dateSideMonthItem.h = monthNameHeight;
            dateSideMonthItem.x = (getWidth() - monthTextWidth) / 2;

            // The first month's baseline is one line height down so its text starts at y 0; each
            // later month sits one line plus 20 dp below the previous weekday label.
            if (isFirstMont) {
                isFirstMont = false;
                dateSideMonthItem.y = monthNameHeight;
                top = dateSideMonthItem.y;
            } else {
                dateSideMonthItem.y = top + dateSideMonthItem.h + PADDING_NORMAL;
                top = dateSideMonthItem.y;
            }

            items.add(dateSideMonthItem);
            boolean isFirstDay = true;

            Set<String> dayWeekSet = monthWeekDayMap.get(rawKey);
            Iterator dayWeekIterator = dayWeekSet.iterator();
            while (dayWeekIterator.hasNext()) {
                Object dayWeekKey = dayWeekIterator.next();

                String dayStr = dayWeekKey.toString().split("-")[0];

                String timeStamp = dayWeekKey.toString().split("-")[2];

                DateSideItem dateSideDayItem = new DateSideItem();

                int dayTextWidth = (int) mDayPaint.measureText(dayStr);

                dateSideDayItem.type = 2;
                dateSideDayItem.timeStamp = NumberUtils.parseLong(timeStamp);
                dateSideDayItem.text = dayStr;
                dateSideDayItem.w = dayTextWidth;
                dateSideDayItem.h = dayTextHeight;
                dateSideDayItem.x = (getWidth() - dayTextWidth) / 2;
                dateSideDayItem.y = top + dateSideDayItem.h + (isFirstDay ? PADDING_NORMAL : PADDING_LARGE);

                top = dateSideDayItem.y;
                items.add(dateSideDayItem);

                String weekStr = dayWeekKey.toString().split("-")[1];
                DateSideItem dateSideWeekItem = new DateSideItem();
                int weekTextWidth = (int) mWeekPaint.measureText(weekStr);

                dateSideWeekItem.type = 3;
                dateSideWeekItem.text = weekStr;
                dateSideWeekItem.w = weekTextWidth;
                dateSideWeekItem.h = weekTextHeight;
                dateSideWeekItem.x = (getWidth() - weekTextWidth) / 2;
                // The weekday baseline sits one weekday line plus 2 dp below its day, and top
                // follows the last label placed.
                dateSideWeekItem.y = dateSideDayItem.y + dateSideWeekItem.h + PADDING_SMALL;

                top = dateSideWeekItem.y;
                items.add(dateSideWeekItem);
                isFirstDay = false;
            }
        }
        return items;
    }

    public void setFocusSideDates(List<String> focusSideDates) {
        // Needs setDateList first, and the first focus date must be one of the listed strings.
        if (mDateList == null || mDateList.size() == 0) {
            return;
        }
        if (focusSideDates == null || focusSideDates.size() == 0) {
            return;
        }

        int index = mDateList.indexOf(focusSideDates.get(0));
        if (index >= 0) {
            // Both calls rewrite the focus index list, so afterwards it holds only the first
            // date's index. The highlight then grows from the first date to the full range over
            // 1000 ms, which also unlocks touch.
            mFocusItemsRect = getFocusItemsRect(focusSideDates);
            mOrignRect = getFocusItemsRect(focusSideDates.subList(0, 1));
            startFocusItemAnim(mOrignRect, mFocusItemsRect, 1000, true);
        }
    }

    /**
     * Set by the caller to say more dates exist beyond each end; judgeLoadMoreDates asks only in
     * the flagged directions.
     */
    private boolean hasFutureDate = false;
    private boolean hasPastDate = false;

    public void setHasFutureDate(boolean hasFutureDate) {
        this.hasFutureDate = hasFutureDate;
    }

    public void setHasPastDate(boolean hasPastDate) {
        this.hasPastDate = hasPastDate;
    }
}
