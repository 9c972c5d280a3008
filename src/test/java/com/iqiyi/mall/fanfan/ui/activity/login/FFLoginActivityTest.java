package com.iqiyi.mall.fanfan.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The fan app's login screen opened by its route: with the phone permission granted it sets the
 * passport layer up for this device; a registered phone's "get code" is checked at the sign-in
 * stand-in and goes on to the SMS verification, closing the screen; the area picker lists the
 * stand-in's areas and hands the one tapped back to the screen; on the SMS screen the code the
 * stand-in sent logs the phone in.
 */
@RunWith(RobolectricTestRunner.class)
public class FFLoginActivityTest extends PassportStandInTestBase {

    /** The activity the route started next (ARouter's interceptors run on their own thread). */
    private static Intent nextStarted(android.content.ContextWrapper from) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    private FFLoginActivity openByRoute() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the passport SDK as the app sets it up (its functions name the app's agent type and product)
        initPassportForAccountScreens(app);
        ActivityRouter.launchActivity(app, "/app/ACTIVITY_LOGIN");
        Intent started = nextStarted(app);
        assertEquals(FFLoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FFLoginActivity.class, started).setup().get();
    }

    @Test
    public void registeredPhoneGoesOnToTheSmsVerification() throws Exception {
        signIn("13900139088");
        AppContext.logoutSilently();
        FFLoginActivity activity = openByRoute();

        ((EditText) activity.findViewById(R.id.et_phonenumber)).setText("13900139088");
        activity.findViewById(R.id.btn_get_sms_code).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
    }

    @Test
    public void areaPickedFromTheServersListIsTheLoginsArea() throws Exception {
        FFLoginActivity login = openByRoute();
        login.findViewById(R.id.tv_area_name).performClick();
        Intent pick = nextStarted(login);
        assertEquals(FFAreaSelectActivity.class.getName(), pick.getComponent().getClassName());
        FFAreaSelectActivity picker = Robolectric.buildActivity(FFAreaSelectActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_areas);
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View usa = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (String.valueOf(((TextView) list.getChildAt(i)).getText()).endsWith("+1")) {
                usa = list.getChildAt(i);
            }
        }
        assertNotNull(usa);
        usa.performClick();

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(1, shadowOf(picker).getResultCode());
        shadowOf(login).receiveResult(pick, 1, result);
        assertEquals("美国", ((TextView) login.findViewById(R.id.tv_area_name)).getText().toString());
    }

    @Test
    public void smsCodeTypedOnTheVerifyScreenLogsThePhoneIn() throws Exception {
        signIn("13900139099");
        AppContext.logoutSilently();
        FFLoginActivity login = openByRoute();
        ((EditText) login.findViewById(R.id.et_phonenumber)).setText("13900139099");
        login.findViewById(R.id.btn_get_sms_code).performClick();
        Intent verify = nextStarted((android.content.ContextWrapper) login);
        assertEquals(FFSMSVerifyActivity.class.getName(), verify.getComponent().getClassName());
        FFSMSVerifyActivity activity = Robolectric.buildActivity(FFSMSVerifyActivity.class, verify).setup().get();
        for (int i = 0; i < 500 && server.passport().smsCode("13900139099") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String code = server.passport().smsCode("13900139099");
        assertNotNull(code);

        ViewGroup cells = activity.findViewById(R.id.verificationcodeview);
        for (int i = 0; i < code.length(); i++) {
            ((EditText) cells.getChildAt(i)).setText(String.valueOf(code.charAt(i)));
        }
        for (int i = 0; i < 500 && UserInfoGetter.getInstance().getUserAuthCookie().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse(UserInfoGetter.getInstance().getUserAuthCookie().isEmpty());
        UserInfoGetter.getInstance().clear(); // signed out again: the app's user info outlives this test's app in the JVM
    }
}
