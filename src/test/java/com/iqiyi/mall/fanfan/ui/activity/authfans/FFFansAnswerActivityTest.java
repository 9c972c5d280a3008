package com.iqiyi.mall.fanfan.ui.activity.authfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Job: fan quiz. A signed-in fan with no Weibo bound opens a star's fans-group certification by taps: the intro, the
 * rules page, whose follow rule is met once Weibo is authorized and its account follows the star's (下一步 turns on),
 * the exam guide; the questions come one by one, each answered with a tap on its row, and the result page shows the
 * quiz passed once the server has made the fan a member, and opens 我来出题 and the fan's id card; a failed quiz's
 * wrong question is reported from its result.
 */
@RunWith(RobolectricTestRunner.class)
public class FFFansAnswerActivityTest extends FanApiTestBase {

    @After
    public void signOut() {
        UserInfoGetter.getInstance().clear();
    }

    @Test
    public void fromTheRulesPageTheQuestionsAreAnsweredWithTapsAndTheQuizIsPassed() throws Exception {
        ActivityController<FFFansAuthActivity> authPage = rulesPage("cookie-quiz", "1001");
        FFFansAuthActivity auth = authPage.get();
        View authRoot = auth.getWindow().getDecorView();
        View next = auth.findViewById(R.id.tv_next);
        await(() -> shown(authRoot, "关注林夏的官方微博") != null);
        assertFalse(next.isEnabled()); // the follow rule not yet met
        tap(authRoot, shown(authRoot, "关注林夏的官方微博")); // authorizes Weibo, then asks whether that account follows 林夏's
        await(next::isEnabled);
        assertTrue(next.isEnabled());
        tap(authRoot, next);
        await(() -> auth.findViewById(R.id.tv_last_num) != null && ((TextView) auth.findViewById(R.id.tv_last_num)).length() > 0);
        tap(authRoot, auth.findViewById(R.id.ll_start));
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
        String cardNo = null;
        for (JsonElement e : server.fan().table("fansMembers")) {
            cardNo = e.getAsJsonObject().get("user").getAsString().equals("cookie-quiz") ? e.getAsJsonObject().get("IdCardNo").getAsString() : cardNo;
        }
        assertTrue(cardNo != null); // a member now
        tap(root, shown(root, page.getString(R.string.fans_auth_tag16))); // 我来出题
        assertEquals("1001", startedPage(FFFansSubmitQuestionActivity.class).getStringExtra("param"));
        tap(root, shown(root, page.getString(R.string.fans_auth_receive_id_card)));
        android.os.Bundle card = startedPage(com.iqiyi.mall.fanfan.ui.activity.mine.FFIdCardActivity.class).getBundleExtra("param");
        assertEquals(cardNo, ((com.iqiyi.mall.fanfan.beans.MineBean.IdCard) card.getSerializable("KEY_ID_CARD")).IdCardNo);
        answering.pause().stop().destroy();
    }

