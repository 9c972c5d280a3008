/*
 * Pop-up that lists up to three statements from AuthFormData's question list, each with a
 * checkbox. It submits the ids of the checked statements as one comma-separated string. initView
 * fills three fixed slots from the list. onCheckedChanged keeps selectedTags in step with the
 * boxes and enables finish only while something is checked. onClick joins selectedTags for the
 * listener. addListener uses views that initView assigns, so initView must run first.
 */
package com.iqiyi.mall.fanfan.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.iqiyi.mall.common.base.BasePopUpDialog;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.auth.AuthFormData;

import java.util.ArrayList;
import java.util.List;

public class ObjectQuestionDialog extends BasePopUpDialog implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

  protected TextView cancelTv;
  protected TextView finishTv;
  protected View wrongAView;//第一个错误选项框
  protected TextView wrongATv;//第一个错误选项
  protected CheckBox wrongACheck;//第一个错误选项多选框
  protected View wrongBView;//第二个错误选项框
  protected TextView wrongBTv;//第二个错误选项
  protected CheckBox wrongBCheck;//第二个错误选项多选框
  protected View wrongCView;//第三个错误选项框
  protected TextView wrongCTv;//第三个错误选项
  protected CheckBox wrongCCheck;//第三个错误选项多选框
  protected OnAnswerSubmitListener listener;
  /**
   * Question ids in the order their boxes were checked; unchecking a box removes its id.
   */
  protected List<String> selectedTags = new ArrayList<>();

  public ObjectQuestionDialog(Context context) {
    super(context);
  }

  public void setListener(
      OnAnswerSubmitListener listener) {
    this.listener = listener;
  }

  @Override
  public int providerLayoutId() {
    return R.layout.dialog_object_question;
  }

  @Override
  public void addListener() {
    cancelTv.setOnClickListener(this);
    finishTv.setOnClickListener(this);
    wrongACheck.setOnCheckedChangeListener(this);
    wrongBCheck.setOnCheckedChangeListener(this);
    wrongCCheck.setOnCheckedChangeListener(this);
  }

  @Override
  public void initView(View contentView) {
    cancelTv = contentView.findViewById(R.id.tv_cancel);
    finishTv = contentView.findViewById(R.id.tv_finish);
    wrongAView = contentView.findViewById(R.id.ll_wrong_a);
    wrongATv = contentView.findViewById(R.id.tv_wrong_a);
    wrongACheck = contentView.findViewById(R.id.cb_wrong_a);

    wrongBView = contentView.findViewById(R.id.ll_wrong_b);
    wrongBTv = contentView.findViewById(R.id.tv_wrong_b);
    wrongBCheck = contentView.findViewById(R.id.cb_wrong_b);

    wrongCView = contentView.findViewById(R.id.ll_wrong_c);
    wrongCTv = contentView.findViewById(R.id.tv_wrong_c);
    wrongCCheck = contentView.findViewById(R.id.cb_wrong_c);

    List<FansAuthRuleBean.QuestionInfo> questionInfoList = AuthFormData.getInstance()
        .getQuestionList();

    // With an empty list no slot is filled and the method ends here.
    if (questionInfoList.isEmpty()) {
      return;
    }

    // Item i fills slot i, so items past index 2 are ignored and a null item leaves its slot
    // untouched.
    for (int i = 0; i < questionInfoList.size(); i++) {
      FansAuthRuleBean.QuestionInfo questionInfo = questionInfoList.get(i);
      if (questionInfo == null) {
        continue;
      }
      if (i == 0) {
        wrongAView.setVisibility(View.VISIBLE);
        // The question id stored as the checkbox tag is what onCheckedChanged reads back and casts
        // to String.
        wrongACheck.setTag(questionInfo.questionId);
        wrongATv.setText(questionInfo.question);
      }
      if (1 == i) {
        wrongBView.setVisibility(View.VISIBLE);
        wrongBCheck.setTag(questionInfo.questionId);
        wrongBTv.setText(questionInfo.question);
      }
      if (2 == i) {
        wrongCView.setVisibility(View.VISIBLE);
        wrongCCheck.setTag(questionInfo.questionId);
        wrongCTv.setText(questionInfo.question);
      }
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    String questionId = (String) buttonView.getTag();
    if (isChecked) {
      selectedTags.add(questionId);
    } else {
      selectedTags.remove(questionId);
    }

    // Finish is enabled only while at least one box is checked, e.g. check A then uncheck A leaves
    // it disabled.
    finishTv.setEnabled(!selectedTags.isEmpty());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_cancel:
        dismiss();
        break;
      case R.id.tv_finish:

        // Finish does not dismiss the dialog; it only hands the selection to the listener, and
        // does nothing without one.
        if (listener == null) {
          return;
        }

        if (selectedTags.isEmpty()) {
          return;
        }

        StringBuilder result = new StringBuilder();

        for (String selectedTag : selectedTags) {
          result.append(selectedTag).append(",");
        }

        if (result.length() < 1) {
          return;
        }

        // Drops the trailing comma, e.g. selectedTags ["q2", "q5"] builds "q2,q5," and submits
        // "q2,q5".
        String selection = result.substring(0, result.length() - 1);

        listener.onSubmit(selection);
        break;
    }
  }

  /**
   * 提交答案的监听器
   */
  public interface OnAnswerSubmitListener {

    //多个选项用,拼接
    void onSubmit(String result);
  }
}
