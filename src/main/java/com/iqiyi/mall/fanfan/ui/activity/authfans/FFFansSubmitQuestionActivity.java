/*
 * Lets a fan write a quiz question with four options and mark one as correct. Every text change
 * and checkbox tap recomputes whether submit is enabled: all five fields must be non-empty and one
 * box checked. onClick keeps the four checkboxes mutually exclusive, like a radio group.
 * Submitting packs the fields into a FansAuthReq.QuestionInfo and sends it through a lazily
 * created FansAuthPresenter; a successful reply closes the screen.
 */
package com.iqiyi.mall.fanfan.ui.activity.authfans;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

@Route(path = "/app/ACTIVITY_FANS_SUBMIT_QUESTION")
public class FFFansSubmitQuestionActivity extends FFBaseActivity implements TextWatcher, CompoundButton.OnCheckedChangeListener, View.OnClickListener, ResultView {

    /**
     * Replaced in initParams by the intent's "param" extra, null if absent, and sent along with
     * the submitted question.
     */
    protected String param = "1";
    protected EditText questionInput;
    protected EditText optionAInput;
    protected CheckBox optionACheck;
    protected EditText optionBInput;
    protected CheckBox optionBCheck;
    protected EditText optionCInput;
    protected CheckBox optionCCheck;
    protected EditText optionDInput;
    protected CheckBox optionDCheck;
    protected TextView submitButton;

    /**
     * Created on the first submit tap rather than in initParams.
     */
    protected FansAuthPresenter presenter;

    @Override
    public void initParams() {
        param = getIntent().getStringExtra("param");
        setTitle(R.string.fans_auth_expand_question_bank);
    }

    @Override
    public void findViewByIds(View mainView) {
        submitButton = (TextView) mainView.findViewById(R.id.tv_submit);
        questionInput = (EditText) mainView.findViewById(R.id.et_question);
        optionAInput = (EditText) mainView.findViewById(R.id.et_option_a);
        optionACheck = (CheckBox) mainView.findViewById(R.id.cb_option_a);
        optionBInput = (EditText) mainView.findViewById(R.id.et_option_b);
        optionBCheck = (CheckBox) mainView.findViewById(R.id.cb_option_b);
        optionCInput = (EditText) mainView.findViewById(R.id.et_option_c);
        optionCCheck = (CheckBox) mainView.findViewById(R.id.cb_option_c);
        optionDInput = (EditText) mainView.findViewById(R.id.et_option_d);
        optionDCheck = (CheckBox) mainView.findViewById(R.id.cb_option_d);
        // Option A starts as the correct answer, so the checkbox condition for submitting already
        // holds before the user picks one.
        optionACheck.setChecked(true);
        optionBCheck.setChecked(false);
        optionCCheck.setChecked(false);
        optionDCheck.setChecked(false);
    }

    @Override
    public void addListener() {
        submitButton.setOnClickListener(this);
        questionInput.addTextChangedListener(this);
        optionAInput.addTextChangedListener(this);
        optionBInput.addTextChangedListener(this);
        optionCInput.addTextChangedListener(this);
        optionDInput.addTextChangedListener(this);
        // Because onClick runs only on taps, the setChecked calls made inside it do not re-enter
        // it.
        optionACheck.setOnClickListener(this);
        optionBCheck.setOnClickListener(this);
        optionCCheck.setOnClickListener(this);
        optionDCheck.setOnClickListener(this);
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_auth_submit_question);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A change in any of the five fields re-evaluates the button.
        updateSubmitState();
    }

    protected void updateSubmitState() {
        // Example: with the question and options A to C filled but D empty, state is false
        // whatever the checkboxes say.
        boolean state = isFilled(questionInput)
                && isFilled(optionAInput)
                && isFilled(optionBInput)
                && isFilled(optionCInput)
                && isFilled(optionDInput);
        state = state &&
                (optionACheck.isChecked() ||
                        optionBCheck.isChecked() ||
                        optionCCheck.isChecked() ||
                        optionDCheck.isChecked());
        submitButton.setEnabled(state);
    }

    protected boolean isFilled(EditText editText) {
        Editable editable = editText.getText();
        if (editable == null) {
            return false;
        }
        // Only zero-length text counts as empty, so a field holding just spaces is treated as
        // filled.
        return !TextUtils.isEmpty(editable.toString());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_submit) {
            if (presenter == null) {
                presenter = new FansAuthPresenter(this);
            }
            FansAuthReq.QuestionInfo question = new FansAuthReq.QuestionInfo();
            question.question = questionInput.getText().toString();
            question.optionA = optionAInput.getText().toString();
            question.optionB = optionBInput.getText().toString();
            question.optionC = optionCInput.getText().toString();
            question.optionD = optionDInput.getText().toString();
            // Kept when no box is checked; otherwise the first checked box in A-to-D order wins.
            // The value names the option field, not its text.
            question.answer = "optionA";
            if (optionACheck.isChecked()) {
                question.answer = "optionA";
            } else if (optionBCheck.isChecked()) {
                question.answer = "optionB";
            } else if (optionCCheck.isChecked()) {
                question.answer = "optionC";
            } else if (optionDCheck.isChecked()) {
                question.answer = "optionD";
            }
            presenter.questionSubmit(param, question);

        } else if (viewId == R.id.cb_option_a ||
                viewId == R.id.cb_option_b ||
                viewId == R.id.cb_option_c ||
                viewId == R.id.cb_option_d) {
            if (v instanceof CheckBox) {
                // The tapped box has already toggled when onClick runs, so tapping the only
                // checked box leaves none checked and disables submit.
                CheckBox checkBox = (CheckBox) v;
                // Every box other than the tapped one is cleared, so at most one stays checked.
                if (checkBox != optionACheck) {
                    optionACheck.setChecked(false);
                }
                if (checkBox != optionBCheck) {
                    optionBCheck.setChecked(false);
                }
                if (checkBox != optionCCheck) {
                    optionCCheck.setChecked(false);
                }
                if (checkBox != optionDCheck) {
                    optionDCheck.setChecked(false);
                }
                updateSubmitState();
            }

        }
    }

    @Override
    public void onResult(int requestId, String code, Object object, String extInfo) {
        // No requestId check: any successful reply counts as a finished submission. On failure the
        // screen stays open with its input for another try.
        if (!ApiErrorUtil.isEmptyCode(code)) {
            ToastUtils.showText(this, extInfo);
            return;
        }
        ToastUtils.showText(this, R.string.fans_auth_submit_sucess);
        finish();
    }
}
