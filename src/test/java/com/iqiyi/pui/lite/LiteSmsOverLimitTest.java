/*
 * Uses up the phone's SMS codes for the day over HTTP, then submits that phone on the lite SMS
 * login page and expects a dialog offering the upstream SMS. Tapping that button starts the
 * full-screen account activity, which the test builds from the recorded intent. There the upstream
 * SMS is sent and checked, and the OK dialog that follows is confirmed until the phone is logged
 * in. The teardown closes the account screen and clears the lite delegate.
 */
package com.iqiyi.pui.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

import java.util.ArrayList;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import okhttp3.FormBody;

/**
 * The lite SMS login (the app's handler installed) when the phone's codes are used up for the day
 * (P00174): the page's dialog offers the upstream SMS, whose page opens for the phone, and the
 * user's SMS logs the phone in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteSmsOverLimitTest extends PassportStandInTestBase {

    private static final String PHONE = "13900139410";

    @Before
    public void setUpLiteScreen() throws Exception {
        // The account screen is started before the lite handler is installed, the same order as
        // the finger test's setup.
        startAccountScreen();
        LoginImplInitializer.init(); // the lite screen's handler, as the SDK's start installs it
    }

    @After
    public void closeScreens() throws Exception {
        closeAccountScreen();
        LiteAccountProxy.delegate = null;
    }

    /**
     * Collects the views in the latest dialog's window whose text matches; with no dialog shown it
     * returns an empty list, so it can be polled before any dialog exists.
     */
    private static ArrayList<View> dialogButtons(String text) {
        ArrayList<View> found = new ArrayList<>();
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return found;
    }

    @Test
    public void usedUpSmsCodesGoByUpstreamSms() throws Exception {
        // Five sends with none of the codes used, to reach the daily limit before the page asks
        // for a sixth.
        for (int i = 0; i < 5; i++) { // the phone's five codes of the day
            post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        }
        Application app = ApplicationProvider.getApplicationContext();
        ActivityController<LiteAccountActivity> lite = openLiteSmsLogin();
        View page = lite.get().getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI").getView();
        ((EditText) page.findViewById(R.id.et_phone)).setText(PHONE);
        ((CompoundButton) page.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        page.findViewById(R.id.tv_submit).performClick();
        // The use-up label comes from the base UI module's resources, not the account screen's R.
        String useUp = lite.get().getString(com.iqiyi.psdk.baseui.R.string.psdk_sms_btn_use_up);
        idleMainLooperUntil(() -> !dialogButtons(useUp).isEmpty());
        // Only the first matching view is tapped; the wait above ensures there is one.
        dialogButtons(useUp).get(0).performClick();
        // Pops the intent the dialog's button started, because Robolectric records started
        // activities instead of launching them.
        Intent next = shadowOf(app).getNextStartedActivity();
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, next).setup();
        PhoneAccountActivity activity = accountScreen.get();
        sendUpSmsAndCheck(activity, PHONE);
        String ok = activity.getString(R.string.psdk_btn_OK);
        // After the upstream SMS check, an OK dialog appears; confirming it is what leads to the
        // login awaited below.
        idleMainLooperUntil(() -> !dialogButtons(ok).isEmpty());
        dialogButtons(ok).get(0).performClick();
        idleMainLooperUntil(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
        // The lite activity is destroyed here, while the account screen is closed by the teardown.
        lite.destroy();
    }
}
