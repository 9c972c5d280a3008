/*
 * Fragment for a three-step flow with a step indicator and view state that survives leaving the
 * page. persistViewState runs from onPause, onStop and onSaveInstanceState; it asks onSaveState
 * for a Bundle and stores it inside the fragment's arguments under a fixed key. loadSavedState
 * runs from onActivityCreated and onResume, reads that Bundle back and hands it to onRestoreState.
 * onAttach guarantees the arguments Bundle exists, so both paths can write and read it.
 * initScheduleViews finds the indicator views once, the highlight methods then mark them step by
 * step, and showGiveUpDialog offers to abandon the flow while reporting each choice to two
 * tracking services.
 */
package com.velreren.financesdk.forpay.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.pingback.ClickPingback;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.PageNavigator;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.util.ThemeUtils;

/**
 * 具有三步骤的fragment
 *
 */
@SuppressWarnings("ALL")
public class PayStepFragment extends PayBaseFragment {
    /**
     * Last state captured by onSaveState; it is kept across pauses so it can still be written back
     * when the view is gone.
     */
    Bundle savedViewState;

    protected View firstLineLeft;
    protected TextView firstStepText;
    protected View firstLineRight;
    protected TextView firstNoticeText;

    protected View secondLineLeft;
    protected TextView secondStepText;
    protected View secondLineRight;
    protected TextView secondNoticeText;

    protected View thirdLineLeft;
    protected TextView thirdStepText;
    protected View thirdLineRight;
    protected TextView thirdNoticeText;


    private void restoreViewState() {
        if (savedViewState != null) {
            onRestoreState(savedViewState);
        }
    }

    private boolean loadSavedState() {
        // Called from both onActivityCreated and onResume, so a subclass's onRestoreState may run
        // twice for one return to the page and must tolerate being repeated.
        savedViewState = getArguments().getBundle("internalSavedViewState8954201239547");
        if (savedViewState != null) {
            restoreViewState();
            return true;
        }
        return false;
    }

    private Bundle saveViewState() {
        Bundle bundle = new Bundle();
        onSaveState(bundle);
        return bundle;

    }

    private void persistViewState() {

        // Without a view nothing new is captured, and the previous state, if any, is written back
        // unchanged.
        if (getView() != null) {
            savedViewState = saveViewState();
        }

        if (savedViewState != null) {
            // Relies on onAttach having created the arguments Bundle; storing the state there ties
            // it to this fragment instance.
            Bundle b = getArguments();
            b.putBundle("internalSavedViewState8954201239547", savedViewState);
        }
    }

    private void trackRetainAction(String type) {
        // Each retain-dialog choice is reported to both the click pingback and the statistics
        // tracker with the same block and a type of "cancel" or "continue".
        ClickPingback.sendClick("20", null, "retain_set_paycode", type);
        StatisticsTracker.trackClick("retain", "retain_set_paycode", type);
    }

