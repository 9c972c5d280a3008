/*
 * First step of a multi-step verification flow. It collects a name and an ID number, enables the
 * next button only while both fields are non-empty, and passes both values to VerifyPhoneFragment
 * through its arguments. A presenter, set through setPresenter, supplies the click listener for
 * the clear icons and the next button and also serves as the title bar action, so it must exist
 * before onPageResumed runs. Each resume looks up the views and wires them; length watchers write
 * the nameValid and idValid flags, which updateNextButton combines. Lifecycle callbacks report
 * page views, stay time and cancel clicks to two analytics helpers, and applyTheme recolors the
 * layout by view id.
 */
package com.velreren.financesdk.forpay.verify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.PayStepFragment;
import com.velreren.financesdk.forpay.base.TitleBarAction;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.InputWatcherUtils;
import com.velreren.financesdk.forpay.util.PageNavigator;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.util.ResultCallback;
import com.velreren.financesdk.forpay.util.ThemeUtils;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;
import com.velreren.financesdk.forpay.verify.contract.AccountInfoProvider;
import com.velreren.financesdk.forpay.verify.contract.VerifyIdPresenter;
import com.velreren.financesdk.forpay.verify.presenter.VerifyIdPresenterImpl;
import com.velreren.financesdk.forpay.verify.presenter.VerifyPhonePresenterImpl;

/**
 * 验证身份UI层
 *
 */
public class VerifyIdFragment extends PayStepFragment implements AccountInfoProvider {
    /**
     * Written only by the ID field's length watcher: true while the field holds at least one
     * character. Combined with nameValid in updateNextButton.
     */
    private boolean idValid;
    private TextView nextButton;
    private VerifyIdPresenter presenter;
    private ImageView nameCloseImg;
    private ImageView idCloseImg;

    private boolean nameValid;
    private EditText nameEdit;
    private EditText idEdit;

    // Back handling: ignored while the keyboard consumes it, otherwise ask to give up or leave the page
    private void handleBack() {
        // While the soft keyboard is open, nothing happens: no dialog is shown and the page is not
        // finished.
        if (KeyboardUtils.isKeyboardShowing()) {
            return;
        }
        // Product type 1000 asks for confirmation through showGiveUpDialog, which also logs the
        // cancel click. Every other type closes the page straight away.
        if (ProductTypeUtils.getProductType() == 1000) {
            showGiveUpDialog();
        } else {
            PageNavigator.finishPage(getActivity());
        }
    }

