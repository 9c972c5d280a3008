/*
 * Full-screen popup holding a date picker capped at the current time, with confirm and cancel
 * buttons. The chosen date goes to the caller's OnDateSetListener. A fragment that implements
 * DatePickerCallback is also told whether the user confirmed or cancelled.
 */
package account.editinfo.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.BasePageFragment;

import psdk.view.PDatePicker;

public class DatePickerPopup extends PopupWindow {

    public interface DatePickerCallback {
        void onDateResult(boolean ok);
    }

    private DatePickerCallback callback;

    /**
     * Keeps the default confirm label; otherwise identical to the seven-argument form.
     */
    public DatePickerPopup(Activity ctx, BasePageFragment fragment, DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        this(ctx, fragment, listener, year, month, day, false);
    }

    /**
     * month uses the zero-based numbering of Android's DatePicker, and confirm hands back the same
     * numbering from getMonth. isSaveText only swaps the confirm label for the save string.
     */
    public DatePickerPopup(Activity ctx, BasePageFragment fragment, DatePickerDialog.OnDateSetListener listener, int year, int month, int day, boolean isSaveText) {
        super(ctx.getLayoutInflater().inflate(R.layout.psdk_date_modify_popup, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Outside touches are off and the popup fills the window, so it closes through the buttons
        // or a tap that reaches root_layout.
        setOutsideTouchable(false);
        setFocusable(true);
        if (fragment instanceof DatePickerCallback) {
            this.callback = (DatePickerCallback) fragment;
        }
        LinearLayout llPicker = getContentView().findViewById(R.id.ll_picker);
        TextView cancel = getContentView().findViewById(R.id.tv_cancel);
        TextView ok = getContentView().findViewById(R.id.tv_sexy_ok);
        if (isSaveText) {
            ok.setText(ctx.getString(R.string.psdk_phone_my_account_save));
        }
        // The picker layout is inflated by a clone of the inflater bound to a Holo Light theme
        // wrapper, so the picker takes that theme instead of the activity's.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ctx, android.R.style.Theme_Holo_Light);
        View myView = LayoutInflater.from(ctx).cloneInContext(contextThemeWrapper).inflate(R.layout
                .psdk_fragment_date, null, false);
        PDatePicker datePicker = (PDatePicker) myView.findViewById(R.id.datePicker);
        datePicker.setDescendantFocusability(393216);
        datePicker.updateDate(year, month, day);
        // The cap is the moment the popup is built, so a popup left open past midnight still stops
        // at the previous day.
        datePicker.setMaxDate(System.currentTimeMillis());
        llPicker.addView(myView);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DatePickerPopup.this.callback != null) {
                    DatePickerPopup.this.callback.onDateResult(false);
                }
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Order: the listener gets the date first, then the popup closes, then
                // onDateResult(true). Cancel instead calls onDateResult(false) before dismissing.
                listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dismiss();
                if (DatePickerPopup.this.callback != null) {
                    DatePickerPopup.this.callback.onDateResult(true);
                }
            }
        });

        // Dismisses without calling onDateResult.
        getContentView().findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
