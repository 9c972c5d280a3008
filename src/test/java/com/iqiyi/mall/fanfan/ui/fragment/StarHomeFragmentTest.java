package com.iqiyi.mall.fanfan.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.presenter.FansAuthPresenter;
import com.iqiyi.mall.fanfan.presenter.SearchPresenter;
import com.iqiyi.mall.fanfan.ui.activity.authfans.FFFansAuthActivity;
import com.iqiyi.mall.fanfan.ui.activity.guardcard.FFGuardCardActivity;
import com.iqiyi.mall.fanfan.ui.activity.home.FFMainActivity;
import com.iqiyi.mall.fanfan.ui.activity.starmgr.FFStarChooseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Job: the star page's title. It shows the star, its fans group and member count, and the signed-in
 * user's standing as the server keeps it: a member of the group may guard the star (the server keeps
 * the guard, the guard card opens, the button turns to "guarded"); anyone else is offered to join.
 */
@RunWith(RobolectricTestRunner.class)
public class StarHomeFragmentTest extends FanApiTestBase {

    private ActivityController<FFMainActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
        UserInfoGetter.getInstance().clear();
    }

    /** Signs in as the user, follows star 1001 and opens main on its page; the title's status button once shown. */
    private TextView open(String cookie) throws InterruptedException {
        UserInfoGetter.getInstance().setUserAuthCookie(cookie);
        SearchPresenter.followStar("1001");
        UserInfoGetter.getInstance().setStarId("1001");
        controller = Robolectric.buildActivity(FFMainActivity.class).setup();
        TextView name = controller.get().findViewById(R.id.tv_idol_name);
        await(() -> "林夏".contentEquals(name.getText()));
        assertEquals("林夏", name.getText().toString());
        assertEquals("夏天", ((TextView) controller.get().findViewById(R.id.tv_fans_name)).getText().toString());
        return controller.get().findViewById(R.id.tv_status);
    }

    /** The page of that class main started (main also starts its sign-in check), once started. */
    private Intent opened(Class<?> target) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static int members() {
        int n = 0;
        for (JsonElement e : server.fan().table("fansMembers")) {
            n += "1001".equals(e.getAsJsonObject().get("starId").getAsString()) ? 1 : 0;
        }
        return n;
    }

    /** The user leaves main before the star page's answer comes: the late answer does no harm, and main opens on the star again. */
    @Test
    public void leavingMainBeforeTheStarsAnswerDoesNoHarm() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-title-leave");
        UserInfoGetter.getInstance().setStarId("1001");
        // Main opens, its star page asks for the star, and the user leaves before a turn of the main looper could bring the answer.
        Robolectric.buildActivity(FFMainActivity.class).create().start().resume().pause().stop().destroy();
        // Every FF-API call the app made has been answered (the answers handed to the main looper, which runs them).
        Object api = Proxy.getInvocationHandler(FFNetApiManager.getInstance().getApi(FFNetApi.class));
        Field retrofit = api.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(api)).callFactory()).dispatcher();
        await(() -> calls.runningCallsCount() == 0);
        assertEquals(0, calls.runningCallsCount());
        open("cookie-title-leave");
    }

    @Test
    public void aMemberGuardsTheStarAndTheGuardCardOpens() throws Exception {
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-title-member");
        Object[] joined = new Object[4];
        List<FansAuthReq.Answer> answers = new ArrayList<>();
        for (String[] qa : new String[][]{{"q1", "optionB"}, {"q2", "optionA"}}) {
            FansAuthReq.Answer a = new FansAuthReq.Answer();
            a.questionId = qa[0];
            a.answer = qa[1];
            answers.add(a);
        }
        new FansAuthPresenter(resultView(ResultView.class, joined)).joinFansGroup("1001", "q1,q2", answers);
        await(() -> joined[0] != null);

        TextView status = open("cookie-title-member");
        assertEquals(String.valueOf(members()), ((TextView) controller.get().findViewById(R.id.tv_fans_count)).getText().toString());
        assertEquals(controller.get().getString(R.string.guard), status.getText().toString());
        assertTrue(UserInfoGetter.getInstance().isFansCertified());

        launcher.Launch.tap(status);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertTrue(opened(FFGuardCardActivity.class) != null);
        assertEquals(controller.get().getString(R.string.already_guard), status.getText().toString());
        assertFalse(status.isEnabled());
        boolean kept = false;
        for (JsonElement e : server.fan().table("guards")) {
            kept |= "cookie-title-member".equals(e.getAsJsonObject().get("user").getAsString());
        }
        assertTrue(kept);
    }

    @Test
    public void aUserOutsideTheFansGroupIsOfferedToJoin() throws Exception {
        TextView status = open("cookie-title-new");
        assertEquals(controller.get().getString(R.string.add_fans_team), status.getText().toString());
        assertFalse(UserInfoGetter.getInstance().isFansCertified());

        launcher.Launch.tap(status);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        assertEquals("1001", opened(FFFansAuthActivity.class).getStringExtra("param"));
    }

    /** A star chosen on the star choose sheet is the star the page shows at once. */
    @Test
    public void aChosenStarsPageShowsAtOnce() throws Exception {
        open("cookie-title-choose");
        // followed at the server before the sheet asks for the followed stars
        FFNetApiManager.getInstance().getApi(FFNetApi.class).followStar(new com.iqiyi.mall.fanfan.beans.StarSearchReq.FollowReq("1002")).execute();
        ActivityController<FFStarChooseActivity> sheet = Robolectric.buildActivity(FFStarChooseActivity.class).setup();
        View[] star = new View[1];
        await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the sheet slides in
            return (star[0] = shown(sheet.get().getWindow().getDecorView(), "周一然")) != null;
        });
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // to its place
        launcher.Launch.tap(((View) star[0].getParent()).findViewById(R.id.container));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the tap's click runs
        sheet.pause().stop().destroy();
        TextView name = controller.get().findViewById(R.id.tv_idol_name);
        await(() -> "周一然".contentEquals(name.getText()));
        assertEquals("周一然", name.getText().toString());
    }

    /** A star the server holds goods for gets a goods tab beside its timeline; the tab lists the fans' goods. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.iqiyi.mall.fanfan.ShadowTabHostWithIndicators.class) // tabs in the widget, as on a device
    public void theGoodsTabListsTheStarsGoods() throws Exception {
        open("cookie-title-goods");
        View root = controller.get().getWindow().getDecorView();
        View[] tab = new View[1];
        await(() -> (tab[0] = shown(root, "周边")) != null);
        launcher.Launch.tap(((View) tab[0].getParent()));
        View[] goods = new View[1];
        await(() -> (goods[0] = shown(root, "巡演T恤")) != null);
        assertTrue(goods[0] != null);
    }
}