    public void showGiveUpDialog() {


        PayAlertDialog pv = PayAlertDialog.createCustom(getActivity(), null);
        String message = ProductTypeUtils.getProductType() == 1000 ? getString(R.string.p_w_ensure_cancel) : getString(R.string.p_w_ensure_cancel);
        pv.setSubMessageTextSize(16.0f);
        pv.setSubMessage(message);
        pv.setNegativeTextColor(ThemeUtils.getColor(getContext(),R.color.p_color_666666));
        // Giving up dismisses the dialog and leaves the flow through PageNavigator.exitToHome.
        pv.setNegativeButton(getContext().getString(R.string.p_w_giveup_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackRetainAction("cancel");
                dialog.dismiss();
                PageNavigator.exitToHome(getActivity());
            }
        });
        pv.setNegativeTextSize(18.0f);
        // Continuing only dismisses the dialog and keeps the user on the current step.
        pv.setPositiveButton(getContext().getString(R.string.p_w_continue_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackRetainAction("continue");
                dialog.dismiss();
            }
        });
        pv.setPositiveTextSize(18.0f);
        pv.setPositiveTextColor(ThemeUtils.getColor(getContext(),R.color.p_color_FF7E00));
        pv.setPositiveBackground(ThemeUtils.getDrawable(getContext(),R.drawable.p_draw_10dp_ff7e00_plus));

        pv.setDimAmount(0.5f);
        pv.show();
        // Set after show; a back press while the dialog is open counts as "continue" and is
        // consumed, so it never reaches the page.
        pv.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    trackRetainAction("continue");
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        PayLog.info("PayDialog", e.getMessage());
                    }
                    return true;
                }
                return false;
            }
        });
        // Records that the retain dialog was displayed, separately from the choice made in it.
        ClickPingback.sendClick("21", null, "retain_set_paycode", "");
        StatisticsTracker.trackBlock("retain", "retain_set_paycode");

    }


    protected void initScheduleViews() {
        // Setup is skipped when the host is not alive; otherwise all three schedule layouts must
        // exist, since each lookup is used without a null check.
        if (!isHostAlive()) return;
        LinearLayout firstSchedule = (LinearLayout) findViewById(R.id.p_w_schedule_first);
        firstLineLeft = firstSchedule.findViewById(R.id.p_w_line_left);
        // The first step shows no left connector and the third step no right one, so lines only
        // join neighbouring steps; the first step starts out selected.
        firstLineLeft.setVisibility(View.GONE);
        firstStepText = (TextView) firstSchedule.findViewById(R.id.qy_w_content_mid);
        firstStepText.setSelected(true);
        firstLineRight = firstSchedule.findViewById(R.id.qy_w_line_right);
        firstLineRight.setSelected(true);
        firstNoticeText = (TextView) firstSchedule.findViewById(R.id.p_w_notice_info);
        firstNoticeText.setSelected(true);
        LinearLayout secondSchedule = (LinearLayout) findViewById(R.id.p_w_schedule_second);
        secondLineLeft = secondSchedule.findViewById(R.id.p_w_line_left);
        secondStepText = (TextView) secondSchedule.findViewById(R.id.qy_w_content_mid);
        secondStepText.setText(getString(R.string.p_w_second_num));
        secondLineRight = secondSchedule.findViewById(R.id.qy_w_line_right);
        secondNoticeText = (TextView) secondSchedule.findViewById(R.id.p_w_notice_info);
        secondNoticeText.setText(getString(R.string.p_w_input_id_info));
        LinearLayout thirdSchedule = (LinearLayout) findViewById(R.id.p_w_schedule_third);
        thirdLineLeft = thirdSchedule.findViewById(R.id.p_w_line_left);
        thirdStepText = (TextView) thirdSchedule.findViewById(R.id.qy_w_content_mid);
        thirdStepText.setText(getString(R.string.p_w_third_num));
        thirdLineRight = thirdSchedule.findViewById(R.id.qy_w_line_right);
        thirdLineRight.setVisibility(View.GONE);
        thirdNoticeText = (TextView) thirdSchedule.findViewById(R.id.p_w_notice_info);
        thirdNoticeText.setSelected(false);
        thirdNoticeText.setText(getString(R.string.p_w_set_pwd));
    }

    @Override
    protected void applyTheme(boolean darkMode) {
        super.applyTheme(darkMode);
        try {
            if(payDialog!=null){
                payDialog.setPositiveTextColor(ThemeUtils.getColor(getContext(),R.color.p_color_FF7E00));
                payDialog.setPositiveBackground(ThemeUtils.getDrawable(getContext(),R.drawable.p_draw_10dp_rb_white));
            }
        }catch (Exception e){

        }

    }

    /**
     * Requires initScheduleViews to have run, since all indicator fields start null; it also
     * selects the second step's left line so the connector leads into step two.
     */
    protected void highlightFirstStep() {

        firstLineLeft.setVisibility(View.GONE);
        firstStepText.setSelected(true);
        firstLineRight.setSelected(true);
        firstNoticeText.setSelected(true);
        secondLineLeft.setSelected(true);
    }

    /**
     * Has the same precondition; it selects step two and the line leading into step three.
     */
    protected void highlightSecondStep() {
        secondStepText.setSelected(true);
        secondLineRight.setSelected(true);
        secondNoticeText.setSelected(true);
        thirdLineLeft.setSelected(true);
    }

    /**
     * Keeps the third step's right connector hidden, matching initScheduleViews.
     */
    protected void highlightThirdStep() {
        thirdStepText.setSelected(true);
        thirdNoticeText.setSelected(true);
        thirdLineRight.setVisibility(View.GONE);
    }

    /**
     * Needs a PayBaseActivity host with a top back view and a right text view present, as both
     * lookups are used without null checks. The title depends on whether the product type is 1000,
     * and the right "cancel" text is wired to the action's listener but left hidden.
     */
    protected void setupTitleBar(TitleBarAction action) {
        ((ImageView) getTopBackView()).setVisibility(View.VISIBLE);
        if (ProductTypeUtils.getProductType() == 1000) {
            setTitle(getString(R.string.p_w_complete_security_info));
        } else {
            setTitle(getString(R.string.p_w_reset_pwd));
        }
        TextView rightTextView = getRightTextView();
        rightTextView.setText(getString(R.string.p_cancel));
        rightTextView.setVisibility(View.GONE);
        rightTextView.setOnClickListener(action.getClickListener());
    }

    protected void setupTitleBarWithTitle(TitleBarAction action, String title) {

        setTitle(title);
        ImageView backButton = (ImageView) getTopBackView();
        // With a null action, the back button keeps the default goBack listener installed in
        // onStart.
        if (action != null) {
            backButton.setOnClickListener(action.getClickListener());
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSavedState();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // getArguments returns null when the fragment was created without arguments; an empty
        // Bundle is set so that later state saving and loading can use it.
        Bundle extras = getArguments();
        if (extras == null) {
            extras = new Bundle();
            this.setArguments(extras);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // State is captured on every pause, so coming back through onResume restores it even
        // without a configuration change.
        persistViewState();
        if (shouldHideDialogOnPause()) {
            hideDialog();
        }
        AndroidUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // This subclass hook runs before the saved state is restored.
        onPageResumed();
        loadSavedState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        persistViewState();
    }

    @Override
    public void onStop() {
        super.onStop();
        persistViewState();
    }

    protected void onRestoreState(Bundle savedInstanceState) {

    }

    /**
     * Defaults to true, so onPause dismisses open dialogs; override it to keep them open while the
     * page is paused.
     */
    protected boolean shouldHideDialogOnPause() {
        return true;
    }

    protected void onSaveState(Bundle outState) {

    }

    protected void onPageResumed() {

    }

    /**
     * Dismisses dialogs first; a null or empty message falls back to the generic data-error
     * string.
     */
    protected void showErrorMessage(String message) {
        hideDialog();
        if (!TextUtils.isEmpty(message))
            ToastUtils2.show(getActivity(), message);
        else
            ToastUtils2.show(getActivity(), R.string.p_getdata_error);
    }


}
