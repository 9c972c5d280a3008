/*
 * Asks PassportHelper.startVerificationActivity for the prompt, then plays the system's part:
 * startRequested takes the intent the helper queued, builds VerificationPhoneActivity from it and
 * drains the main looper so the dialog or toast it posts appears. setUp must run first, since the
 * helper and the activity both use the context AppContext.init sets up. In these tests the first
 * argument picks the outcome: 2 shows the dialog whose confirm button opens the verify step, and 4
 * only toasts the given text and finishes.
 */
package org.velreren.android.video.ui.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.exui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.helper.PassportHelper;

/**
 * The phone-verification prompt the passport SDK raises over any screen
 * (PassportHelper.startVerificationActivity): "verify your phone" leads to the account page's
 * verify-phone step (action 16), a notice is toasted and closes the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationPhoneActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // Re-initialised before each test with a default PassportConfig, so that no earlier test's
        // configuration reaches the prompt.
        AppContext.init(app, new PassportConfig.Builder().build(), null, true);
    }

    /** Starts what PassportHelper asked for, as the system would. */
    private Activity startRequested() {
        // getNextStartedActivity also removes the intent it returns, so each call sees the next
        // start that was not yet taken.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VerificationPhoneActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume with this intent, so the activity reads the extras
        // the helper put in it.
        ActivityController<VerificationPhoneActivity> controller = Robolectric.buildActivity(VerificationPhoneActivity.class, intent).setup();
        // The prompt may be posted to the main looper rather than shown inside onCreate, so idling
        // lets such posts run before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void verifyPhonePromptOpensTheVerifyStep() {
        PassportHelper.startVerificationActivity(2, null);
        Activity activity = startRequested();

        // getLatestDialog returns the last dialog shown, which is the prompt's because nothing
        // else in this test opens one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(activity.getString(R.string.psdk_verification_phone_entrance_title), title.getText().toString());

        dialog.findViewById(R.id.confirm_btn).performClick();
        // The click's work may be posted, so the looper is drained before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity starts the next page itself, so the start is recorded on its own shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.velreren.android.video.ui.account.PhoneAccountActivity", next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail here instead of matching any real action
        // id.
        assertEquals(16, next.getIntExtra("actionid", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noticeIsToastedAndClosesThePrompt() {
        PassportHelper.startVerificationActivity(4, "操作频繁");
        Activity activity = startRequested();
        // No dialog is looked for: the text passed to the helper comes back as the latest toast,
        // and the screen has already finished by the time startRequested returns.
        assertEquals("操作频繁", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
