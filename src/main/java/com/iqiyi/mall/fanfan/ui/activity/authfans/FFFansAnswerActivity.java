/*
 * Runs the fan-certification quiz. fetchPageData asks FansAuthPresenter for the question list, and
 * onResult turns each returned question into its own FansAuthQuestionFragment. Those fragments are
 * swapped one at a time into the single fl_container. They report back through the
 * BaseFansAuthFragment.Listener callbacks, which advance currentIndex and, past the last question
 * or on the third skip, replace the container with the result fragment.
 */
package com.iqiyi.mall.fanfan.ui.activity.authfans;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.ui.fragment.fansauth.BaseFansAuthFragment;
import com.iqiyi.mall.fanfan.ui.fragment.fansauth.FansAuthQuestionFragment;
import com.iqiyi.mall.fanfan.ui.fragment.fansauth.FansAuthResultFragment;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证粉丝：进入填答题-答题-答题结果流程
 */
@Route(path = "/app/ACTIVITY_FANS_ANSWER")
public class FFFansAnswerActivity extends FFBaseActivity implements BaseFansAuthFragment.Listener, ResultView {

    /**
     * Counts onSkipAuth calls; the third one ends the quiz early.
     */
    protected int retryCount = 0;
    /**
     * Overwritten in initParams by the intent's "param" extra, which is null when that extra is
     * absent; the same value goes to the presenter and every fragment.
     */
    protected String param = "1";

    protected FansAuthPresenter presenter;
    protected List<FansAuthQuestionFragment> fragments;
    /**
     * Position in fragments of the question on screen; reaching fragments.size() means the quiz is
     * over.
     */
    protected int currentIndex = 0;

    @Override
    public void initParams() {
        param = getIntent().getStringExtra("param");
        presenter = new FansAuthPresenter(this);
        fragments = new ArrayList<FansAuthQuestionFragment>();
    }

    @Override
    public void findViewByIds(View mainView) {

    }

    @Override
    public void addListener() {

    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
    }

    /**
     * Used both at the normal end of the list and on the third skip.
     */
    protected void showFinalFragment() {
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.fl_container, FansAuthResultFragment.newInstance(param));
        t.commit();
    }

    @Override
    public void onResult(int requestId, String code, Object object, String extInfo) {
        // 3: question list request
        if (requestId != 3) {
            return;
        }
        // Only a success code (empty or A00000) counts. Any other code just shows extInfo and builds no
        // questions.
        if (!ApiErrorUtil.isSuccess(code)) {
            ToastUtils.showText(this, extInfo);
            return;
        }
        if (object != null && object instanceof FansAuthRuleBean) {
            FansAuthRuleBean ruleBean = (FansAuthRuleBean) object;
            if (ruleBean.questions != null && !ruleBean.questions.isEmpty()) {
                for (int i = 0; i < ruleBean.questions.size(); i++) {
                    FansAuthRuleBean.QuestionInfo question = ruleBean.questions.get(i);
                    // Each fragment gets its zero-based position and the total, e.g. the second of
                    // five questions is created with 1 and 5.
                    FansAuthQuestionFragment fragment = FansAuthQuestionFragment.newInstance(param, question, i, ruleBean.questions.size());
                    fragments.add(fragment);
                }
                final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                // currentIndex is still 0 on first load, so the first question shows; with a null
                // or empty list nothing is placed in the container.
                t.replace(R.id.fl_container, fragments.get(currentIndex));
                t.commit();
            }
        }
    }

    @Override
    public void fetchPageData() {
        presenter.getQuestions(param);
    }

    @Override
    public void onNextStep() {
        // Example: with three questions, advancing from index 2 makes it 3, not below the size 3,
        // so the result page is shown.
        ++currentIndex;
        if (currentIndex >= fragments.size()) {
            showFinalFragment();
            return;
        }
        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.fl_container, fragments.get(currentIndex));
        t.commit();
    }

    @Override
    public void onAuthClosed() {
        onNextStep();
    }

    @Override
    public void onSkipAuth() {
        // The counter never resets, so skips accumulate across questions: with five questions, the
        // first two skips move on normally and the third shows the result while questions remain.
        ++retryCount;
        if (retryCount >= 3) {
            showFinalFragment();
            return;
        }
        onNextStep();
    }
}
