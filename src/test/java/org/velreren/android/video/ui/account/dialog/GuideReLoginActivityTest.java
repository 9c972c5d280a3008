package org.velreren.android.video.ui.account.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.widget.R;

/**
 * The re-login guide the passport module raises when the session ended elsewhere
 * (GuideReLoginActivity.launch from the app context): it tells why and offers to log in again —
 * the lite login screen for an expired session, the account page's action 13 when the account
 * was logged out by the account guard; cancelling only closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideReLoginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        // what the app's start sets first: the app context, then the passport SDK
        QyContext.setAppContext(app);
        AppContext.init(app, new PassportConfig.Builder().build(), null, true);
    }

    private Dialog openGuide(String msg, String code) {
        GuideReLoginActivity.launch(app, msg, code);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(GuideReLoginActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(GuideReLoginActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(msg, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void expiredSessionLogsInAgainOnTheLiteScreen() {
        Dialog dialog = openGuide("登录已失效", "A00001");
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LiteAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("actionid", -1));
    }

    @Test
    public void accountGuardLogoutOpensTheAccountPage() {
        Dialog dialog = openGuide("账号已在其他设备登出", "unknow");
        dialog.findViewById(R.id.confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("org.velreren.android.video.ui.account.PhoneAccountActivity", next.getComponent().getClassName());
        assertEquals(13, next.getIntExtra("actionid", -1));
    }
}
