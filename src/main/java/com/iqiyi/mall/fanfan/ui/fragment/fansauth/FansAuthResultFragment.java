/*
 * Shows the exam outcome. findViews joins the recorded question ids and asks the presenter to join
 * the fan group, and the reply with request code 6 chooses the passed or failed layout. When
 * passed, the main button fetches an ID card (reply 8) and opens the ID card screen. When failed,
 * the button closes the activity, and the objection row opens a dialog that submits a reason
 * (reply 5). onDestroy clears the answer and question lists in AuthFormData.
 */
package com.iqiyi.mall.fanfan.ui.fragment.fansauth;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.auth.AuthFormData;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.ui.dialog.ObjectQuestionDialog;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import java.util.List;

public class FansAuthResultFragment extends BaseFansAuthFragment implements ResultView, View.OnClickListener {

    protected View objectionView;
    protected View clickArea;
    protected ObjectQuestionDialog wrongQuestionsDialog;
    protected ImageView resultIcon;
    protected TextView resultTitle;
    protected TextView tipText;
    protected TextView actionButton;
    protected TextView expandButton;
    protected FansAuthPresenter presenter;
    /**
     * Stays false until a successful reply 6. It selects the layout and decides what the main
     * button does.
     */
    protected boolean passed = false;

    public static FansAuthResultFragment newInstance(String category) {
        FansAuthResultFragment resultFragment = new FansAuthResultFragment();
        resultFragment.category = category;
        return resultFragment;
    }

    /**
     * Reveals the click area and switches between the two layouts. The expand button appears only
     * when passed, and the objection row only when failed.
     */
    protected void updateResultView() {
        clickArea.setVisibility(View.VISIBLE);

        if (passed) {
            resultIcon.setImageResource(R.mipmap.ffs_fans_success);
            resultTitle.setText(R.string.fans_auth_exam_passed);
            tipText.setText(R.string.fans_auth_tag14);
            actionButton.setText(R.string.fans_auth_receive_id_card);
            expandButton.setText(R.string.fans_auth_tag16);
            expandButton.setVisibility(View.VISIBLE);
            objectionView.setVisibility(View.GONE);

        } else {
            resultIcon.setImageResource(R.mipmap.ffs_fans_failed);
            resultTitle.setText(R.string.fans_auth_exam_fail);
            tipText.setText(R.string.fans_auth_exam_fail_try_again);

            actionButton.setText(R.string.fans_auth_back);
            expandButton.setVisibility(View.GONE);
            objectionView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResult(int requestCode, String responseCode, Object data, String message) {
        // Loading is hidden for every reply, matching the single showLoading call before the join
        // request.
        hideLoading();
        if (!ApiErrorUtil.isSuccess(responseCode)) {
            // A failed join counts as a failed exam and shows the failed layout, not a toast.
            if (6 == requestCode) {
                passed = false;
                updateResultView();
            } else {
                ToastUtils.showText(context, message);
            }
            return;
        }

        switch (requestCode) {
            case 6:
                // Posts the join event to NotificationUtil listeners, then shows the passed
                // layout.
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_JOIN_FANS_GRUOPS_SUCESS);
                passed = true;
                updateResultView();
                break;
            case 5:
                ToastUtils.showText(context, R.string.fans_auth_submit_sucess);
                // The dialog closes only after a successful submission; a failed one leaves it
                // open and shows a toast instead.
                if (wrongQuestionsDialog != null && wrongQuestionsDialog.isShowing()) {
                    wrongQuestionsDialog.dismiss();
                }
                break;
            case 8:
                // The reply data is cast without a type check and passed under "KEY_ID_CARD" with
                // "key_type" set to "1". This activity finishes after the launch.
                MineBean.IdCard idCard = (MineBean.IdCard) data;
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_ID_CARD", idCard);
                bundle.putString("key_type", "1");
                ActivityRouter.launchActivity(context, "/app/ACTIVITY_ID_CARD", bundle);
                getActivity().finish();
                break;
        }
    }

    @Override
    protected void findViews(View rootView) {
        resultIcon = rootView.findViewById(R.id.iv_result);
        resultTitle = rootView.findViewById(R.id.tv_result_tip);
        tipText = rootView.findViewById(R.id.tv_tip);
        actionButton = rootView.findViewById(R.id.tv_btn);
        expandButton = rootView.findViewById(R.id.tv_expand);
        objectionView = rootView.findViewById(R.id.ll_objection);
        clickArea = rootView.findViewById(R.id.fl_click_area);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) resultIcon.getLayoutParams();
        // Places the result icon at 30 percent of the screen height, for example 600 px on a 2000
        // px screen.
        params.topMargin = (int) (DeviceUtil.getScreenHeight() * 0.3d);

        actionButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        objectionView.setOnClickListener(this);

        presenter = new FansAuthPresenter(this);

        // join group
        List<FansAuthReq.Answer> answers = AuthFormData.getInstance().getAnswerList();
        String appendString = "";
        // Ids 11 and 12 build "11,12,", and dropping the last comma gives "11,12".
        for (FansAuthReq.Answer answer : answers) {
            appendString += answer.questionId + ",";
        }
        // With no recorded answers, no join request is sent, loading is never shown and the result
        // layout is never updated.
        if (appendString.length() < 1) {
            return;
        }
        appendString = appendString.substring(0, appendString.length() - 1);

        showLoading();
        presenter.joinFansGroup(category, appendString, answers);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_objection:
                // The dialog is created once, lazily, and only when wrong or timed-out questions
                // were recorded. With none recorded, the tap does nothing.
                if (wrongQuestionsDialog == null && !AuthFormData.getInstance().getQuestionList().isEmpty()) {
                    wrongQuestionsDialog = new ObjectQuestionDialog(context);
                    wrongQuestionsDialog.setListener(new ObjectQuestionDialog.OnAnswerSubmitListener() {
                        @Override
                        public void onSubmit(String reason) {
                            presenter.submitWrongQuestions(category, reason);
                        }
                    });
                }

                if (wrongQuestionsDialog != null && !wrongQuestionsDialog.isShowing()) {
                    wrongQuestionsDialog.show();
                }
                break;

            case R.id.tv_btn:
                if (passed) {
                    // The ID card reply comes back as request code 8 and opens the ID card screen.
                    presenter.getIdCard(category);
                } else {
                    getActivity().finish();
                }
                break;

            case R.id.tv_expand:
                ActivityRouter.launchActivity(context, "/app/ACTIVITY_FANS_SUBMIT_QUESTION", category);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The presenter is released first. The shared lists are cleared after super.onDestroy, so
        // the next exam starts with no answers or questions.
        if (presenter != null) {
            presenter.onDestory();
        }
        super.onDestroy();
        AuthFormData.getInstance().getAnswerList().clear();
        AuthFormData.getInstance().getQuestionList().clear();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_fans_auth_exam_result;
    }
}
