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
 * row, and the result page shows the quiz passed once the server has made the fan a member.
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
}
