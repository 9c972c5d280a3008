/*
 * Exercises FansAuthPresenter on two stars through one shared last array. For star 1002 it reads
 * the fans-group rules, marks the first rule as met and reads them again. For star 1001 it counts
 * remaining quiz attempts, fetches questions, checks single answers, submits whole answer sets and
 * reads the ID card. Every call clears slot 0 first and waits for the view to refill it, so calls
 * must run one at a time.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job: fan quiz (a star's fans-group rules; a rule met through the Weibo check shows as passed). */
@RunWith(RobolectricTestRunner.class)
public class FansAuthPresenterTest extends FanApiTestBase {

    /**
     * Shared by every call in a test; slot 0 is the request type, slot 1 the code and slot 2 the
     * data.
     */
    private final Object[] last = new Object[4];
    private final FansAuthPresenter presenter = new FansAuthPresenter(resultView(ResultView.class, last));

    /**
     * Returns the rules data for a star, or null when the server has none.
     */
    private FansAuthRuleBean rules(String starId) throws InterruptedException {
        last[0] = null;
        presenter.getFansGroupAuthRule(starId);
        await(() -> last[0] != null);
        return (FansAuthRuleBean) last[2];
    }

    @Test
    public void aMetRuleShowsAsPassedAndAnUnknownStarHasNoRules() throws Exception {
        FansAuthRuleBean before = rules("1002");
        assertEquals("然然", before.fansGroupName);
        // Before the update, the first rule's status is "0", i.e. not yet passed.
        assertEquals("0", before.authRules.get(0).status);

        last[0] = null;
        presenter.updateFansGroupAuthRuleState("1002", before.authRules.get(0).type); // the follow rule, met
        await(() -> last[0] != null);
        assertEquals(FansAuthPresenter.TYPE_UPDATE_RULE_STATUS, last[0]);
        assertTrue(ApiErrorUtil.isSuccess((String) last[1]));

        FansAuthRuleBean after = rules("1002");
        // Only the updated rule turns to "1"; the second stays "0".
        assertEquals("1", after.authRules.get(0).status);
        assertEquals("0", after.authRules.get(1).status);

        assertNull(rules("9999"));
    }

    /**
     * Clones the array so a later call that reuses last cannot change the snapshot already
     * returned.
     */
    private Object[] call(Runnable request) throws InterruptedException {
        last[0] = null;
        request.run();
        await(() -> last[0] != null);
        return last.clone();
    }

    private static FansAuthReq.Answer answer(String questionId, String key) {
        FansAuthReq.Answer a = new FansAuthReq.Answer();
        a.questionId = questionId;
        a.answer = key;
        return a;
    }

    @Test
    public void theQuizIsAnsweredAndPassingItGivesAnIdCard() throws Exception {
        int left = Integer.parseInt(((FansAuthRuleBean) call(() -> presenter.getRemainNum("1001"))[2]).remianNum);
        assertTrue(left > 0);
        FansAuthRuleBean quiz = (FansAuthRuleBean) call(() -> presenter.getQuestions("1001"))[2];
        assertEquals(2, quiz.questions.size());
        assertNull(quiz.questions.get(0).answer);
        // Fetching the questions uses up one attempt, so the count drops from left to left - 1.
        assertEquals(String.valueOf(left - 1), ((FansAuthRuleBean) call(() -> presenter.getRemainNum("1001"))[2]).remianNum);

        // A wrong single answer returns code "A00002" rather than a success code.
        assertEquals("A00002", call(() -> presenter.checkQuestion("1001", "q1", "optionA"))[1]);
        assertTrue(ApiErrorUtil.isSuccess((String) call(() -> presenter.checkQuestion("1001", "q1", "optionB"))[1]));

        List<FansAuthReq.Answer> wrong = new ArrayList<>();
        wrong.add(answer("q1", "optionB"));
        wrong.add(answer("q2", "optionC"));
        // One wrong answer among the two is enough for the whole set to be refused with the same
        // code.
        assertEquals("A00002", call(() -> presenter.joinFansGroup("1001", "q1,q2", wrong))[1]);

        List<FansAuthReq.Answer> right = new ArrayList<>();
        right.add(answer("q1", "optionB"));
        right.add(answer("q2", "optionA"));
        assertTrue(ApiErrorUtil.isSuccess((String) call(() -> presenter.joinFansGroup("1001", "q1,q2", right))[1]));
        MineBean.IdCard card = (MineBean.IdCard) call(() -> presenter.getIdCard("1001"))[2];
        assertEquals("夏天", card.fansGroupName);
        // The issued card number begins with the star's id.
        assertTrue(card.IdCardNo.startsWith("1001"));
    }
}
