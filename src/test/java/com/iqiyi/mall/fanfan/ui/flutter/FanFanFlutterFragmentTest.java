/*
 * Runs the half-screen Flutter page from launch to dismissal in one test, acting as the Dart side
 * by calling into the engine's DartExecutor on the base method channel and listening on the base
 * event channel. nextStarted waits for the next activity the app starts, and into stores each
 * channel reply in a one-element array so that each step can assert on it. The steps rely on the
 * cookie and star id set on the UserInfoGetter singleton at the start. close destroys the page and
 * then clears that user.
 */
package com.iqiyi.mall.fanfan.ui.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.activity.authfans.FFFansAuthActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * Job: Flutter pages. The content viewer's comment tap opens the half-screen Flutter page on its page
 * name; the Dart side (played here through the engine stand-in) calls the base method channel: an
 * alert answers the tapped button's index, joinFansClub opens the fan quiz of the star, dismiss closes
 * the half-screen page; a listener on the event channel hears the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class FanFanFlutterFragmentTest {
    private static final String METHODS = "com.iqiyi.fanfan.baseMethodChannel";
    private ActivityController<FanFanHalfScreenFlutterActivity> controller;

    @After
    public void close() {
        // The controller is still null if the test failed before the page was built.
        if (controller != null) controller.destroy();
        UserInfoGetter.getInstance().clear();
    }

    /**
     * Idles the main looper and takes the next started intent, sleeping 20 ms after each miss, for
     * up to 500 tries (about 10 s). It returns null if nothing started, and the caller's
     * getComponent then throws.
     */
    private static Intent nextStarted(Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    /**
     * Every reply kind lands in slot 0: a success keeps its value, an error becomes "error " plus
     * its code, and notImplemented becomes that word, so one assertEquals tells them apart. The
     * array is reused across calls, so each assertion reads only the latest reply.
     */
    private static MethodChannel.Result into(Object[] answer) {
        return new MethodChannel.Result() {
            public void success(Object result) { answer[0] = result; }
            public void error(String code, String message, Object details) { answer[0] = "error " + code; }
            public void notImplemented() { answer[0] = "notImplemented"; }
        };
    }

    @Test
    public void dartsCallsAreHandledAndTheLogoutReachesItsListener() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoGetter.getInstance().setUserAuthCookie("cookie-flutter");
        UserInfoGetter.getInstance().setStarId("1001");
        Bundle args = new Bundle();
        args.putString("contentId", "c1");
        ActivityRouter.launchHalfScreenFlutterActivity(app, "commentList", args);
        Intent opened = nextStarted(app);
        assertEquals(FanFanHalfScreenFlutterActivity.class.getName(), opened.getComponent().getClassName());

        controller = Robolectric.buildActivity(FanFanHalfScreenFlutterActivity.class, opened).setup();
        FanFanHalfScreenFlutterActivity page = controller.get();
        // The initial route is a JSON string carrying the page name, the launch bundle under
        // pageParams and the auth cookie under params.
        JSONObject route = new JSONObject(page.flutterFragment.getFlutterEngine().getInitialRoute());
        assertEquals("commentList", route.getString("pageName"));
        assertEquals("c1", route.getJSONObject("pageParams").getString("contentId"));
        assertEquals("cookie-flutter", route.getJSONObject("params").getString("authCookie"));
        DartExecutor dart = page.flutterFragment.getFlutterEngine().getDartExecutor();

        Object[] answer = new Object[1];
        Map<String, Object> alert = new HashMap<>();
        alert.put("title", "删除这条评论？");
        alert.put("buttons", new ArrayList<>(Arrays.asList("取消", "删除")));
        dart.invokeMethod(METHODS, "alert", alert, into(answer));
        // The right button is the second of the two, so index 1 is expected; the reply is read
        // right after the click with no looper idle.
        ShadowDialog.getLatestDialog().findViewById(R.id.common_dialog_right_btn).performClick();
        assertEquals(1, answer[0]);

        dart.invokeMethod(METHODS, "checkConnectivity", null, into(answer));
        // The answer depends on the device's network state, so only membership in the three values
        // is checked.
        assertTrue(Arrays.asList("wifi", "mobile", "none").contains(answer[0]));

        dart.invokeMethod(METHODS, "joinFansClub", null, into(answer));
        Intent quiz = nextStarted(app);
        assertEquals(FFFansAuthActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz receives the star id set at the start as its "param" extra.
        assertEquals("1001", quiz.getStringExtra("param"));

        List<Object> events = new ArrayList<>();
        // The sink is registered before the logout is posted, and the last recorded event is the
        // one checked.
        dart.listen("com.iqiyi.fanfan.baseEventChannel", null, new EventChannel.EventSink() {
            public void success(Object event) { events.add(event); }
            public void error(String code, String message, Object details) { }
            public void endOfStream() { }
        });
        NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_LOGOUT_NOTIFY);
        // Idling lets the notification reach the event channel before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<?, ?> event = (Map<?, ?>) events.get(events.size() - 1);
        assertEquals("authCookieUpdated", event.get("eventName"));
        assertEquals("", ((Map<?, ?>) event.get("eventParams")).get("authCookie"));
        // A null sink cancels the listener, so later events stop landing in the list.
        dart.listen("com.iqiyi.fanfan.baseEventChannel", null, null);

        dart.invokeMethod(METHODS, "dismiss", null, into(answer));
        assertTrue(page.isFinishing());
    }
}
