/*
 * Sets the fan's nickname through the profile API, passes the fan quiz for star 1001 and fetches
 * the issued ID card with FansAuthPresenter, then opens FFIdCardActivity with that card in its
 * "param" bundle and checks the shown fields. The presenter reports to a ResultView from
 * resultView, which writes into the last array; the test waits for slot 0 after each call and
 * reads the card from slot 2.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job: fan ID card (after the quiz is passed, the card the server issued is shown, under the name the fan set). */
@RunWith(RobolectricTestRunner.class)
public class FFIdCardActivityTest extends FanApiTestBase {

    @After
    public void signOut() {
        // The stored cookie would otherwise carry into later tests.
        UserInfoGetter.getInstance().clear();
    }

    @Test
    public void theIssuedCardIsShown() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-id-card");
        ProfileEntity profile = new ProfileEntity();
        profile.nickname = "夏天的风";
        // execute runs the call on this thread, so the nickname is set before the quiz starts; it
        // is the fan name checked at the end.
        FFNetApiManager.getInstance().getApi(FFNetApi.class).updateProfile(profile).execute();
        // Only slot 0, as the sign that an answer came, and slot 2, as the card, are read here.
        Object[] last = new Object[4];
        FansAuthPresenter presenter = new FansAuthPresenter(resultView(ResultView.class, last));
        List<FansAuthReq.Answer> answers = new ArrayList<>();
        // Each pair is a question id and the option picked; the ids match the "q1,q2" list passed
        // to joinFansGroup.
        for (String[] qa : new String[][]{{"q1", "optionB"}, {"q2", "optionA"}}) {
            FansAuthReq.Answer a = new FansAuthReq.Answer();
            a.questionId = qa[0];
            a.answer = qa[1];
            answers.add(a);
        }
        presenter.joinFansGroup("1001", "q1,q2", answers);
        await(() -> last[0] != null);
        // Cleared so the next wait ends on getIdCard's answer rather than on the one left by
        // joinFansGroup.
        last[0] = null;
        presenter.getIdCard("1001");
        await(() -> last[0] != null);
        MineBean.IdCard card = (MineBean.IdCard) last[2];

        Bundle param = new Bundle();
        param.putSerializable("KEY_ID_CARD", card);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FFIdCardActivity.class).putExtra("param", param);
        FFIdCardActivity activity = Robolectric.buildActivity(FFIdCardActivity.class, intent).setup().get();
        // Group and idol names are compared with fixed strings, so they rest on the server's data
        // for star 1001, while the card number and fan name come from this test's own calls.
        assertEquals("夏天", activity.fansGroupNameView.getText().toString());
        assertEquals(card.IdCardNo, activity.idNumView.getText().toString());
        assertEquals("林夏", activity.idolNameView.getText().toString());
        assertEquals(profile.nickname, activity.fansNameView.getText().toString());
    }
}
