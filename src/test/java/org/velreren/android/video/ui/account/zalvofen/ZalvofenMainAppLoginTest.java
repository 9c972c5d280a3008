package org.velreren.android.video.ui.account.zalvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.interflowclient.util.TokenCodec;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.passportsdk.zalvofen.core.ZalvofenObj;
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

import okhttp3.FormBody;

/**
 * Login through the main app of the family (ZalvofenActivity, as the main screen opens it): the
 * main app's login screen answers the request with its user's login key (encoded under the
 * request's key); this app logs in with it at the sign-in stand-in and reports itself as an app
 * the account has authorised (with the new session's authcookie).
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvofenMainAppLoginTest extends PassportStandInTestBase {

    private static final String PHONE = "13800138066";

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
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

    /** The main app's user: signed in there, with a login key for another app of the family. */
    private String mainAppLoginKey() throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
        String cookie = new JSONObject(login).getJSONObject("data").getString("authcookie");
        String key = post("/apis/sso/generate_opt.action", new FormBody.Builder().add("authcookie", cookie).build());
        return new JSONObject(key).getJSONObject("data").getString("opt_key");
    }

    @Test
    public void theMainAppsUserLogsInAndThisAppIsReportedAuthorised() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZalvofenActivity.startLogin(host);
        ActivityController<ZalvofenActivity> controller = Robolectric.buildActivity(ZalvofenActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        ZalvofenActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_btn1).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertNotNull(ask);

        // the main app's login screen answers with its user's key, encoded under the request's key
        ZalvofenObj answer = new ZalvofenObj();
        answer.zalvofenToken = TokenCodec.encode(mainAppLoginKey(), ask.getLongExtra("KEY_ZALVOFEN_REQUEST_ID", 0));
        controller.newIntent(new Intent(activity, ZalvofenActivity.class).putExtra("EXTRA_ZALVOFEN_OBJ", answer));
        idleUntil(AppContext::isLogin);
        assertTrue(AppContext.isLogin());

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
