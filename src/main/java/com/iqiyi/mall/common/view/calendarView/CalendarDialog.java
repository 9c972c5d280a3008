/*
 * Shows a pop-up month calendar and reports the date the user confirms. findViewById binds the
 * views and labels the header with the view's current year and month, and addListener routes the
 * header buttons and calendar callbacks back into this class. Selecting a day relabels the header
 * and, when a listener is set, caches its year, month and day. Finish reads the calendar's
 * selected day and passes it to OnCalendarListener.onDateSelect. scrollToCalendar, setEndRange and
 * setMarkDate dereference mCalendarView, so findViewById must run before them.
 */
package com.iqiyi.mall.common.view.calendarView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.base.BasePopUpDialog;
import com.iqiyi.mall.common.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class CalendarDialog extends BasePopUpDialog implements View.OnClickListener, CalendarView.OnYearChangeListener, CalendarView.OnCalendarSelectListener {

    private LinearLayout mPreviousMonthLl,mNextMonthLl,mCloseLl,mFinishLl;
    private CalendarView mCalendarView;
    private TextView mMonthTv;
    /**
     * Holds the chosen date. It starts as the view's current day, changes on selection only while
     * a listener is set, and is reloaded from the selected calendar on finish.
     */
    private int mYear,mMonth,mDay;

    private OnCalendarListener onCalendarListener;
    private HashMap<String, Calendar> mMarkMap;

    public CalendarDialog(Context context) {
        super(context);
    }

    //初始化日历和月份显示
    @Override
    public void initView(View view){
        findViewById(view);
    }

    @Override
    public void addListener() {
        mPreviousMonthLl.setOnClickListener(this);
        mNextMonthLl.setOnClickListener(this);
        mCloseLl.setOnClickListener(this);
        mFinishLl.setOnClickListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
    }

    @Override
    public int providerLayoutId() {
        return R.layout.dialog_calendar;
    }

    protected void findViewById(final View view) {
        mCalendarView = (CalendarView) view.findViewById(R.id.calendarView);
        mPreviousMonthLl = (LinearLayout) view.findViewById(R.id.ll_previous_month);
        mNextMonthLl = (LinearLayout) view.findViewById(R.id.ll_next_month);
        mMonthTv = (TextView) view.findViewById(R.id.tv_month);
        mCloseLl = (LinearLayout) view.findViewById(R.id.ll_close);
        mFinishLl = (LinearLayout) view.findViewById(R.id.ll_finish);

        mYear = mCalendarView.getCurYear();
        mMonth = mCalendarView.getCurMonth();
        mDay = mCalendarView.getCurDay();

        // Pads one-digit months so month 3 becomes "03" and the label reads year/03, the same
        // format onCalendarSelect uses.
        String tempMonth = mMonth < 10 ? "0" + mMonth : mMonth + "";
        mMonthTv.setText(mYear + "/" + tempMonth);
    }

    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        //月份标志显示
        if (mMonthTv != null) {
            int month  = calendar.getMonth();
            String tempMonth = month < 10 ? "0" + month : month + "";
            mMonthTv.setText(calendar.getYear() + "/" + tempMonth);
        }
        // Without a listener the cache is left as is, because finish has nowhere to report it.
        if(onCalendarListener != null ){
            mYear = calendar.getYear();
            mMonth = calendar.getMonth();
            mDay = calendar.getDay();
        }
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ll_previous_month){
            onPreMonthClick();
        }else if(view.getId() == R.id.ll_next_month){
            onNextMonthClick();
        }else if(view.getId() == R.id.ll_close){
            dismiss();
        }else if(view.getId() == R.id.ll_finish){
            // This if has no braces, so it governs the whole if/else below. With no listener,
            // finish does nothing; it shows no toast and does not dismiss.
            if(onCalendarListener != null)
            if(mYear ==0){
                ToastUtils.showText(mContext, R.string.common_date_select_tips);
            }else{
                // The values are read again from getSelectedCalendar rather than taken from the
                // cache, so the reported date is whatever the view has selected at this moment.
                mYear = mCalendarView.getSelectedCalendar().getYear();
                mMonth = mCalendarView.getSelectedCalendar().getMonth();
                mDay = mCalendarView.getSelectedCalendar().getDay();
                onCalendarListener.onDateSelect(mYear,mMonth,mDay);
            }
        }
    }

    /**
     * 下个月
     */
    public void onNextMonthClick() {
        if(mCalendarView!=null){
            mCalendarView.scrollToNext(true);
        }
    }


    /**
     * 上个月
     */
    public void onPreMonthClick() {
        if(mCalendarView!=null){
            mCalendarView.scrollToPre(true);
        }
    }


    public void scrollToCalendar(int year,int month,int day){
        mCalendarView.scrollToCalendar(year,month,day,true);
    }

    public void setEndRange(int year,int month,int day){
        // Only the end of the range can change; the start is fixed at year 1970, month 1, day 1.
        mCalendarView.setRange(1970, 1, 1, year, month, day);
    }

    /**
     * Replaces all marks with those in list. Entries are keyed by toString, so calendars with the
     * same string keep only the last one. A null list throws when the loop starts.
     */
    public void setMarkDate(List<Calendar> list){
        if(mMarkMap == null ){
            mMarkMap = new HashMap<>();
        }
        mMarkMap.clear();
        for(Calendar dateTime:list){
            mMarkMap.put(dateTime.toString(),dateTime);
        }
        mCalendarView.setSchemeDate(mMarkMap);
    }

    public void setOnCalendarListener(OnCalendarListener onCalendarListener) {
        this.onCalendarListener = onCalendarListener;
    }


    public interface OnCalendarListener{
        void onDateSelect(int year, int month, int day);
    }

}
