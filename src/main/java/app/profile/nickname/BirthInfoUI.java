/*
 * Shows a half-screen birthday picker that lets the signed-in user submit a birth date and then
 * closes the hosting activity. createContentView inflates the layout and starts the date picker on
 * today's date, taken from the calendar field. The save button is enabled only while the calendar
 * view's selection differs from that date. Pressing save runs validateBirthday, which rejects
 * future dates and stores a formatted string in the birthday field, then sends that field through
 * PassportExtraApi.updateUserInfo. On a "success" reply the cached login response is updated and
 * saved, and finishBirthSave clears the birthday-incomplete preference before finishing.
 */
package app.profile.nickname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import account.editinfo.ui.AvatarFileUtils;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.ToastUtils2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.lite.LiteLoginBase;

import java.util.Calendar;

import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import passport.ui.dialog.PassportDialogs;
import psdk.view.PDatePicker;

public class BirthInfoUI extends LiteLoginBase {
    private View contentView;
    private TextView titleView;
    private ImageView closeButton;
    private PDatePicker datePicker;
    private TextView saveButton;

    /**
     * Formatted date built by validateBirthday and read by both the save request and its success
     * callback, so it must be set before the request is sent.
     */
    private String birthday;
    /**
     * Date captured once when the view is created; the date-change listener compares every
     * selection against it, and it is not refreshed afterwards.
     */
    private Calendar calendar;

    @Override
    protected void handleBack() {
        finishActivity();
    }

    /**
     * Compares the picker's date with the current date field by field: a later year fails at once,
     * the month is checked only when the years match, and the day only when year and month match.
     * Each failure shows its own toast, returns false and leaves the birthday field untouched.
     */
    private boolean validateBirthday() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        if (year > calendar.get(Calendar.YEAR)) {
            ToastUtils2.showToast(activity, activity.getString(R.string.psdk_half_info_year_cant_set_future));
            return false;
        } else if (year == calendar.get(Calendar.YEAR)) {
            // The picker month is compared with Calendar.MONTH directly, so both are treated as
            // zero-based here, matching the +1 applied when formatting below.
            if (month > calendar.get(Calendar.MONTH)) {
                ToastUtils2.showToast(activity, activity.getString(R.string.psdk_half_info_month_cant_set_future));
                return false;
            } else if (month == calendar.get(Calendar.MONTH)) {
                if (day > calendar.get(Calendar.DAY_OF_MONTH)) {
                    ToastUtils2.showToast(activity, activity.getString(R.string.psdk_half_info_day_cant_set_future));
                    return false;
                }
            }

        }
        String y = String.valueOf(year);
        // The month is zero-based, so 0 becomes "01" and 9 becomes "10"; testing against 9 pads
        // exactly the months that come out as 1 to 9. The day gets no padding, so 5 March 2001
        // becomes "2001-03-5" before normalization.
        String m = month < 9 ? "0" + (month + 1) : "" + (month + 1);
        String d = "" + day;
        String birthday = y + "-" + m + "-" + d;
        // Whatever normalizeBirthday returns is turned into text with String.valueOf before it is
        // stored.
        this.birthday = String.valueOf(AvatarFileUtils.normalizeBirthday(birthday));
        return true;
    }

    /**
     * Inflates through a clone of the inflater wrapped in the Holo Light theme, so views in this
     * layout use that theme instead of the activity's; pad builds get the landscape layout.
     */
    protected View createView() {
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        final ContextThemeWrapper mContextThemeWrapper = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light);
        LayoutInflater localInflater = layoutInflater.cloneInContext(mContextThemeWrapper);
        return localInflater.inflate(activity.isPadPackage() ?
                R.layout.psdk_half_info_birth_land : R.layout.psdk_half_info_birth, null);
    }

    public void showLoading() {
        activity.showProgressMessage(getString(R.string.psdk_tips_saving));
    }

    public void hideLoading() {
        activity.dismissLoading();
    }

    /**
     * finish birth #SAVE#
     */
    private void finishBirthSave() {
        // The flag is cleared before finishing, so isBirthdayIncomplete checks made after this,
        // such as those in the gender and nickname screens, report false.
        PassportPrefs.setBirthdayIncompleteFlag(false);
        finishActivity();
    }

    /**
     * Entry point used by the gender and nickname screens after they dismiss themselves; each call
     * shows a new instance under the tag "LiteBirthUI".
     */
    public static void show(LiteAccountActivity activity) {
        BirthInfoUI ui = new BirthInfoUI();
        ui.showFragment(activity, "LiteBirthUI");
    }

    @Override
    public View createContentView(Bundle savedInstanceState) {
        this.contentView = createView();
        this.titleView = (TextView) contentView.findViewById(R.id.psdk_half_info_title);

        closeButton = (ImageView) contentView.findViewById(R.id.psdk_half_info_close);
        datePicker = (PDatePicker) contentView.findViewById(R.id.psdk_half_info_datepicker);
        saveButton = (TextView) contentView.findViewById(R.id.psdk_half_info_save);
        titleView.setText(R.string.psdk_half_info_select_birth_title);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the activity directly, while the back key goes through
                // finishActivity.
                activity.finish();
                PingbackSender.sendClick("", "psprt_embed_bith");
            }
        });
        // Blocking descendant focus keeps the picker's child views from taking focus.
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // 初始化各控件
        calendar = Calendar.getInstance();
        // Starts the picker on the same date held in calendar, which the listener below treats as
        // no change.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // Selecting today's date disables save and any other date enables it; picking the
                // seeded date again after moving away disables it once more. Future dates are
                // still enabled here and are rejected only by validateBirthday.
                if (year == calendar.get(Calendar.YEAR)
                        && month == calendar.get(Calendar.MONTH)
                        && dayOfMonth == calendar.get(Calendar.DAY_OF_MONTH)) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingbackSender.sendClick("", "psprt_embed_bith");
                // Validation also fills the birthday field, so it must run before the request that
                // sends it.
                if (!validateBirthday()) {
                    return;
                }
                showLoading();
                PassportExtraApi.updateUserInfo("", "", "", birthday, "", "", new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply can arrive after the fragment is detached; returning early
                        // avoids touching the activity then, and the loading message is left as it
                        // is.
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        // Only the exact reply "success" counts as saved; the cached user info
                        // then gets the same string that was sent.
                        if (!TextUtils.isEmpty(response) && response.equals("success")) {
                            UserInfo userInfo = AppContext.getUserInfo();
                            userInfo.getLoginResponse().birthday = birthday;
                            AppContext.saveUserInfo(userInfo);
                            ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_success);
                            finishBirthSave();
                        } else {
                            if (response.startsWith("")) {
                                // Text after the first '#' is shown in an error dialog; with no
                                // '#', indexOf gives -1 and the whole reply is shown.
                                int index = response.indexOf("#");
                                PassportDialogs.showErrorDialog(activity, response.substring(index + 1), null);
                            } else {
                                ToastUtils2.showToastRes(activity, R.string.psdk_half_info_save_failed);
                            }
                        }
                    }

                    @Override
                    public void onFailed(Object errorRawResponse) {
                        if (!isAdded()) {
                            return;
                        }
                        hideLoading();
                        // Any transport failure shows the same generic network toast and leaves
                        // the screen open for another try.
                        ToastUtils2.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
            }
        });
        PingbackSender.sendShow("psprt_embed_bith");
        decorateView(contentView);
        return contentView;
    }

}
