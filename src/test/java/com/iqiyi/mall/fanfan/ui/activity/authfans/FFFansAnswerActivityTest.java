package com.iqiyi.mall.fanfan.ui.activity.authfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Job: fan quiz. A signed-in fan with no Weibo bound opens a star's fans-group certification: the intro, the
 * rules page with the star's rules, the exam guide; the questions come one by one, each answered with a tap on its
 * row, and the result page shows the quiz passed once the server has made the fan a member; a failed quiz's wrong
 * question is reported from its result.
 */
@RunWith(RobolectricTestRunner.class)
public class FFFansAnswerActivityTest extends FanApiTestBase {

    @After
    public void signOut() {
        UserInfoGetter.getInstance().clear();
    }

    @Test
    public void fromTheRulesPageTheQuestionsAreAnsweredWithTapsAndTheQuizIsPassed() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-quiz");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFFansAuthActivity.class).putExtra("param", "1001");
        ActivityController<FFFansAuthActivity> authPage = Robolectric.buildActivity(FFFansAuthActivity.class, intent).setup();
        FFFansAuthActivity auth = authPage.get();
        View authRoot = auth.getWindow().getDecorView();
        await(() -> auth.findViewById(R.id.tv_auth) != null);
        auth.findViewById(R.id.tv_auth).performClick(); // the intro, then the rules page (the pager's slide is not run here)
        await(() -> shown(authRoot, "微博超话 L2") != null); // the rules page, which asks for the user's bound Weibo (none)
        auth.findViewById(R.id.tv_next).performClick();
        await(() -> auth.findViewById(R.id.tv_last_num) != null && ((TextView) auth.findViewById(R.id.tv_last_num)).length() > 0);
        auth.findViewById(R.id.ll_start).performClick();
        Intent[] answerPage = new Intent[1];
        await(() -> (answerPage[0] = shadowOf(auth).getNextStartedActivity()) != null);
        assertEquals(FFFansAnswerActivity.class.getName(), answerPage[0].getComponent().getClassName());
        assertTrue(auth.isFinishing());
        authPage.pause().stop().destroy();

        ActivityController<FFFansAnswerActivity> answering = Robolectric.buildActivity(FFFansAnswerActivity.class, answerPage[0]).setup();
        FFFansAnswerActivity page = answering.get();
        View root = page.getWindow().getDecorView();
        for (String[] q : new String[][]{{"林夏的生日是哪天？", "6月21日"}, {"林夏的粉丝名是？", "夏天"}}) {
            View[] option = new View[1];
            await(() -> shown(root, q[0]) != null && (option[0] = shown(root, q[1])) != null);
            launcher.Launch.tap(option[0]); // a finger's tap on the answer's text
            View mark = ((ViewGroup) option[0].getParent()).getChildAt(0); // the row's icon shows the server's verdict
            await(() -> mark.getVisibility() == View.VISIBLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the verdict shows 2 s, then the next page
        }
        String passed = page.getString(R.string.fans_auth_exam_passed);
        await(() -> shown(root, passed) != null);
        boolean member = false;
        for (JsonElement e : server.fan().table("fansMembers")) {
            member |= e.getAsJsonObject().get("user").getAsString().equals("cookie-quiz");
        }
        assertTrue(member);
        answering.pause().stop().destroy();
    }

    /**
     * A fan who answers the birthday wrong fails; the result's objection opens the wrong-answer report with that
     * question, which is ticked and submitted by taps: the server keeps the report and the report closes.
     */
    @Test
    public void aFailedQuizReportsItsWrongQuestionByTaps() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-quiz-report");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFFansAnswerActivity.class).putExtra("param", "1001");
        ActivityController<FFFansAnswerActivity> answering = Robolectric.buildActivity(FFFansAnswerActivity.class, intent).setup();
        FFFansAnswerActivity page = answering.get();
        View root = page.getWindow().getDecorView();
        for (String[] q : new String[][]{{"林夏的生日是哪天？", "1月1日"}, {"林夏的粉丝名是？", "夏天"}}) {
            View[] option = new View[1];
            await(() -> shown(root, q[0]) != null && (option[0] = shown(root, q[1])) != null);
            launcher.Launch.tap(option[0]);
            View mark = ((ViewGroup) option[0].getParent()).getChildAt(0);
            await(() -> mark.getVisibility() == View.VISIBLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        String failed = page.getString(R.string.fans_auth_exam_fail);
        await(() -> shown(root, failed) != null);
        launcher.Launch.tap(shown(root, page.getString(R.string.fan2_object_question)));

        android.app.Dialog[] shownReport = new android.app.Dialog[1];
        await(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof com.iqiyi.mall.fanfan.ui.dialog.ObjectQuestionDialog && d.isShowing()) shownReport[0] = d;
            }
            return shownReport[0] != null;
        });
        android.app.Dialog report = shownReport[0];
        View sheet = report.getWindow().getDecorView();
        assertTrue(shown(sheet, "林夏的生日是哪天？") != null);
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_wrong_b).getVisibility()); // one question was wrong
        launcher.Launch.tap(sheet.findViewById(R.id.cb_wrong_a));
        shadowOf(Looper.getMainLooper()).idle(); // the tap's click runs
        int before = server.fan().table("wrongQuestions").size();
        launcher.Launch.tap(sheet.findViewById(R.id.tv_finish));
        await(() -> !report.isShowing());
        assertEquals("q1", server.fan().table("wrongQuestions").get(before).getAsJsonObject().get("questionIds").getAsString());
        answering.pause().stop().destroy();
    }
}
