/*
 * Provides a form screen that adds a new schedule entry or edits an existing one, with a theme,
 * city, date, time and optional address. initParams reads the "param" bundle to pick the mode and
 * create the matching presenter. findViewByIds prefills the fields from the passed item in edit
 * mode, so it depends on initParams having run first. The city, date and time pickers write
 * display text and tags, and every change re-runs the submit-button check. onAddClick builds a
 * request from that view state and sends it through the presenter. A returned id finishes the
 * flow; otherwise the conflicting schedules are listed and the user must confirm again.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.TimePickerDialog;
import com.iqiyi.mall.common.dialog.address.AddressPickerDialog;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.common.view.calendarView.CalendarDialog;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.util.SpecialCharFilter;
import com.iqiyi.mall.fanfan.presenter.AddSchedulePresenter;
import com.iqiyi.mall.fanfan.presenter.EditSchedulePresenter;
import com.iqiyi.mall.fanfan.ui.customviews.AddScheduleButton;

import java.text.SimpleDateFormat;
import java.util.List;

@Route(path ="/app/ACTIVITY_ADD_TIME")
public class FFAddTimeActivity extends FFBaseActivity {

    /**
     * Only one of the two presenters is created, chosen by editable in initParams; the other stays
     * null.
     */
    private AddSchedulePresenter addPresenter;
    private EditSchedulePresenter editPresenter;
    private EditText themeInput, addressInput;
    private TextView cityText, dateText, timeText;
    /**
     * conflictsLayout receives one generated TextView per conflicting item, and conflictContainer
     * is the block made visible around it.
     */
    private LinearLayout conflictsLayout;
    private TextView conflictText;
    private LinearLayout conflictContainer;
    private AddScheduleButton addButton;

    /**
     * True when an existing item is being edited; this decides whether the request carries an id
     * and goes through editPresenter.
     */
    private boolean editable;
    /**
     * Starts as the KEY_DATE value and is replaced by CalendarUtil.getTimeStamp after a calendar
     * pick; it is passed to both the calendar and the time picker.
     */
    private String date;

    private ScheduleItem scheduleItem;
    private boolean scheduleChanged = false;  // 日程内容是否改变

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_time);
        setTitle(R.string.edit_schedule_time);
    }

    @Override
    public void findViewByIds(View contentView) {
        conflictText = contentView.findViewById(R.id.tv_conflict);
        conflictsLayout = contentView.findViewById(R.id.ll_conflicts);
        conflictContainer = contentView.findViewById(R.id.ll_conflict_container);
        themeInput = contentView.findViewById(R.id.et_input_theme);
        themeInput.setFilters(new InputFilter[]{
                new SpecialCharFilter(),
        });
        addressInput = contentView.findViewById(R.id.et_input_address);
        addressInput.setFilters(new InputFilter[]{
                new SpecialCharFilter(),
        });
        cityText = contentView.findViewById(R.id.tv_city);
        dateText = contentView.findViewById(R.id.tv_date);
        timeText = contentView.findViewById(R.id.tv_time);
        addButton = contentView.findViewById(R.id.btn_add_schedule);
        // Only updateSubmitButton enables the button. In edit mode cityText is not prefilled, so
        // the form stays incomplete until a city is picked.
        addButton.setEnabled(false);

        if (editable) {
            dateText.setText(scheduleItem.getDate());
            String time;
            if (!TextUtils.isEmpty(scheduleItem.getTime())) {
                time = scheduleItem.getTime();
            } else {
                time = getString(R.string.none);
            }
            timeText.setText(time);
            // The tag keeps the raw time string; onAddClick converts it and showConflicts compares
            // it with each conflicting item's time.
            timeText.setTag(time);
            themeInput.setText(scheduleItem.name);
            // Setting the cursor to the end assumes name and location are non-null, or length()
            // throws.
            themeInput.setSelection(scheduleItem.name.length());
            addressInput.setText(scheduleItem.location);
            addressInput.setSelection(scheduleItem.location.length());
        }
    }

    @Override
    public void addListener() {
        // Both watchers only re-evaluate the button. The address is not required by
        // isInputComplete, but editing it still triggers the check.
        themeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initParams() {
        // The intent must carry a "param" bundle; without it getBundleExtra returns null and the
        // next line throws.
        Bundle params = getIntent().getBundleExtra("param");
        editable = params.getBoolean("KEY_EDITABLE");
        date = params.getString("KEY_DATE");
        if (editable) {
            editPresenter = new EditSchedulePresenter();
            scheduleItem = (ScheduleItem) params.getSerializable("KEY_SCHEDULE_ITEM");
        } else {
            addPresenter = new AddSchedulePresenter();
        }
    }

    /**
     * Requires theme, date, time and city to be non-empty; the address is optional. A time showing
     * the "none" text counts as filled.
     */
    private boolean isInputComplete() {
        if (TextUtils.isEmpty(themeInput.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(dateText.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(timeText.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(cityText.getText().toString())) {
            return false;
        }
        return true;
    }

    private void updateSubmitButton() {
        addButton.setEnabled(isInputComplete());
    }

    public void onCitySelect(View v) {
        showAddressPicker((TextView) v);
    }


    public void showAddressPicker(TextView textView) {
        AddressPickerDialog addressPicker = new AddressPickerDialog(this);
        addressPicker.setOnAddressPickerListener(new AddressPickerDialog.OnAddressPickerListener() {
            @Override
            public void onAddressSelected(String country, String state, String city) {
                // For country A, state B and city C the text is "A-B-C". When the city equals the
                // state it is "A-B", and with an empty state it is "A-C".
                String cityInfo;
                if (!TextUtils.isEmpty(state)) {
                    cityInfo = country + "-" + state;
                } else {
                    cityInfo = country;
                }
                if (!TextUtils.isEmpty(city) && !city.equals(state)) {
                    cityInfo += "-" + city;
                }
                textView.setText(cityInfo);
                addressPicker.dismiss();
                // The tag has the form "country:X,state:Y,city:Z", with missing parts left empty,
                // and is sent unchanged as req.city.
                textView.setTag("country:" + country + "," + "state:" + (TextUtils.isEmpty(state) ? "" : state) + "," + "city:" + (TextUtils.isEmpty(city) ? "" : city));
                updateSubmitButton();
            }
        });
        addressPicker.show();
    }

    public void onDateClick(View v) {
        final CalendarDialog dialog = new CalendarDialog(this);
        // Reopens the calendar at the last known date, whether it came from the intent or from an
        // earlier pick.
        if (!TextUtils.isEmpty(date)) {
            int[] ymd = CalendarUtil.getYearMonthDay(date);
            dialog.scrollToCalendar(ymd[0], ymd[1], ymd[2]);
        }
        // Users who are not a fans station cannot choose days after today.
        if (!UserInfoGetter.getInstance().isFansStation()) {
            int[] today = CalendarUtil.getCurrentYearMonthDay();
            dialog.setEndRange(today[0], today[1], today[2]);
        }
        dialog.setOnCalendarListener(new CalendarDialog.OnCalendarListener() {
            @Override
            public void onDateSelect(int year, int month, int day) {
                String date = year + "-" + month + "-" + day;
                if (!TextUtils.isEmpty(date) && !date.equals(((TextView) v).getText().toString())) {
                    scheduleChanged = true;
                }
                ((TextView) v).setText(date);
                dialog.dismiss();
                // The field is qualified because the local date string above shadows it; the field
                // holds the timestamp form, not the display text.
                FFAddTimeActivity.this.date = CalendarUtil.getTimeStamp(year, month, day);
                updateSubmitButton();
            }
        });
        dialog.show();
    }

    public void onTimeClick(View v) {
        // The time picker is given the selected date, so a date has to be chosen first.
        if (TextUtils.isEmpty(dateText.getText().toString())) {
            ToastUtils.showText(this, "请先选择日期");
            return;
        }
        TimePickerDialog timePicker = new TimePickerDialog(this);
        timePicker.setDate(date);
        timePicker.setOnTimePickerListener(new TimePickerDialog.OnTimePickerListener() {
            @Override
            public void onTimeSelected(String hour, String min) {
                timePicker.dismiss();
                String time;
                // A real time is shown through the time_of_bj resource, while the tag keeps plain
                // "hour:min". The "none" choice uses the same text for display and tag.
                if (!getString(R.string.none).equals(hour)) {
                    time = getString(R.string.time_of_bj, hour + ":" + min);
                    v.setTag(hour + ":" + min);
                } else {
                    time = hour;
                    v.setTag(hour);
                }
                if (!TextUtils.isEmpty(time) && !time.equals(((TextView) v).getText().toString())) {
                    scheduleChanged = true;
                }
                ((TextView) v).setText(time);
                updateSubmitButton();
            }
        });
        timePicker.show();
    }


    public void onAddClick(View v) {
        if (addButton != null && addButton.isLoading()) {
            return;
        }
        if (isInputComplete()) {
            final AddScheduleReq req = new AddScheduleReq();
            req.starId = UserInfoGetter.getInstance().getStarId();
            req.type = "2";
            // Exactly one of date or dateTime is set. A "none" time sends only the day's
            // timestamp, and otherwise the date and the tag's time are combined.
            if (getString(R.string.none).equals(timeText.getText().toString())) {
                req.date = toUnixTime(dateText.getText().toString(), timeText.getTag().toString());
            } else {
                req.dateTime = toUnixTime(dateText.getText().toString(), timeText.getTag().toString());
            }
            req.city = cityText.getTag().toString();
            // check is "0" only after a conflict prompt changed the button to "continue" and no
            // date or time was picked since; any other case sends "1" so the request is checked
            // again.
            req.check = addButton.getText().equals(getString(R.string.continue_to_submit)) && !scheduleChanged ? "0" : "1";
            req.name = themeInput.getText().toString();
            req.location = addressInput.getText().toString();

            // The loading state is what the isLoading guard at the top uses to ignore repeat taps
            // until a callback hides it.
            addButton.showLoading();

            if (editable) {
                req.id = scheduleItem.id;
                editPresenter.editSchedule(req, new EditSchedulePresenter.EditScheduleListener() {
                    @Override
                    public void editScheduleFailed(String reason) {
                        addButton.hideLoading();
                        ToastUtils.showText(FFAddTimeActivity.this, reason);
                    }

                    @Override
                    public void editScheduleSuccess(AddScheduleRsp rsp) {
                        addButton.hideLoading();
                        handleAddResult(rsp, req.name);
                    }
                });
            } else {
                addPresenter.addSchedule(req, new AddSchedulePresenter.AddScheduleListener() {
                    @Override
                    public void addScheduleFailed(String reason) {
                        addButton.hideLoading();
                        ToastUtils.showText(FFAddTimeActivity.this, reason);
                    }

                    @Override
                    public void addScheduleSuccess(AddScheduleRsp rsp) {
                        addButton.hideLoading();
                        handleAddResult(rsp, req.name);
                    }
                });
            }
        }
    }

    /**
     * A null response is ignored; the loading state was already cleared by the caller. A non-empty
     * scheduleId means the save succeeded, and anything else is treated as a conflict report.
     */
    private void handleAddResult(final AddScheduleRsp rsp, final String subject) {
        if (rsp == null) {
            return;
        }
        if (!TextUtils.isEmpty(rsp.scheduleId)) {
            addButton.showFinishAnim(new AddScheduleButton.OnFinishListener() {
                @Override
                public void onFinish() {
                    String date = toUnixTime(dateText.getText().toString(), getString(R.string.none));
                    // 发送新添加日程当天00:00的时间戳(秒)
                    NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ADD_SCHEDULE_ITEM, date);
                    // Opens the success route with the new id and the theme text, then closes this
                    // form so back navigation does not return to it.
                    Bundle params = new Bundle();
                    params.putString("KEY_SCHEDULE_ID", rsp.scheduleId);
                    params.putString("key_subject_name", subject);
                    ActivityRouter.launchActivity(FFAddTimeActivity.this, "/app/ACTIVITY_ADD_ROUTE_SUCCESS", params);
                    finish();
                }
            });
        } else {
            showConflicts(rsp.text, rsp.conflict);
        }
    }

    /**
     * Returns seconds as a string, parsed in the device's default time zone. Any time containing
     * the "none" text uses only the date, giving midnight. For time "09:30" the string parsed is
     * date + " 09:30". Parse failures are logged and return null.
     */
    private String toUnixTime(String date, String time) {
        try {
            if (time.contains(getString(R.string.none))) {
                return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
            } else {
                return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " " + time).getTime() / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void showConflicts(String text, List<ScheduleItem> conflicts) {
        // Clears rows from an earlier attempt so repeated submissions do not pile up entries.
        conflictsLayout.removeAllViews();
        conflictText.setText(text);
        conflictContainer.setVisibility(View.VISIBLE);
        boolean conflict = false;
        // conflicts must be non-null here, or the loop throws.
        for (ScheduleItem item : conflicts) {
            TextView tv = new TextView(this);
            tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_gray_dot), null, null, null);
            tv.setCompoundDrawablePadding(DeviceUtil.dip2px(3.0f));
            String time = "";
            if (!TextUtils.isEmpty(item.dateTime)) {
                // The HH:mm prefix appears only for items that have a dateTime.
                time = CalendarUtil.getHourMinute(item.dateTime);
            }
            // type为1时显示出发城市和到达城市
            if ("1".equals(item.type)) {
                // getCityName receives true when the city's country differs from the china
                // resource string.
                tv.setText(time + item.city.getCityName(!getString(R.string.china).equals(item.city.country)) + "-" + item.toCity.getCityName(!getString(R.string.china).equals(item.toCity.country)));
            } else {
                tv.setText(time + item.name);
            }
            conflictsLayout.addView(tv);
            // An item whose time equals the selected time tag counts as a hard clash.
            if (timeText.getTag().toString().equals(item.getTime())) {
                conflict = true;
            }
        }
        // 当前时间跟选择的日期的所有日程时间没有冲突，需要用户二次确认
        if (!conflict) {
            // Clearing the flag makes the next tap send check "0" unless the date or time is
            // picked again; edits to theme or address do not set it.
            scheduleChanged = false;
            addButton.setText(R.string.continue_to_submit);
        } else {
            // 冲突的情况下，不让用户提交请求
            addButton.setEnabled(false);
        }
    }
}
