package org.velreren.android.video.ui.account.zalvofen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.baseui.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.context.QyContext;

import java.util.function.BooleanSupplier;

import launcher.Launch;
import testing.MainApp;

import okhttp3.FormBody;

/**
 * Login through the main app of the family (ZalvofenActivity, as the main screen opens it), with the phone's main
 * app (testing.MainApp): signed in there, the page names its user and 登录 logs that user in here; signed out (its
 * sign-in refused), 登录
 * opens the main app's login screen, whose sign-in answers the page with its user's login key (encoded under the
 * request's key): this app logs in with it and reports itself as an app the account has authorised (with the new
 * session's authcookie).
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvofenMainAppLoginTest extends PassportStandInTestBase {

    private static final String PHONE = "13900000004";
    private static final String PASSWORD = "Station123";
    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // the app's start sets up the image pipeline its views draw with
        FrescoUtil.initialize(app);
        initPassportForAccountScreens(app);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ActivityController<ZalvofenActivity> open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZalvofenActivity.startLogin(host);
        return Robolectric.buildActivity(ZalvofenActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** The account's user as the sign-in stand-in holds it. */
    private JSONObject user() throws Exception {
        return new JSONObject(post("/apis/reglogin/mobile_login.action", new FormBody.Builder().add("email", PHONE)
                .add("passwd", PASSWORD).build())).getJSONObject("data").getJSONObject("userinfo");
    }

    @Test
    public void theMainAppsUserIsShownAndLogsIn() throws Exception {
        MainApp.install(app, PHONE + ":" + PASSWORD);
        ActivityController<ZalvofenActivity> controller = open();
        TextView name = controller.get().findViewById(R.id.tv_zalvofen_name);
        idleUntil(() -> name.getVisibility() == View.VISIBLE);
        assertEquals(user().getString("nickname"), name.getText().toString());

        Launch.tap(controller.get().findViewById(R.id.tv_btn1));
        idleUntil(AppContext::isLogin);
        assertEquals(user().getString("uid"), PassportAccountInfo.getUid());
        controller.destroy();
    }

    @Test
    public void signedInAtTheMainAppsLoginScreenTheUserLogsInAndThisAppIsReportedAuthorised() throws Exception {
        // the sports account, which the sign-in stand-in refuses until it is merged: the main app stays signed out
        MainApp.install(app, "13900000002:Sport1234");
        ActivityController<ZalvofenActivity> controller = open();
        shadowOf(Looper.getMainLooper()).idle();
        Launch.tap(controller.get().findViewById(R.id.tv_btn1));
        shadowOf(Looper.getMainLooper()).idle();
        // the phone opens the main app's login screen: the class that plays it
        Intent ask = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(app.getPackageManager().resolveActivity(ask, 0)
                .activityInfo.targetActivity).asSubclass(Activity.class), ask).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText(PHONE);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(PASSWORD);
        Launch.tap(Launch.find(screen, view -> view instanceof Button));
        idleUntil(screen::isFinishing);
        // its answer comes to the page in front again
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        idleUntil(AppContext::isLogin);
        assertEquals(user().getString("uid"), PassportAccountInfo.getUid());

        JSONArray[] apps = new JSONArray[1];
        idleUntil(() -> {
            try {
                apps[0] = new JSONObject(post("/apis/sso/otp_apps.action", new FormBody.Builder()
                        .add("authcookie", PassportAccountInfo.getAuthCookie()).build())).getJSONObject("data").getJSONArray("apps");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return apps[0].length() > 0;
        });
        assertEquals(1, apps[0].length());
        assertEquals(AppContext.getAppConfig().getAppId(), apps[0].getJSONObject(0).getString("target"));
        assertEquals("1", apps[0].getJSONObject(0).getString("status"));
        controller.destroy();
    }
}
