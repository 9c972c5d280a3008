package com.iqiyi.biologicalprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.baseui.R;
import com.iqiyi.pui.login.LoginByPhoneFragment;
import com.iqiyi.qyverificationcenter.clound.CloudConfigManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

/**
 * The behaviour probe as the app runs it: the account screen starts the verification centre
 * (CaptchaVerifier.initVerifyOnCreate), whose cloud switch (turned on at the stand-in) turns collection
 * on for the screen; the user's touches on it go with the risk-checked password login's verification (riskData:
 * probe switch on, the touch in the bio data).
 */
@RunWith(RobolectricTestRunner.class)
public class BioProbeVerifyTest extends PassportStandInTestBase {

    /** The probe's process state (cloud switch fetched, collections) as at a process start. */
    private static void freshProbe() throws Exception {
        java.lang.reflect.Field instance = CloudConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field retries = CloudConfigManager.class.getDeclaredField("fetchRetries");
        retries.setAccessible(true);
        retries.set(null, 0);
        ProbeRegistry.getInstance().getRecorders().remove("720");
    }

    @After
    public void closeScreen() throws Exception {
        closeAccountScreen();
        freshProbe();
    }

    @Test
    public void touchesOfTheLoginScreenGoWithItsVerification() throws Exception {
        freshProbe();
        server.passport().probeSwitch(true);
        startAccountScreen();
        PhoneAccountActivity activity = openAccountScreen(30);
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof LoginByPhoneFragment && activity.getCurrentPage().getView() != null
                && activity.getWindow().getCallback() instanceof com.iqiyi.biologicalprobe.hook.WindowCallbackWrapper, 500);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30f, 40f, 0));
        activity.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30f, 40f, 0));
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText("13900000003");
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Captcha123");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        idleMainLooperUntil(AppContext::isLogin, 500);

        assertTrue(AppContext.isLogin());
        JSONObject risk = new JSONObject(server.passport().riskData());
        assertEquals("1", new JSONObject(risk.getString("bio_status")).getString("switch"));
        assertTrue(new JSONObject(risk.getString("bio")).getJSONArray("touch").length() >= 1);
    }
}
