/*
 * Second verification step. It shows the bound phone number, sends and accepts an SMS code, and on
 * success opens PwdSetFragment with the old password and a phone token. userName and idNum arrive
 * through the arguments set by VerifyIdFragment and are exposed to the presenter through
 * VerifyPhoneView getters. A presenter supplies click listeners and must be set before
 * onPageResumed, which builds the views on every resume. When the presenter disables resending,
 * CountdownTimer posts ticks to the handler, which updates the resend label until the count
 * reaches zero and then restores the button.
 */
package com.velreren.financesdk.forpay.verify;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.TitleBarAction;
import com.velreren.financesdk.forpay.base.dialog.PayAlertDialog;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.CountdownTimer;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.InputWatcherUtils;
import com.velreren.financesdk.forpay.util.PageNavigator;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.util.ResultCallback;
import com.velreren.financesdk.forpay.util.ThemeUtils;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;
import com.velreren.financesdk.forpay.verify.contract.VerifyPhonePresenter;
import com.velreren.financesdk.forpay.verify.contract.VerifyPhoneView;
import com.velreren.financesdk.forpay.verify.presenter.PwdSetPresenter;
import com.velreren.financesdk.forpay.verify.presenter.VerifyPhonePresenterImpl;

/**
 * 验证手机UI
 *
 */
