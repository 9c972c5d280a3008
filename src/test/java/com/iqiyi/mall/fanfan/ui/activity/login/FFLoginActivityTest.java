package com.iqiyi.mall.fanfan.ui.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.fanfan.R;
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
import org.robolectric.annotation.Config;

/**
 * The fan app's login screen opened by its route: with the phone permission granted it sets the
 * passport layer up for this device; a registered phone's "get code" is checked at the sign-in
 * stand-in and goes on to the SMS verification, closing the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FFBaseApplication.class)
public class FFLoginActivityTest extends PassportStandInTestBase {

    @Test
    public void registeredPhoneGoesOnToTheSmsVerification() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        signIn("13900139088");
        AppContext.logoutSilently();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the passport SDK as the app sets it up (its functions name the app's agent type and product)
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);

        ActivityRouter.launchActivity(app, "/app/ACTIVITY_LOGIN");
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) { // ARouter's interceptors run on their own thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(FFLoginActivity.class.getName(), started.getComponent().getClassName());
        FFLoginActivity activity = Robolectric.buildActivity(FFLoginActivity.class, started).setup().get();

        ((EditText) activity.findViewById(R.id.et_phonenumber)).setText("13900139088");
        activity.findViewById(R.id.btn_get_sms_code).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(activity.isFinishing());
    }
}