    /**
     * Called from onResume. It focuses the first empty field from the top and raises the keyboard:
     * an empty name gets focus whatever the ID field holds; a filled name with an empty ID moves
     * focus to the ID field; when both are filled, focus and keyboard are left alone. It relies on
     * nameEdit and idEdit having been looked up in onPageResumed.
     */
    public void focusEmptyInput() {
        //允许处于页面上方输入框内有文字，光标停在下方无文字的输入框
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            nameEdit.requestFocus();
            PageNavigator.showSoftKeyboard(getActivity());
            return;
        } else {
            if (TextUtils.isEmpty(idEdit.getText().toString())) {
                idEdit.requestFocus();
                PageNavigator.showSoftKeyboard(getActivity());
            }
        }
    }

    private void initIdInput() {
        // Keep the previously bound field so that a repeated resume on the same view does not
        // stack a second length watcher. The clear icon listener is reassigned either way, since
        // setOnClickListener replaces rather than adds.
        EditText boundIdEdit = idEdit;
        idEdit = (EditText) findViewById(R.id.p_w_id_edt);
        idCloseImg = (ImageView) findViewById(R.id.p_w_id_close_img);
        idCloseImg.setOnClickListener(presenter.getClickListener());
        if (idEdit == boundIdEdit) {
            return;
        }
        // The watcher reports the text length after each change. A length above 0 sets idValid and
        // shows the clear icon; 0 clears the flag and hides it. The button state is then
        // recomputed.
        InputWatcherUtils.addLengthWatcher(idEdit, new ResultCallback() {
            @Override
            public void onResult(int length) {
                if (length > 0) {
                    idValid = true;
                    idCloseImg.setVisibility(View.VISIBLE);
                } else {
                    idValid = false;
                    idCloseImg.setVisibility(View.GONE);
                }
                updateNextButton();
            }
        });

    }

    private void initNameInput() {
        // Same guard as initIdInput: the watcher is added only when the looked-up view differs
        // from the one already bound, as on the first resume, when nameEdit is still null.
        EditText boundNameEdit = nameEdit;
        nameEdit = (EditText) findViewById(R.id.p_w_name_edt);
        nameCloseImg = (ImageView) findViewById(R.id.p_w_name_close_img);
        nameCloseImg.setOnClickListener(presenter.getClickListener());
        if (nameEdit == boundNameEdit) {
            return;
        }
        InputWatcherUtils.addLengthWatcher(nameEdit, new ResultCallback() {
            @Override
            public void onResult(int length) {
                if (length > 0) {
                    nameValid = true;
                    nameCloseImg.setVisibility(View.VISIBLE);
                } else {
                    nameValid = false;
                    nameCloseImg.setVisibility(View.GONE);
                }
                updateNextButton();
            }
        });
    }

    private void initNextButton() {
        // The button starts disabled on every resume; only a watcher callback, through
        // updateNextButton, can enable it.
        nextButton = (TextView) findViewById(R.id.p_w_next_btn);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(presenter.getClickListener());
    }

    private void updateNextButton() {
        // Both flags must be true. For example, a filled name with an empty ID field leaves the
        // button disabled.
        if (nameValid && idValid) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void goToVerifyPhone() {
        // Dismiss the loading dialog raised by showLoading before leaving the page.
        hideDialog();
        VerifyPhoneFragment verifyPhoneFragment = new VerifyPhoneFragment();
        Bundle bundle = new Bundle();
        // These are the trimmed values from getUserName and getUserId; VerifyPhoneFragment reads
        // these two keys back in onCreateView.
        bundle.putString("userName", getUserName());
        bundle.putString("idNum", getUserId());
        // The from marker and the PWD_FROM value are forwarded only when this page's own arguments
        // carry a non-empty from value. getArguments must be non-null here.
        if (!TextUtils.isEmpty(getArguments().getString("from"))) {
            bundle.putString("from", getArguments().getString("from"));
            bundle.putInt("PWD_FROM", 2000);
        }
        verifyPhoneFragment.setArguments(bundle);
        // The new presenter receives the next fragment before navigation. VerifyPhoneFragment
        // builds its own default presenter only if setPresenter is called with null.
        new VerifyPhonePresenterImpl(getActivity(), verifyPhoneFragment);
        navigateToFragment(verifyPhoneFragment, true, false);
    }

    @Override
    public void setPresenter(VerifyIdPresenter verifyIdPresenter) {
        // A null argument builds the default presenter bound to this fragment, so presenter is
        // non-null after any call.
        if (verifyIdPresenter != null) {
            presenter = verifyIdPresenter;
        } else {
            presenter = new VerifyIdPresenterImpl(getActivity(), this);
        }
    }

    @Override
    protected void onPageResumed() {
        //重置titleBar颜色
        setupTitleBar((TitleBarAction) presenter);
        // Runs after the presenter is cast to TitleBarAction, so the presenter must implement that
        // type. Each of the following init steps reads presenter for click listeners, so
        // setPresenter must already have run.
        initScheduleViews();
        initNameInput();
        initIdInput();
        initNextButton();
    }

    @Override
    protected void initScheduleViews() {
        super.initScheduleViews();
        // Type 1000 highlights the first two steps and keeps the default labels. Type 1002
        // highlights only the first step and relabels all three. Any other type keeps the base
        // schedule.
        if (ProductTypeUtils.getProductType() == 1000) {
            highlightFirstStep();
            highlightSecondStep();
        } else if (ProductTypeUtils.getProductType() == 1002) {
            highlightFirstStep();
            firstNoticeText.setText(getString(R.string.p_w_verify_id));
            secondNoticeText.setText(getString(R.string.p_w_verify_tel));
            thirdNoticeText.setText(getString(R.string.p_w_set_new_pwd));
        }
    }

    @Override
    public void showError(String errorMessage) {
        // Close any loading dialog before showing the message.
        hideDialog();
        showErrorMessage(errorMessage);
    }

    @Override
    public String getUserName() {
        // Returns an empty string, never null, before the view is looked up; otherwise returns the
        // trimmed text.
        return nameEdit != null ? nameEdit.getText().toString().trim() : "";
    }

    @Override
    public String getUserId() {
        return idEdit != null ? idEdit.getText().toString().trim() : "";
    }

    @Override
    public void clearNameInput() {
        // Does nothing until onPageResumed has bound the field.
        if (nameEdit != null) {
            nameEdit.setText("");
        }
    }

    @Override
    public void clearIdInput() {
        if (idEdit != null) {
            idEdit.setText("");
        }
    }

    @Override
    public void showGiveUpDialog() {
        // Log the cancel click with both analytics helpers before the base dialog appears.
        DurationPingback.sendClick("20", "verify_identity", null, "cancel");
        StatisticsTracker.trackClick("pay_verify_identity", "verify_identity", "cancel");
        super.showGiveUpDialog();
    }

    @Override
    public boolean shouldInterceptBack() {
        // Whether back is intercepted is decided entirely by the presenter's isVisible result.
        return presenter.isVisible();
    }

    @Override
    public void onPageShown() {
        // Delegates to handleBack, so this callback applies the keyboard check and the
        // product-type choice.
        handleBack();
    }

    @Override
    protected void applyTheme(boolean isNight) {
        super.applyTheme(isNight);
        // Views are fetched by id rather than through the fields, so theming does not depend on
        // onPageResumed having run.
        findViewById(R.id.root_layout).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));
        ThemeUtils.setWhiteBackground(getContext(), findViewById(R.id.p_w_title_layout));
        findViewById(R.id.p_w_schedule).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.white));
        // Each of the three schedule step views gets identical colors through applyStepTheme.
        applyStepTheme(getContext(), findViewById(R.id.p_w_schedule_first));
        applyStepTheme(getContext(), findViewById(R.id.p_w_schedule_second));
        applyStepTheme(getContext(), findViewById(R.id.p_w_schedule_third));

        ((EditText) findViewById(R.id.p_w_name_edt)).setHintTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        ((EditText) findViewById(R.id.p_w_name_edt)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        ((ImageView) findViewById(R.id.p_w_name_close_img)).setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.c_p_close_1));
        ((ImageView) findViewById(R.id.p_w_id_close_img)).setImageDrawable(ThemeUtils.getDrawable(getContext(), R.drawable.c_p_close_1));
        findViewById(R.id.divider_line_name).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
        ((EditText) findViewById(R.id.p_w_id_edt)).setHintTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_999999));
        ((EditText) findViewById(R.id.p_w_id_edt)).setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
        findViewById(R.id.divider_line_id_num).setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
        findViewById(R.id.p_w_next_btn).setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_w_draw_45dp_ff7e00_ffd8b2_selector));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_p_w_verify_id, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Report the page view first, then move focus to the first empty input.
        DurationPingback.sendClick("22", "verify_identity", null, null);
        StatisticsTracker.trackPage("pay_verify_identity");
        focusEmptyInput();
    }

    @Override
    public void onStop() {
        super.onStop();
        // stayDuration is inherited from PayStepFragment; it is reported to both analytics helpers
        // when the page stops.
        DurationPingback.sendDuration("22", "verify_identity", stayDuration);
        StatisticsTracker.trackStay("pay_verify_identity", stayDuration);
    }

    /**
     * Expects view to contain the left line, the middle label, the right line and the notice
     * children. A missing child id returns null and the following call throws.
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
