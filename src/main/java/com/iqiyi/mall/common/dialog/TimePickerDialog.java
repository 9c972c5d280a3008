/*
 * Lets the user pick an hour and a minute on two wheel pickers, and hands both chosen strings to
 * an OnTimePickerListener when the finish area is tapped. setDate stores a date and fills both
 * wheels. When that date is today and the user is not a fans-station user, the lists stop at the
 * current time. Position 0 of each wheel is a non-numeric placeholder, and the two selection
 * listeners keep both wheels on the placeholder together or both off it.
 */
package com.iqiyi.mall.common.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.base.BasePopUpDialog;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.NumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerDialog extends BasePopUpDialog implements View.OnClickListener{

    private LinearLayout mCloseLl;
    private LinearLayout mFinishLl;
    private WheelPicker mHourPicker;
    private WheelPicker mMinutePicker;
    private String mDate;
    private OnTimePickerListener onTimePickerListener;

    public TimePickerDialog(Context context) {
        super(context);
    }

    /**
     * Reads the clock on each call, so the cutoff reflects the moment the lists are rebuilt.
     */
    private int getHour(){
        Date date = new Date();
        return CalendarUtil.getField(date, Calendar.HOUR_OF_DAY);
    }

    private int getMinute(){
        Date date = new Date();
        return CalendarUtil.getField(date, Calendar.MINUTE);
    }

    /**
     * When restricted, returns the placeholder plus only the hours not later than now. At 14:23
     * that gives the placeholder and 00 through 14; otherwise it gives the placeholder followed by
     * all 24 hours.
     */
    private List<String> initHours(){
        String[] hourStr = {"暂无","00","01","02","03","04","05","06","07","08","09","10","11"
                ,"12","13","14","15","16","17","18","19","20","21","22","23"};

        List<String> hourList = new ArrayList<>();

        boolean fansStation = UserInfoGetter.getInstance().isFansStation();
        if (isToday() && !fansStation) {
            int hour = getHour();
            for (int i = 0, max = hourStr.length; i < max; i++) {
                String str = hourStr[i];
                // Non-numeric entries, that is the placeholder, are kept whatever the time.
                if(NumberUtils.isDigitsOnly(str)){
                    if(hour >= NumberUtils.parseInt(str)) {
                        hourList.add(str);
                    }
                }else{
                    hourList.add(str);
                }
            }
        } else {
            hourList.addAll(Arrays.asList(hourStr));
        }

        return hourList;
    }

    /**
     * The minute cut applies only when isLastHour is true, meaning the chosen hour is the last in
     * the restricted hour list, which is the current hour. At 14:23 that leaves the placeholder
     * and 00, 05, 10, 15, 20.
     */
    private List<String> initMinutes(boolean isLastHour){
        String[] minuteStr = {"暂无","00","05","10","15","20","25","30","35","40","45", "50", "55"};

        List<String> minuteList = new ArrayList<>();
        boolean fansStation = UserInfoGetter.getInstance().isFansStation();

        if (isToday() && !fansStation && isLastHour) {
            int minute = getMinute();
            for (int i = 0, max = minuteStr.length; i < max; i++) {
                String str = minuteStr[i];
                if(NumberUtils.isDigitsOnly(str)){
                    if(minute >= NumberUtils.parseInt(str)) {
                        minuteList.add(str);
                    }
                }else{
                    minuteList.add(str);
                }
            }
        } else {
            minuteList.addAll(Arrays.asList(minuteStr));
        }

        return minuteList;
    }

    /**
     * A null or empty mDate counts as not today, which leaves both lists unrestricted. Otherwise
     * the year, month and day values for mDate and for now are compared index by index.
     */
    private boolean isToday(){
        if (TextUtils.isEmpty(mDate)) {
            return false;
        }
        boolean result = false;
        int[] dateInfo = CalendarUtil.getYearMonthDay(mDate);
        int[] nowDate = CalendarUtil.getCurrentYearMonthDay();
        if(dateInfo[0] == nowDate[0]
                && dateInfo[1] == nowDate[1]
                && dateInfo[2] == nowDate[2]){
            result = true;
        }
        return result;
    }

    @Override
    public void addListener() {
        mCloseLl.setOnClickListener(this);
        mFinishLl.setOnClickListener(this);

        mHourPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object o, int position) {
                // Choosing the hour placeholder moves the minute wheel to its placeholder too.
                // Choosing a real hour pulls the minutes off the placeholder and rebuilds them,
                // restricted only when the last hour is chosen.
                if (position == 0) {
                    mMinutePicker.setSelectedItemPosition(0);
                } else {
                    if (mMinutePicker.getCurrentItemPosition() == 0){
                        mMinutePicker.setSelectedItemPosition(1);
                    }
                    //最后一个小时时，分钟不可选最后几个条目
                    boolean isLastHour = (position == mHourPicker.getData().size() - 1);
                    mMinutePicker.setData(initMinutes(isLastHour));
                }
            }
        });
        mMinutePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int index) {
                // Mirrors the hour wheel. Minutes are held on the placeholder while the hour is
                // there, and are pushed to the first real minute if the placeholder is chosen
                // under a real hour.
                if (mHourPicker.getCurrentItemPosition() == 0) {
                    picker.setSelectedItemPosition(0);
                }
                if (mHourPicker.getCurrentItemPosition() > 0 && index == 0) {
                    picker.setSelectedItemPosition(1);
                }
            }
        });
    }

    protected void findViewById(View view) {
        mCloseLl = view.findViewById(R.id.ll_close);
        mFinishLl = view.findViewById(R.id.ll_finish);
        mHourPicker = view.findViewById(R.id.hour_picker);
        mHourPicker.setCurved(true);
        mMinutePicker = view.findViewById(R.id.minute_picker);
        mMinutePicker.setCurved(true);
    }

    @Override
    public void initView(View view) {
        findViewById(view);
    }

    @Override
    public void onClick(View v) {
        // Finish reports the strings at the current positions, which can be the placeholders, and
        // does not dismiss the dialog.
        if (v.getId() == R.id.ll_close) {
            dismiss();
        } else if (v.getId() == R.id.ll_finish && onTimePickerListener != null) {
            String hour = mHourPicker.getData().get(mHourPicker.getCurrentItemPosition()).toString();
            String minute = mMinutePicker.getData().get(mMinutePicker.getCurrentItemPosition()).toString();
            onTimePickerListener.onTimeSelected(hour, minute);
        }
    }

    @Override
    public int providerLayoutId() {
        return R.layout.dialog_time_picker;
    }

    public void setOnTimePickerListener(OnTimePickerListener onTimePickerListener) {
        this.onTimePickerListener = onTimePickerListener;
    }

    /**
     * Needs the pickers bound by initView first. Minutes start unrestricted because no hour has
     * been chosen yet; the hour listener narrows them once it fires.
     */
    public void setDate(String date) {
        mDate = date;
        mHourPicker.setData(initHours());
        mMinutePicker.setData(initMinutes(false));
    }

    public interface OnTimePickerListener{
        void onTimeSelected(String hour, String minute);
    }
}
