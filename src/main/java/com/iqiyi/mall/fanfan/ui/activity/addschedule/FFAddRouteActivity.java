/*
 * Lets the user add a travel route, or edit an existing one when the launch bundle's KEY_EDITABLE
 * flag is set, by picking a transport mode, a date, an optional time and a from and to city. Each
 * picker writes display text and a tag onto its TextView, and updateSubmitState enables the submit
 * button only while isFormFilled passes. Submitting builds an AddScheduleReq from those texts and
 * tags and sends it through the edit or add presenter. handleResult then either opens the success
 * page or lists the conflicting schedule items so the user can resubmit. The changed flag tracks
 * date or time edits made after conflicts were shown.
 */
package com.iqiyi.mall.fanfan.ui.activity.addschedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.iqiyi.mall.fanfan.beans.City;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.presenter.AddSchedulePresenter;
import com.iqiyi.mall.fanfan.presenter.EditSchedulePresenter;
import com.iqiyi.mall.fanfan.ui.customviews.AddScheduleButton;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 添加或编辑行程路线的界面
 */
@Route(path = "/app/ACTIVITY_ADD_ROUTE")
public class FFAddRouteActivity extends FFBaseActivity {

    private RadioGroup trafficGroup;
    private TextView conflictText;
    private LinearLayout conflictsLayout;
    private LinearLayout conflictContainer;
    private TextView dateText;
    private TextView timeText;
    private AddSchedulePresenter addPresenter;
    private EditSchedulePresenter editPresenter;
    private TextView cityText;
    private TextView toCityText;
    private String date;
    /**
     * Transport code sent as req.transport: 1 plane, 2 train, 3 car, 4 other, and -1 in add mode
     * until a radio button is chosen, which isFormFilled treats as unfilled.
     */
    private int transportType;
    /**
     * The item being edited, read from the bundle only in edit mode and null in add mode.
     */
    private ScheduleItem scheduleItem;
    /**
     * Chooses the edit or add presenter, and whether findViewByIds pre-fills the form.
     */
    private boolean editable;
    private AddScheduleButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_route);
        setTitle(R.string.edit_schedule);
    }

    @Override
    public void initParams() {
        // Expects a "param" bundle from the caller; only one of editPresenter or addPresenter is
        // created, so addSchedule must follow the same editable branch.
        Bundle bundle = getIntent().getBundleExtra("param");
        editable = bundle.getBoolean("KEY_EDITABLE");
        date = bundle.getString("KEY_DATE");
        if (editable) {
            editPresenter = new EditSchedulePresenter();
            scheduleItem = (ScheduleItem) bundle.getSerializable("KEY_SCHEDULE_ITEM");
        } else {
            // -1 marks that no transport is chosen yet; in edit mode the code instead comes from
            // the item in findViewByIds.
            transportType = -1;
            addPresenter = new AddSchedulePresenter();
        }
    }

    @Override
    public void findViewByIds(View view) {
        trafficGroup =  view.findViewById(R.id.rg_traffic);
        conflictText =  view.findViewById(R.id.tv_conflict);
        conflictsLayout =  view.findViewById(R.id.ll_conflicts);
        conflictContainer =  view.findViewById(R.id.ll_conflict_container);
        dateText =  view.findViewById(R.id.tv_date);
        timeText =  view.findViewById(R.id.tv_time);
        cityText =  view.findViewById(R.id.tv_city);
        toCityText =  view.findViewById(R.id.tv_to_city);
        addButton =  view.findViewById(R.id.btn_add_schedule);
        // Reads editable and scheduleItem, so initParams must have run before this.
        if(editable)
        {
            // Maps the item's transport to the same codes the radio listener uses, falling back to
            // other (4) when none of the three checks match.
            if(scheduleItem.isPlane()){
                trafficGroup.check(R.id.rb_plane);
                transportType = 1;
            }
            else if(scheduleItem.isTrain()){
                trafficGroup.check(R.id.rb_train);
                transportType = 2;

            }
            else if(scheduleItem.isCar()){
                trafficGroup.check(R.id.rb_car);
                transportType = 3;

            }
            else{
                trafficGroup.check(R.id.rb_other);
                transportType = 4;
            }
            dateText.setText(scheduleItem.getDate());
            // An empty time is shown as the none string and that same string is stored as the tag,
            // which later makes addSchedule send a date-only request.
            String time = TextUtils.isEmpty(scheduleItem.getTime()) ? getString(R.string.none) : scheduleItem.getTime();
            timeText.setText(time);
            timeText.setTag(time);
            // Formats the place the same way pickAddress does: country, then -state if present,
            // then -city unless it is empty or equal to the state; for example country A, state B,
            // city B shows A-B.
            String fromCity = scheduleItem.city.country;
            if(!TextUtils.isEmpty(scheduleItem.city.state))
            {
                fromCity += "-" + scheduleItem.city.state;
            }
            if(!TextUtils.isEmpty(scheduleItem.city.city) && !scheduleItem.city.city.equals(scheduleItem
                    .city.state))
            {
                fromCity += "-"+scheduleItem.city.city;
            }
            cityText.setText(fromCity);
            // The tag keeps all three parts, with empty strings for missing ones, and is sent
            // unchanged as req.city; for the example above it is country:A,state:B,city:B.
            cityText.setTag("country:" + scheduleItem.city.country + ",state:" + (TextUtils.isEmpty
                    (scheduleItem.city.state) ? "" : scheduleItem.city.state) + ",city:" +
                    (TextUtils.isEmpty(scheduleItem.city.city) ? "" : scheduleItem.city.city));
            // Same formatting for the destination, whose tag is sent as req.toCity.
            String toCity = scheduleItem.toCity.country;
            if(!TextUtils.isEmpty(scheduleItem.toCity.state))
            {
                toCity += "-" + scheduleItem.toCity.state;
            }
            if(!TextUtils.isEmpty(scheduleItem.toCity.city) && !scheduleItem.toCity.city.equals
                    (scheduleItem.toCity.state))
            {
                toCity += "-"+scheduleItem.toCity.city;
            }
            toCityText.setText(toCity);
            toCityText.setTag("country:" + scheduleItem.toCity.country + ",state:" + (TextUtils
                    .isEmpty(scheduleItem.toCity.state) ? "" : scheduleItem.toCity.state) +
                    ",city:" + (TextUtils.isEmpty(scheduleItem.toCity.city) ? "" : scheduleItem
                    .toCity.city));
        }
        else{
            // In add mode nothing is filled yet, so submit starts disabled until updateSubmitState
            // enables it.
            addButton.setEnabled(false);
        }
    }

    @Override
    public void addListener() {
        // Every transport change re-checks the form so the submit button follows the selection.
        trafficGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb_plane)
                {
                    transportType = 1;
                }
                else if(checkedId == R.id.rb_train)
                {
                    transportType = 2;
                }
                else if(checkedId == R.id.rb_car)
                {
                    transportType = 3;
                }
                else if(checkedId == R.id.rb_other)
                {
                    transportType = 4;
                }
                updateSubmitState();
            }
        });
    }

    public void onDateClick(View view)
    {
        CalendarDialog calendarDialog = new CalendarDialog(this);
        // When a date is already known the calendar opens scrolled to it.
        if(!TextUtils.isEmpty(date))
        {
            int[] ints = CalendarUtil.getYearMonthDay(date);
            calendarDialog.scrollToCalendar(ints[0], ints[1], ints[2]);
        }
        // Accounts that are not fan stations get today's year, month and day as the calendar's end
        // range.
        if(!UserInfoGetter.getInstance().isFansStation())
        {
            int[] cals = CalendarUtil.getCurrentYearMonthDay();
            calendarDialog.setEndRange(cals[0], cals[1], cals[2]);
        }
        calendarDialog.setOnCalendarListener(new CalendarDialog.OnCalendarListener() {
            @Override
            public void onDateSelect(int year, int month, int day) {
                // The display text joins the numbers with hyphens and no zero padding, and this
                // text is what toTimestamp later parses with the yyyy-MM-dd pattern.
                String value = year + "-" + month + "-" + day;
                // changed only flips when the new text differs from what was shown, so picking the
                // same day again leaves it as it was.
                if(!TextUtils.isEmpty(value) && !value.equals(((TextView) view).getText().toString()))
                {
                    changed = true;
                }
                ((TextView) view).setText(value);
                calendarDialog.dismiss();
                // The field keeps the CalendarUtil timestamp rather than the display text, for the
                // next calendar opening and the time picker.
                FFAddRouteActivity.this.date = CalendarUtil.getTimeStamp(year, month, day);
                updateSubmitState();
            }
        });
        calendarDialog.show();
    }

    public void onTimeClick(View view)
    {
        // A time cannot be picked before a date, since the time picker is given the date.
        if(TextUtils.isEmpty(this.dateText.getText().toString()))
        {
            ToastUtils.showText(this,"请先选择日期");
            return;
        }
        final TimePickerDialog timePicker = new TimePickerDialog(this);
        timePicker.setDate(date);
        timePicker.setOnTimePickerListener(new TimePickerDialog.OnTimePickerListener() {
            @Override
            public void onTimeSelected(String hour, String minute) {
                timePicker.dismiss();
                String time;
                // Choosing the none entry stores that string as both text and tag; otherwise the
                // text uses the time_of_bj format and the tag holds plain hour:minute, so hour 09
                // and minute 30 give the tag 09:30.
                if(getString(R.string.none).equals(hour))
                {
                    time = hour;
                    view.setTag(hour);
                }
                else
                {
                    time = getString(R.string.time_of_bj,hour + ":" + minute);
                    view.setTag(hour + ":" + minute);
                }
                if(!TextUtils.isEmpty(time) && !time.equals(((TextView) view).getText().toString()))
                {
                    changed = true;
                }
                ((TextView) view).setText(time);
                updateSubmitState();
            }
        });
        timePicker.show();
    }

    //判断行程是否已改变
    private boolean changed = false;

    public void onToCitySelect(View view){
        pickAddress((TextView) view);
    }

    public void onFromCitySelect(View view){
        pickAddress((TextView) view);
    }

    /**
     * Shared by both city fields: the given TextView receives the formatted text and the tag that
     * addSchedule later sends as req.city or req.toCity.
     */
    public void pickAddress(TextView textView){
        final AddressPickerDialog pickerDialog = new AddressPickerDialog(this);
        pickerDialog.setOnAddressPickerListener(new AddressPickerDialog.OnAddressPickerListener() {
            @Override
            public void onAddressSelected(String country, String state, String city) {
                String cityInfo = country;
                if(!TextUtils.isEmpty(state))
                {
                    cityInfo += "-" + state;
                }
                // A city equal to its state is left out of the text so it is not repeated, but it
                // stays in the tag.
                if(!TextUtils.isEmpty(city) && !city.equals(state))
                {
                    cityInfo += "-" + city;
                }
                textView.setText(cityInfo);
                textView.setTag("country:" + country + ",state:" + (TextUtils.isEmpty(state) ? "" : state) +",city:" +
                        (TextUtils.isEmpty(city) ? "" : city));
                pickerDialog.dismiss();
                updateSubmitState();
            }
        });
        pickerDialog.show();
    }

    /**
     * 添加行程
     * @param view
     */
    public void addSchedule(View view)
    {
        // Ignores taps while a request is in flight, so one tap sends at most one request.
        if(addButton != null && addButton.isLoading())
        {
            return;
        }
        // Returns silently on an incomplete form; the time and city tags are only read after this
        // check.
        if(!isFormFilled())
        {
            return;
        }
        AddScheduleReq req = new AddScheduleReq();
        req.transport = String.valueOf(transportType);
        req.starId = UserInfoGetter.getInstance().getStarId();
        req.type = "1";
        // When the time field shows the none string the request carries a date-only timestamp in
        // req.date, otherwise a date-and-time one in req.dateTime, both as seconds from
        // toTimestamp.
        if(getString(R.string.none).equals(timeText.getText().toString()))
        {
            req.date = toTimestamp(dateText.getText().toString(), timeText.getTag().toString());
        }
        else
        {
            req.dateTime = toTimestamp(dateText.getText().toString(), timeText.getTag().toString());
        }
        req.city = cityText.getTag().toString();
        req.toCity = toCityText.getTag().toString();
        // check is "0" only when showConflicts has relabelled the button continue_to_submit and no
        // date or time has changed since; any other state sends "1".
        req.check = addButton.getText().equals(getString(R.string.continue_to_submit)) && !changed ?
                "0" : "1";
        // Loading is cleared in both the success and the failure callback of either presenter.
        addButton.showLoading();
        if(editable)
        {
            // An edit reuses the same request type with the edited item's id added.
            req.id = scheduleItem.id;
            editPresenter.editSchedule(req, new EditSchedulePresenter.EditScheduleListener() {
                @Override
                public void editScheduleSuccess(AddScheduleRsp addScheduleRsp) {
                    addButton.hideLoading();
                    handleResult(addScheduleRsp, req.starId);
                }

                @Override
                public void editScheduleFailed(String msg) {
                    ToastUtils.showText(FFAddRouteActivity.this,msg);
                    addButton.hideLoading();
                }
            });
        }
        else
        {
            addPresenter.addSchedule(req, new AddSchedulePresenter.AddScheduleListener() {
                @Override
                public void addScheduleSuccess(AddScheduleRsp addRouteRsp) {
                    addButton.hideLoading();
                    handleResult(addRouteRsp, req.starId);
                }

                @Override
                public void addScheduleFailed(String msg) {
                    ToastUtils.showText(FFAddRouteActivity.this,msg);
                    addButton.hideLoading();
                }
            });
        }
    }

    /**
     * 处理添加或编辑行程的返回结果：成功则跳转成功页，否则展示冲突
     * @param scheduleRsp
     * @param starId
     */
    private void handleResult(AddScheduleRsp scheduleRsp, String starId){
        // A null response shows nothing.
        if(scheduleRsp == null)
        {
            return;
        }
        // A non-empty scheduleId marks success; any other response is treated as a conflict list.
        if(!TextUtils.isEmpty(scheduleRsp.scheduleId))
        {
            addButton.showFinishAnim(new AddScheduleButton.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Passing the none string as minute makes toTimestamp parse the date alone, so
                    // observers get the day's timestamp whatever time was chosen.
                    String timestamp = toTimestamp(dateText.getText().toString(), getString(R
                            .string.none));
                    NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ADD_SCHEDULE_ITEM,timestamp);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_SCHEDULE_ID", scheduleRsp.scheduleId);
                    ActivityRouter.launchActivity(FFAddRouteActivity.this, "/app/ACTIVITY_ADD_ROUTE_SUCCESS",bundle);
                    // Finishing after the launch means back from the success page does not return
                    // to this form.
                    finish();
                }
            });
        }
        else
        {
            showConflicts(scheduleRsp.text, scheduleRsp.conflict);
        }
    }

    /**
     * Turns the display date, plus either an hour:minute tag or the none string, into epoch
     * seconds as a string in the device's default time zone; getTime() milliseconds are divided by
     * 1000, so 90000 ms gives "90". Returns null when parsing throws, after printing the stack
     * trace.
     */
    private String toTimestamp(String time, String minute){
        String timeStamp = null;
        try {
            if(minute.contains(getString(R.string.none))) {
                long timeStampLong = new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime() / 1000;
                timeStamp = String.valueOf(timeStampLong);
            }
            else{
                long timeStampLong1 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time + " " + minute).getTime() / 1000;
                timeStamp = String.valueOf(timeStampLong1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * 检测添加路线表单数据是否填充完整
     * @return
     */
    private boolean isFormFilled(){
        // Checks only that a transport is chosen and that each field has text; the values
        // themselves are not validated.
        if(transportType == -1)
        {
            return false;
        }
        if(TextUtils.isEmpty(dateText.getText().toString()))
        {
            return false;
        }
        if(TextUtils.isEmpty(timeText.getText().toString()))
        {
            return false;
        }
        if(TextUtils.isEmpty(cityText.getText().toString()))
        {
            return false;
        }
        if(TextUtils.isEmpty(toCityText.getText().toString()))
        {
            return false;
        }
        return true;
    }

    /**
     * Called after every picker and radio change, so the button is enabled only while the form is
     * complete.
     */
    private void updateSubmitState(){
        addButton.setEnabled(isFormFilled());
    }
    /**
     * 展示日程冲突
     */
    private void showConflicts(String text, List<ScheduleItem> conflicts)
    {
        // Clears rows from any earlier conflict response before adding the new ones.
        conflictsLayout.removeAllViews();
        conflictText.setText(text);
        conflictContainer.setVisibility(View.VISIBLE);
        boolean containsSameDate = false;
        // Each conflict becomes a row with a gray dot; route items (type "1") show the time plus
        // from and to city names, other items show the time plus their name.
        for(ScheduleItem item : conflicts)
        {
            TextView textView = new TextView(this);
            textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.shape_gray_dot),null,null,null);
            textView.setCompoundDrawablePadding(DeviceUtil.dip2px(3));
            String time = "";
            if(!TextUtils.isEmpty(item.dateTime)){
                time = CalendarUtil.getHourMinute(item.dateTime);
            }
            String conflictText;
            if("1".equals(item.type)) {
                // getCityName receives true when the country differs from the china string, so
                // foreign and domestic places can be named differently.
                conflictText = time + item.city.getCityName(!getString(R.string.china).equals(item.city.country)) +  "-" + item.toCity.getCityName(!getString
                    (R.string.china).equals(item.toCity.country));
            }
            else {
                conflictText = time + item.name;
            }
            textView.setText(conflictText);
            conflictsLayout.addView(textView);
            // A conflict whose time equals this form's time tag counts as an exact clash.
            if(timeText.getTag().toString().equals(item.getTime()))
            {
                containsSameDate = true;
            }
        }
        // Without an exact clash the user may resubmit: changed is reset and the new label lets
        // addSchedule send check "0"; with one, submit stays disabled until a picker change
        // re-runs updateSubmitState.
        if(!containsSameDate)
        {
            changed = false;
            addButton.setText(R.string.continue_to_submit);
        }
        else
        {
            addButton.setEnabled(false);
        }
    }

    /**
     * Click entry for the submit button that forwards to addSchedule.
     */
    public void onAddClick(View view)
    {
        addSchedule(view);
    }
}
