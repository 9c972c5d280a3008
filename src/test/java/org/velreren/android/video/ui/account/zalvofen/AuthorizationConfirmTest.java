package org.velreren.android.video.ui.account.zalvofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.ImplRegistry;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

import app.login.impl.BridgeConfig;
import app.login.impl.ZalvofenHandler;

import okhttp3.FormBody;

/**
 * Authorising another device by its QR code, as the app opens it (PhoneAccountActivity action 57, the
 * scanned token in reg_key's biz_params): the authorization page checks the scanned token at the
 * sign-in stand-in (the device showing it), its confirm authorises that device, and the other
 * device's poll gets a session of this account.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationConfirmTest extends PassportStandInTestBase {

    private static final String PHONE = "13500135012";
    private ActivityController<AuthorizationActivity> page;

    @After
    public void closeScreens() throws Exception {
        if (page != null) {
            page.destroy();
        }
        MdeviceCache.getInstance().setDeviceResult(null);
        ZalvofenHandler.factory = null;
        BridgeConfig.deviceBridge = null;
        closeAccountScreen();
    }

    @Test
    public void confirmedScanLogsTheOtherDeviceIn() throws Exception {
        startAccountScreen();
        signIn(PHONE);
        // the other device (a TV) shows a login QR code
        String token = new JSONObject(post("/apis/qrcode/gen_login_token.action", new FormBody.Builder()
                .add("device_id", "tv-0001").add("device_name", "Living room TV").build())).getJSONObject("data").getString("token");
        JSONObject biz = new JSONObject().put("biz_params", new JSONObject().put("biz_params", new JSONObject().put("token", token).toString()));
        PhoneAccountActivity scanner = openAccountScreen(new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class)
                .putExtra("actionid", 57).putExtra("reg_key", biz.toString()));
        Intent next = shadowOf(scanner).getNextStartedActivity();
        MdeviceCache.getInstance().setDeviceResult(null);
        page = Robolectric.buildActivity(AuthorizationActivity.class, next).setup();
        // the page's check of the scanned token: the device showing it
        idleMainLooperUntil(() -> MdeviceCache.getInstance().getDeviceResult() != null, 300);

        page.get().findViewById(R.id.tv_authorization_ok).performClick();
        String poll = null;
        for (int i = 0; i < 300 && (poll == null || !poll.contains("A00000")); i++) {
            idleMainLooperUntil(() -> false, 1);
            poll = post("/apis/qrcode/is_token_login.action", new FormBody.Builder().add("token", token).build());
        }
        idleMainLooperUntil(() -> page.get().isFinishing(), 300); // the confirm's answer reaches the page on the main looper

        assertTrue(page.get().isFinishing());
        assertEquals("A00000", new JSONObject(poll).getString("code"));
        assertEquals(PHONE, new JSONObject(poll).getJSONObject("data").getJSONObject("userinfo").getString("phone"));
    }

    @Test
    public void appAskingForACheckIsShownOnTheConfirmationPage() throws Exception {
        startAccountScreen();
        ImplRegistry.register(); // the account screen's handler the app's start installs (PassportSdkInitializer)
        signIn(PHONE);
        Context context = ApplicationProvider.getApplicationContext();
        // another app (here the one installed) asks to log in with this account and to be checked first
        openAccountScreen(new Intent(context, PhoneAccountActivity.class).putExtra("EXTRA_ZALVOFEN_VERSION", 1)
                .putExtra("EXTRA_ZALVOFEN_PACKAGE", context.getPackageName()).putExtra("EXTRA_ZALVOFEN_REQUEST_ID", 1L)
                .putExtra("KEY_NEED_CHECK_IQIYI_AUTH", true));
        Intent next = shadowOf((Application) context).getNextStartedActivity();
        page = Robolectric.buildActivity(AuthorizationActivity.class, next).setup();

        TextView name = page.get().findViewById(R.id.tv_authorization_name);
        assertNotNull(name);
        assertEquals(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), name.getText().toString());
    }

    @Test
    public void appNotInstalledAskingForACheckClosesThePage() throws Exception {
        startAccountScreen();
        ImplRegistry.register();
        signIn(PHONE);
        Context context = ApplicationProvider.getApplicationContext();
        // the calling app's package is not installed on this phone
        openAccountScreen(new Intent(context, PhoneAccountActivity.class).putExtra("EXTRA_ZALVOFEN_VERSION", 1)
                .putExtra("EXTRA_ZALVOFEN_PACKAGE", context.getPackageName() + ".absent").putExtra("EXTRA_ZALVOFEN_REQUEST_ID", 1L)
                .putExtra("KEY_NEED_CHECK_IQIYI_AUTH", true));
        Intent next = shadowOf((Application) context).getNextStartedActivity();
        page = Robolectric.buildActivity(AuthorizationActivity.class, next).setup();

        assertTrue(page.get().isFinishing());
    }
}