    /**
     * A fan whose Weibo account follows only 林夏 is refused 周一然's follow rule; the super-topic row looks the
     * account up and opens the level proof for its screen name; the close button closes the page.
     */
    @Test
    public void theLevelRowOpensTheSuperTopicProofForTheWeiboAccountsName() throws Exception {
        ActivityController<FFFansAuthActivity> authPage = rulesPage("cookie-level", "1002");
        FFFansAuthActivity auth = authPage.get();
        View authRoot = auth.getWindow().getDecorView();
        await(() -> shown(authRoot, "微博超话 L2") != null);
        tap(authRoot, shown(authRoot, "关注周一然的官方微博"));
        String notFollowing = auth.getString(R.string.fans_auth_tag25);
        await(() -> notFollowing.equals(lastToast()));
        assertEquals(notFollowing, lastToast());
        tap(authRoot, shown(authRoot, "微博超话 L2"));
        startedPage(FFFansSuperTopicTipActivity.class);
        com.google.gson.JsonObject weibo = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/seed.json")), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("weibo");
        String signedIn = weibo.get("signedIn").getAsString(); // the account the device's Weibo app is signed in to
        for (JsonElement a : weibo.getAsJsonArray("accounts")) {
            if (a.getAsJsonObject().get("id").getAsString().equals(signedIn)) {
                assertEquals(a.getAsJsonObject().get("screen_name").getAsString(), com.iqiyi.mall.fanfan.auth.AuthFormData.getInstance().getScreenName());
            }
        }
        tap(authRoot, auth.findViewById(R.id.iv_close));
        assertTrue(auth.isFinishing());
        authPage.pause().stop().destroy();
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

    /** The quiz closed by its close button during a question: its countdown ends with the page, no 答题超时 later. */
    @Test
    public void closingTheQuizEndsItsCountdown() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-quiz-close");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFFansAnswerActivity.class).putExtra("param", "1001");
        ActivityController<FFFansAnswerActivity> answering = Robolectric.buildActivity(FFFansAnswerActivity.class, intent).setup();
        FFFansAnswerActivity page = answering.get();
        View root = page.getWindow().getDecorView();
        await(() -> shown(root, "林夏的生日是哪天？") != null);
        tap(root, page.findViewById(R.id.iv_close));
        assertTrue(page.isFinishing());
        answering.pause().stop().destroy(); // the host ends the finished page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // past the question's 8 s
        assertFalse(page.getString(R.string.fans_auth_tag28).equals(lastToast()));
    }

    /** The answer's check finds no network: the question stays open, and a tap once the network is back gets its verdict. */
    @Test
    public void anAnswerWhoseCheckFailsCanBeTappedAgain() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-quiz-offline");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFFansAnswerActivity.class).putExtra("param", "1001");
        ActivityController<FFFansAnswerActivity> answering = Robolectric.buildActivity(FFFansAnswerActivity.class, intent).setup();
        View root = answering.get().getWindow().getDecorView();
        View[] option = new View[1];
        await(() -> shown(root, "林夏的生日是哪天？") != null && (option[0] = shown(root, "6月21日")) != null);
        View row = (View) option[0].getParent();
        System.setProperty("api.base.url", "http://127.0.0.1:1/"); // the network drops
        dropApiClients();
        launcher.Launch.tap(option[0]);
        shadowOf(Looper.getMainLooper()).idle(); // the tap's click runs: the options wait for the check
        assertFalse(row.isEnabled());
        await(row::isEnabled);
        assertTrue(row.isEnabled());

        startServer(); // the network is back
        launcher.Launch.tap(option[0]);
        shadowOf(Looper.getMainLooper()).idle(); // the tap's click runs
        View mark = ((ViewGroup) row).getChildAt(0);
        await(() -> mark.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mark.getVisibility());
        answering.pause().stop().destroy();
    }

    /** The signed-in user opens the star's fans-group certification and taps past the intro to the rules page. */
    private static ActivityController<FFFansAuthActivity> rulesPage(String cookie, String starId) throws InterruptedException {
        UserInfoGetter.getInstance().setUserAuthCookie(cookie);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFFansAuthActivity.class).putExtra("param", starId);
        ActivityController<FFFansAuthActivity> authPage = Robolectric.buildActivity(FFFansAuthActivity.class, intent).setup();
        View root = authPage.get().getWindow().getDecorView();
        await(() -> authPage.get().findViewById(R.id.tv_auth) != null);
        tap(root, authPage.get().findViewById(R.id.tv_auth));
        return authPage;
    }

    /**
     * A finger's tap on the view of the page as laid out (1080x1920) and drawn, as a phone draws its frames (the
     * pager's slide to the page moves as it is drawn), then the tap's click runs.
     */
    private static void tap(View root, View view) {
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shown(root, "");
            root.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        launcher.Launch.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
