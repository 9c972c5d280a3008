package com.iqiyi.mall.fanfan.ui.activity.authfans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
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

/**
 * Job: fan quiz, question submit. From the quiz result a fan proposes a question for the star's
 * quiz: submit waits for the question, four options and one checked answer (A at first); the server
 * keeps the proposal and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class FFFansSubmitQuestionActivityTest extends FanApiTestBase {
    private ActivityController<FFFansSubmitQuestionActivity> controller;

    @After
    public void close() {
        if (controller != null) controller.destroy();
        UserInfoGetter.getInstance().clear();
    }

    @Test
    public void aProposedQuestionIsKeptOnceItHasAnAnswer() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-quiz");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFFansSubmitQuestionActivity.class).putExtra("param", "1001");
        controller = Robolectric.buildActivity(FFFansSubmitQuestionActivity.class, intent).setup();
        FFFansSubmitQuestionActivity page = controller.get();
        int[] fields = {R.id.et_question, R.id.et_option_a, R.id.et_option_b, R.id.et_option_c, R.id.et_option_d};
        String[] texts = {"林夏的出道年份？", "2014", "2016", "2018", "2020"};
        for (int i = 0; i < fields.length - 1; i++) {
            ((EditText) page.findViewById(fields[i])).setText(texts[i]);
        }
        assertFalse(page.findViewById(R.id.tv_submit).isEnabled());  // option D still empty
        ((EditText) page.findViewById(R.id.et_option_d)).setText(texts[4]);
        assertTrue(page.findViewById(R.id.tv_submit).isEnabled());  // A is checked from the start
        tap(page.findViewById(R.id.cb_option_a));
        assertFalse(page.findViewById(R.id.tv_submit).isEnabled());  // no answer checked
        tap(page.findViewById(R.id.cb_option_b));
        assertTrue(page.findViewById(R.id.tv_submit).isEnabled());

        int before = server.fan().table("proposedQuestions").size();
        tap(page.findViewById(R.id.tv_submit));
        await(page::isFinishing);
        JsonObject kept = server.fan().table("proposedQuestions").get(before).getAsJsonObject();
        assertEquals("1001", kept.get("starId").getAsString());
        // the signed request carries the nested question as a JSON string
        JsonObject question = com.google.gson.JsonParser.parseString(kept.get("questionInfo").getAsString()).getAsJsonObject();
        assertEquals("optionB", question.get("answer").getAsString());
        assertEquals("林夏的出道年份？", question.get("question").getAsString());
    }

    /** A finger's tap on the view, and its click run. */
    private static void tap(android.view.View view) {
        launcher.Launch.tap(view);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