public class VerifyPhoneFragment extends PayStepFragment implements VerifyPhoneView {
    private VerifyPhonePresenter presenter;
    private PayAlertDialog promptDialog;
    private TextView getMsgCodeButton;
    private TextView nextButton;
    private EditText msgCodeEdit;
    /**
     * Set in onAttach and cleared in onDetach. The handler drops ticks while this is false,
     * because getString needs an attached fragment.
     */
    private boolean attached = false;
    private String userName = "";
    private String idNum = "";
    private boolean msgCodeValid;
    private TextView accountNameView;
    /**
     * Bound to the looper of the thread that constructs the fragment, so ticks are handled there.
     * setResendEnabled passes this handler to CountdownTimer.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int action = msg.what;
            int remainingSecond = 0;
            switch (action) {
                case 4096://定时器倒计时
                    // The text of msg.obj is parsed as whole seconds. For example, obj 42 sets the
                    // label to 42 followed by the re-get text.
                    if (attached && !TextUtils.isEmpty(String.valueOf(msg.obj))) {
                        remainingSecond = Integer.parseInt(String.valueOf(msg.obj));
                        updateCountdown(remainingSecond);
                    }
                    break;
            }
        }
    };

    private void initAccountView() {
        accountNameView = (TextView) findViewById(R.id.p_w_account_name);
        ((TextView) findViewById(R.id.p_w_account)).setText(getString(R.string.p_w_current_tel));
        // The displayed number comes from DeviceUtils, not from the arguments. An empty value
        // shows a dialog instead of a label.
        String telNum = DeviceUtils.getBindPhone();
        if (!TextUtils.isEmpty(telNum)) {
            accountNameView.setText(telNum);
        } else {
            showBindTelDialog();
        }
    }

    private void initNextButton() {
        nextButton = (TextView) findViewById(R.id.p_w_next_btn);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(presenter.getClickListener());
    }

    private void initMsgCodeInput() {
        msgCodeEdit = (EditText) findViewById(R.id.p_w_input_msg_code_tv);
        // For type 1000, focus is left where it is; every other type focuses the code field at
        // once.
        if (ProductTypeUtils.getProductType() != 1000) {
            msgCodeEdit.requestFocus();
        }
        // Any non-empty code enables the next button; only the length is checked, not the format.
        InputWatcherUtils.addLengthWatcher(msgCodeEdit, new ResultCallback() {
            @Override
            public void onResult(int length) {
                if (length > 0) {
                    msgCodeValid = true;
                } else {
                    msgCodeValid = false;
                }
                updateNextButton();
            }
        });
        getMsgCodeButton = (TextView) findViewById(R.id.p_w_get_msg_code_tv);
        // The selected state marks the resend button as available before any code has been sent.
        getMsgCodeButton.setSelected(true);
        getMsgCodeButton.setOnClickListener(presenter.getClickListener());
    }

    private void hideTelLayout() {
        // The phone input row is hidden; only the account row shows the number.
        RelativeLayout rl = ((RelativeLayout) findViewById(R.id.p_w_tel_layout));
        rl.setVisibility(View.GONE);
    }

    private void dismissDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
    }

    private void showBindTelDialog() {
        // Dismiss an earlier prompt so that repeated resumes do not stack dialogs.
        dismissDialog();
        promptDialog = PayAlertDialog.createCustom(getActivity(), null);
        promptDialog.setSubMessage(getString(R.string.p_w_bind_tel_prompt));
        // Confirm closes both the dialog and the page.
        promptDialog.setPositiveButton(getString(R.string.p_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                PageNavigator.finishPage(getActivity());
            }
        });
        promptDialog.show();
        // Back is consumed and ends the page the same way as confirm. Other keys return false and
        // pass through.
        promptDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    PageNavigator.finishPage(getActivity());
                    return true;
                }
                return false;
            }
        });
    }

    private void updateNextButton() {
        if (msgCodeValid) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
        // The text color follows the enabled state read back from the button: the themed color
        // when enabled, the tertiary color when disabled.
        if (nextButton.isEnabled()) {
            ThemeUtils.applyTextColor(nextButton, getActivity());
        } else {
            ThemeUtils.setTertiaryTextColor(nextButton, getActivity());
        }
    }

    @Override
    public String getOldPassword() {
        // Null arguments yield an empty string. A Bundle without the key yields null.
        if (getArguments() == null) return "";
        return getArguments().getString("old_password");
    }

    @Override
    public String getIdNum() {
        return idNum;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void onMsgCodeSent(WVerifyMsgCodeModel model) {
        // Stop the countdown and reset the resend label before the next page opens.
        stopCountdown(getString(R.string.p_w_get_msg_code));
        PwdSetFragment pwdSetFragment = new PwdSetFragment();
        Bundle bundle = new Bundle();
        // Arguments must be non-null here. old_password is passed through unchanged, and
        // phone_token from the response becomes the token.
        bundle.putString("old_password", getArguments().getString("old_password"));
        bundle.putString("token", model.phone_token);
        pwdSetFragment.setArguments(bundle);

        // The presenter receives pwdSetFragment before the fragment is added on top.
        new PwdSetPresenter(getActivity(), pwdSetFragment);
        addFragment(pwdSetFragment, true);
    }

    @Override
    public void setPresenter(VerifyPhonePresenter verifyPhonePresenter) {
        // A null argument builds the default presenter bound to this fragment, so presenter is
        // always set afterwards.
        if (verifyPhonePresenter != null) {
            presenter = verifyPhonePresenter;
        } else {
            presenter = new VerifyPhonePresenterImpl(getActivity(), this);
        }
    }

    @Override
    protected void onPageResumed() {
        //重置titleBar颜色
        setupTitleBar((TitleBarAction) presenter);
        // Each of the following init steps reads presenter for listeners or state, so setPresenter
        // must have run before the page resumes.
        initScheduleViews();
        initAccountView();
        hideTelLayout();
        initMsgCodeInput();
        initNextButton();
        PageNavigator.showSoftKeyboard(getActivity());
    }

    private void stopCountdown(String text) {
        // Stop the timer so no more ticks arrive. Then make the button selected and clickable
        // again with the given label.
        CountdownTimer.stop();
        getMsgCodeButton.setSelected(true);
        getMsgCodeButton.setEnabled(true);
        getMsgCodeButton.setText(text);
    }

    @Override
    protected void initScheduleViews() {
        super.initScheduleViews();
        // Type 1000 highlights only step one. Types 1002 and 1001 highlight two steps and set
        // their own three labels. Other types keep the base schedule.
        if (ProductTypeUtils.getProductType() == 1000) {
            highlightFirstStep();
        } else if (ProductTypeUtils.getProductType() == 1002) {
            highlightFirstStep();
            highlightSecondStep();
            firstNoticeText.setText(getString(R.string.p_w_verify_id));
            secondNoticeText.setText(getString(R.string.p_w_verify_tel));
            thirdNoticeText.setText(getString(R.string.p_w_set_new_pwd));
        } else if (ProductTypeUtils.getProductType() == 1001) {
            highlightFirstStep();
            highlightSecondStep();
            firstNoticeText.setText(getString(R.string.p_w_verify_old_pwd));
            secondNoticeText.setText(getString(R.string.p_w_verify_tel1));
            thirdNoticeText.setText(getString(R.string.p_w_set_new_pwd));
        }
    }

    @Override
    public void showError(String errorMessage) {
        hideDialog();
        showErrorMessage(errorMessage);
    }

    @Override
    public void setResendEnabled(boolean enabled) {
        // The null check covers a call that comes before onPageResumed has looked up the button.
        if (getMsgCodeButton != null) {
            getMsgCodeButton.setSelected(enabled);
            getMsgCodeButton.setEnabled(enabled);
        }
        // Disabling means a code was just sent: focus moves to the code field and the timer starts
        // posting ticks to handler. Enabling only restores the button.
        if (!enabled) {
            //初始化短信发送成功，光标跟随短信输入框
            msgCodeEdit.requestFocus();
            // The countdown starts only when resending is disabled.
            CountdownTimer.start(1000, 1000, 60, handler);
        }
    }

    @Override
    public String getMsgCode() {
        // Returns the trimmed code, or an empty string when the view is unbound or holds only
        // whitespace.
        return (msgCodeEdit != null && !TextUtils.isEmpty(msgCodeEdit.getText().toString().trim())) ? msgCodeEdit.getText().toString().trim() : "";
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean shouldInterceptBack() {
        // Whether back is intercepted is decided by the presenter's isVisible result.
        return presenter.isVisible();
    }

    @Override
    public void onPageShown() {
        // Same back decision as VerifyIdFragment: nothing happens while the keyboard shows, type
        // 1000 asks for confirmation, and every other type finishes the page.
        if(KeyboardUtils.isKeyboardShowing()) return;
        if (ProductTypeUtils.getProductType() == 1000) {
            showGiveUpDialog();
        } else {
            PageNavigator.finishPage(getActivity());
        }
    }

    @Override
    public void showGiveUpDialog() {
        // The cancel click is logged under the bind-phone page names before the base dialog
        // appears.
        DurationPingback.sendClick("20", "verify_bind_phone", null, "cancel");
        StatisticsTracker.trackClick("pay_verify_bind_phone", "verify_bind_phone", "cancel");
        super.showGiveUpDialog();
    }

    @Override
    protected void applyTheme(boolean isNight) {
        super.applyTheme(isNight);
        // Views are looked up by id, so theming works whether or not the fields are bound yet.
        ThemeUtils.setWhiteBackgrounds(getContext(), new View[]{findViewById(R.id.root_layout)});
        ThemeUtils.setWhiteBackground(getContext(), findViewById(R.id.p_w_title_layout));
        ((TextView) findViewById(R.id.p_w_account)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((TextView) findViewById(R.id.p_w_account_name)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
        ((EditText) findViewById(R.id.p_w_tel_edt)).setHintTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        ((EditText) findViewById(R.id.p_w_tel_edt)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        findViewById(R.id.divider_line_phone).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
        ((EditText) findViewById(R.id.p_w_input_msg_code_tv)).setHintTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        ((EditText) findViewById(R.id.p_w_input_msg_code_tv)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((TextView) findViewById(R.id.p_w_get_msg_code_tv)).setTextColor(ThemeUtils.getColorStateList(getContext(), R.color.p_w_text_ff7e00_999999_selector));
        findViewById(R.id.divider_line_sms).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
        findViewById(R.id.p_w_next_btn).setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_draw_45dp_ff7e00_ffd8b2_selector));
        // The next button starts in the tertiary text color; updateNextButton switches it once a
        // code is typed.
        ThemeUtils.setTertiaryTextColor((TextView) findViewById(R.id.p_w_next_btn), getContext());
        findViewById(R.id.p_w_schedule).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));
        applyStepTheme(getContext(), findViewById(R.id.p_w_schedule_first));
        applyStepTheme(getContext(), findViewById(R.id.p_w_schedule_second));
        applyStepTheme(getContext(), findViewById(R.id.p_w_schedule_third));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets handler ticks be processed from now on.
        attached = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read before inflation. A Bundle missing either key sets the field to null, replacing
            // the empty default.
            userName = getArguments().getString("userName");
            idNum = getArguments().getString("idNum");
        }
        return inflater.inflate(R.layout.p_w_verify_tel_for_pay, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so that timer ticks arriving after detach are ignored.
        attached = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-view analytics only. Focus comes from initMsgCodeInput, and the keyboard is raised
        // in onPageResumed.
        DurationPingback.sendClick("22", "verify_bind_phone", null, null);
        StatisticsTracker.trackPage("pay_verify_bind_phone");
    }

    @Override
    public void onStop() {
        super.onStop();
        // stayDuration is inherited from PayStepFragment and reported to both analytics helpers on
        // stop.
        DurationPingback.sendDuration("22", "verify_bind_phone", stayDuration);
        StatisticsTracker.trackStay("pay_verify_bind_phone", stayDuration);
    }

    private void updateCountdown(int remainingSecond) {
        String text;
        // A non-zero count sets the label to the count plus the re-get text; for example, 5 gives
        // 5 followed by that text. At zero, the timer is stopped and the button is re-enabled with
        // the retry text.
        if (remainingSecond != 0) {
            text = remainingSecond + getString(R.string.p_w_re_get);
            getMsgCodeButton.setText(text);
        } else {
            text = getString(R.string.p_w_re_try);
            stopCountdown(text);
        }

    }

    /**
     * Expects view to contain the left line, the middle label, the right line and the notice
     * children; each one is recolored for the current theme.
     */
    private void applyStepTheme(Context context, View view) {
        view.setBackgroundColor(ThemeUtils.getColor(context, R.color.white));
        view.findViewById(R.id.p_w_line_left).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_w_draw_3dp_right_selector));
        ((TextView) view.findViewById(R.id.qy_w_content_mid)).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_w_draw_oval_radius_19dp_selector));
        ((TextView) view.findViewById(R.id.qy_w_content_mid)).setTextColor(ThemeUtils.getColor(context, R.color.white));
        view.findViewById(R.id.qy_w_line_right).setBackground(ThemeUtils.getDrawable(context, R.drawable.p_w_draw_3dp_left_selector_night));
        ((TextView) view.findViewById(R.id.p_w_notice_info)).setTextColor(ThemeUtils.getColorStateList(context, R.color.p_w_text_ff7e00_999999_selector));
    }
}
