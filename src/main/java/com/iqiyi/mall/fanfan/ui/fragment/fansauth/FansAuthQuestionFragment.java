/*
 * Runs one timed multiple-choice question. findViews fills four shuffled options, draws the
 * question number and starts a one-second tick on QuestionTimerHandler. A tap disables the rows
 * and sends the chosen option key to the presenter. The reply in onResult either colours the
 * chosen row through showResult, or re-enables the rows and restarts the tick. Message 1 counts
 * down and times out after eight seconds; message 2 records the answer in AuthFormData and calls
 * onNextStep when correct, otherwise onSkipAuth. The answered and correct flags are shared by the
 * click, reply and timer paths.
 */
package com.iqiyi.mall.fanfan.ui.fragment.fansauth;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.view.ArcPregressBar;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.auth.AuthFormData;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FansAuthQuestionFragment extends BaseFansAuthFragment implements ResultView, View.OnClickListener {
    protected TextView questionNoText;
    protected View optionAView;
    protected ImageView optionAIcon;
    protected TextView optionAText;
    protected View optionBView;
    protected ImageView optionBIcon;
    protected TextView optionBText;
    protected View optionCView;
    protected ImageView optionCIcon;
    protected TextView optionCText;
    protected View optionDView;
    protected ImageView optionDIcon;
    protected ArcPregressBar progressBar;
    protected TextView progressText;
    protected TextView answerDText;
    protected QuestionTimerHandler timerHandler;
    /**
     * Counts ticks since the page started, and it is not reset after a failed check. It drives the
     * progress bar directly, from 1 up to 8.
     */
    protected int elapsedSeconds = 0;
    protected int questionIndex;
    protected int questionTotal;
    /**
     * Holds the option key, such as "optionB", read from the tapped row's tag. It stays null when
     * time runs out.
     */
    protected String selectedAnswer;
    protected FansAuthRuleBean.QuestionInfo question;
    protected TextView questionText;
    /**
     * answered halts the tick chain while a check is pending. correct is set only by showResult
     * and read by message 2.
     */
    protected boolean answered = false;
    protected boolean correct = false;
    protected FansAuthPresenter presenter;

    public static FansAuthQuestionFragment newInstance(String category, FansAuthRuleBean.QuestionInfo questionInfo,
                                                       int index, int total) {
        FansAuthQuestionFragment questionFragment = new FansAuthQuestionFragment();
        questionFragment.category = category;
        questionFragment.question = questionInfo;
        questionFragment.questionIndex = index;
        questionFragment.questionTotal = total;
        return questionFragment;
    }

    @Override
    protected void findViews(View rootView) {
        questionNoText = rootView.findViewById(R.id.tv_question_no);
        questionText = rootView.findViewById(R.id.tv_question);
        optionAView = rootView.findViewById(R.id.ll_answer_a);
        optionAIcon = rootView.findViewById(R.id.iv_answer_a);
        optionAText = rootView.findViewById(R.id.tv_answer_a);
        optionBView = rootView.findViewById(R.id.ll_answer_b);
        optionBIcon = rootView.findViewById(R.id.iv_answer_b);
        optionBText = rootView.findViewById(R.id.tv_answer_b);
        optionCView = rootView.findViewById(R.id.ll_answer_c);
        optionCIcon = rootView.findViewById(R.id.iv_answer_c);
        optionCText = rootView.findViewById(R.id.tv_answer_c);
        optionDView = rootView.findViewById(R.id.ll_answer_d);
        optionDIcon = rootView.findViewById(R.id.iv_answer_d);
        answerDText = rootView.findViewById(R.id.tv_answer_d);
        progressBar = rootView.findViewById(R.id.progress_bar);
        progressText = rootView.findViewById(R.id.tv_progress);

        // Without a question or its options nothing is wired: no listeners, no presenter and no
        // timer. The tap and timer paths then never run.
        if (question != null && question.options != null) {
            questionText.setText(question.question);

            // Rows receive the options in shuffled order, but each row's tag keeps the original
            // key. The key sent and compared therefore never depends on which row displays it.
            List<FansAuthRuleBean.OptionWraper> optionList = buildOptions(question.options);
            for (int i = 0; i < optionList.size(); i++) {
                FansAuthRuleBean.OptionWraper optionWraper = optionList.get(i);
                TextView textView = null;
                View container = null;
                switch (i) {
                    case 0:
                        textView = optionAText;
                        container = optionAView;
                        break;
                    case 1:
                        textView = optionBText;
                        container = optionBView;
                        break;
                    case 2:
                        textView = optionCText;
                        container = optionCView;
                        break;
                    case 3:
                        textView = answerDText;
                        container = optionDView;
                        break;
                }
                if (optionWraper == null || textView == null || container == null) {
                    continue;
                }
                textView.setText(optionWraper.option);
                container.setTag(optionWraper.answer);
            }

            optionAView.setOnClickListener(this);
            optionBView.setOnClickListener(this);
            optionCView.setOnClickListener(this);
            optionDView.setOnClickListener(this);

            rootView.findViewById(R.id.iv_close).setOnClickListener(this);
            // 题号
            String dash = "/";
            // A zero is always prepended, so index 2 of 5 gives "03 / 05". The spans run from the
            // slash to the end, so "/ 05" is drawn at 12dp in colour c4 with normal weight, while
            // "03" keeps the layout style.
            String number = "0" + (questionIndex + 1) + " / 0" + questionTotal;
            int dashIndex = number.indexOf(dash);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(number);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DeviceUtil.dip2px(12.0F));
            StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.c4));
            stringBuilder.setSpan(sizeSpan, dashIndex, number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(colorSpan, dashIndex, number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            stringBuilder.setSpan(styleSpan, dashIndex, number.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            questionNoText.setText(stringBuilder);

            presenter = new FansAuthPresenter(this);

            timerHandler = new QuestionTimerHandler(this);
            // The first tick fires one second after the page is built.
            timerHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /** The four answer rows take taps, or not. */
    private void setOptionsEnabled(boolean enabled) {
        optionAView.setEnabled(enabled);
        optionBView.setEnabled(enabled);
        optionCView.setEnabled(enabled);
        optionDView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ll_answer_a:
            case R.id.ll_answer_b:
            case R.id.ll_answer_c:
            case R.id.ll_answer_d:
                // 防重复点击
                setOptionsEnabled(false);
                Object tag = v.getTag();
                selectedAnswer = (String)tag;
                // With answered set, the next tick returns without rescheduling, so the countdown
                // pauses while waiting for the check.
                answered = true;

                // to check answer
                presenter.checkQuestion(category, question.questionId, (String)tag);
                break;

            case R.id.iv_close:
                getActivity().finish();
                break;
        }
    }

    /**
     * Picks the right or wrong style from the response code and applies it to each row whose tag
     * equals selectedAnswer. It then stops ticks and schedules message 2 two seconds later. Code
     * A00002 is treated as a graded wrong answer.
     */
    protected void showResult(String responseCode) {

        int backgroundResId = R.mipmap.ffs_fans_right_bg;
        int iconResId = R.mipmap.ffs_right;
        // Only success and A00002 reach here from onResult. The right-answer resources are the
        // defaults, and the wrong ones replace them for A00002.
        if (ApiErrorUtil.isSuccess(responseCode)) {
            correct = true;
        } else if ("A00002".equals(responseCode)) {
            backgroundResId = R.mipmap.ffs_fans_wrong_bg;
            iconResId = R.mipmap.ffs_wrong;
            correct = false;
        }

        Object optionATag = optionAView.getTag();
        if (optionATag.equals(selectedAnswer)) {
            optionAView.setBackgroundResource(backgroundResId);
            optionAIcon.setVisibility(View.VISIBLE);
            optionAIcon.setImageResource(iconResId);
            optionAText.setTextColor(0xffffffff);
        }

        Object optionBTag = optionBView.getTag();
        if (optionBTag.equals(selectedAnswer)) {
            optionBView.setBackgroundResource(backgroundResId);
            optionBIcon.setVisibility(View.VISIBLE);
            optionBIcon.setImageResource(iconResId);
            optionBText.setTextColor(0xffffffff);
        }
        Object optionCTag = optionCView.getTag();
        if (optionCTag.equals(selectedAnswer)) {
            optionCView.setBackgroundResource(backgroundResId);
            optionCIcon.setVisibility(View.VISIBLE);
            optionCIcon.setImageResource(iconResId);
            optionCText.setTextColor(0xffffffff);
        }

        Object optionDTag = optionDView.getTag();
        if (optionDTag.equals(selectedAnswer)) {
            optionDView.setBackgroundResource(backgroundResId);
            optionDIcon.setVisibility(View.VISIBLE);
            optionDIcon.setImageResource(iconResId);
            answerDText.setTextColor(0xffffffff);
        }

        // Removing any pending tick before scheduling message 2 means only this path finishes the
        // question.
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessageDelayed(2, 2000);
    }

    /**
     * Pairs each option text with its key, "optionA" to "optionD", and shuffles the pairs. The
     * list always holds four entries, one for each row.
     */
    protected List<FansAuthRuleBean.OptionWraper> buildOptions(FansAuthReq.Option option) {
        List<FansAuthRuleBean.OptionWraper> list = new ArrayList<>();
        list.add(new FansAuthRuleBean.OptionWraper("optionA", option.optionA));
        list.add(new FansAuthRuleBean.OptionWraper("optionB", option.optionB));
        list.add(new FansAuthRuleBean.OptionWraper("optionC", option.optionC));
        list.add(new FansAuthRuleBean.OptionWraper("optionD", option.optionD));
        Collections.shuffle(list);
        return list;
    }

    @Override
    public void onResult(int requestCode, String responseCode, Object data, String message) {
        switch(requestCode) {
            case 4:
                if (ApiErrorUtil.isSuccess(responseCode) || "A00002".equals(responseCode)) {
                    // to show result
                    showResult(responseCode);
                } else {
                    // A failed check undoes the tap: the rows are enabled again, answered is
                    // cleared and the tick restarts. Removing pending message 1 first keeps only
                    // one tick chain alive, and the countdown resumes from its current
                    // elapsedSeconds.
                    ToastUtils.showText(context, message);
                    answered = false;
                    setOptionsEnabled(true);
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
        }
    }

    /**
     * Message 1 is the countdown tick; message 2 finishes the question.
     */
    public void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (answered) {
                    return;
                }
                elapsedSeconds++;
                // Ticks 1 to 8 show 7 down to 0 seconds remaining. The ninth tick, about nine
                // seconds in, times out: it shows a toast, locks the rows and schedules message 2.
                // correct stays false and no further tick is queued.
                if (elapsedSeconds > 8) {
                    ToastUtils.showText(context, R.string.fans_auth_tag28);
                    setOptionsEnabled(false);
                    timerHandler.sendEmptyMessageDelayed(2, 2000);
                } else {
                    progressBar.setProgress(elapsedSeconds);
                    progressText.setText("" + (8 - elapsedSeconds));
                    timerHandler.sendEmptyMessageDelayed(1, 1000);
                }
                break;
            case 2:
                // A correct answer is recorded and the flow advances to the next step.
                if (correct) {
                    FansAuthReq.Answer answer = new FansAuthReq.Answer();
                    answer.answer = selectedAnswer;
                    answer.questionId = question.questionId;
                    AuthFormData.getInstance().addAnswer(answer);
                    listener.onNextStep();
                } else {
                    FansAuthReq.Answer answer = new FansAuthReq.Answer();
                    // An unanswered question is recorded as "TimeOut". A wrong or timed-out
                    // question is also added to the question list, which the result page checks
                    // before offering an objection. The flow then continues through onSkipAuth.
                    answer.answer = TextUtils.isEmpty(selectedAnswer) ? "TimeOut" : selectedAnswer;
                    answer.questionId = question.questionId;
                    AuthFormData.getInstance().addAnswer(answer);
                    AuthFormData.getInstance().addQuestion(question);
                    listener.onSkipAuth();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // timerHandler is null when findViews skipped wiring, and clearing its queue stops both
        // ticks and a pending finish.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null); // the countdown ends with the page
        }
        super.onDestroyView();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_fans_auth_exam_questions;
    }

    /**
     * Holds the fragment only through a SoftReference, so queued messages don't keep it strongly
     * reachable. If the reference has been cleared, the message is dropped.
     */
    protected static class QuestionTimerHandler extends Handler {
        private SoftReference<FansAuthQuestionFragment> questionRef = null;

        public QuestionTimerHandler(FansAuthQuestionFragment question) {
            this.questionRef = new SoftReference<FansAuthQuestionFragment>(question);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FansAuthQuestionFragment fragment = questionRef.get();
            if (fragment != null) {
                fragment.handleTimerMessage(msg);
            }
        }
    }
}
