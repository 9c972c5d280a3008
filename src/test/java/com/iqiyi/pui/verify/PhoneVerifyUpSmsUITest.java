/*
 * Walks one pass through the upstream-SMS page. After the modules, database and SDK are set up,
 * the account screen opens on the page. The test waits until the page shows its layout and a
 * number of at least five digits. It reads the SMS text and target number out of the filled
 * templates, tells the server object that SMS arrived, clicks the check button, confirms the
 * dialog and waits for the login. The @After destroys the screen, removes both registered modules
 * and resets the database.
 */
package com.iqiyi.pui.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * The upstream-SMS login page (PhoneAccountActivity action 26): the page shows the text and the
 * number to send it to; once the user's SMS has reached the service (the carrier's delivery at the
 * sign-in stand-in), "I have sent it" polls the status and the auth code logs the phone in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyUpSmsUITest extends PassportStandInTestBase {

    private static final String PHONE = "13900139400";
    private ActivityController<PhoneAccountActivity> controller;

    @After
    public void closePage() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
        freshProviderDatabase();
    }

    /**
     * Runs at most 1500 rounds of idle plus a 10 ms sleep, about 15 s. A timeout is silent and
     * left to the next step.
     */
    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Recovers the value put in for %1$s by cutting the template's prefix and suffix lengths from
     * the shown text. For template "Send %1$s now" the placeholder starts at 5 and the suffix is 4
     * characters, so "Send ABC now" gives substring(5, 12 - 4) = "ABC". The template must hold
     * %1$s once, and the text around it must appear unchanged.
     */
    private static String filled(TextView view, String template) {
        String text = view.getText().toString();
        return text.substring(template.indexOf("%1$s"), text.length() - (template.length() - template.indexOf("%1$s") - 4));
    }

    @Test
    public void sentUpstreamSmsLogsThePhoneIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The app context is set before the fingerprint module registers and before the SDK
        // starts.
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        // Registered under the qiyi_client key; the @After removes it by the same key.
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        // The database reset comes before initDB and PassportSdk.init.
        freshProviderDatabase();
        PassportInit.initDB(app);
        PassportSdk.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
        Bundle page = new Bundle();
        page.putString("phoneNumber", PHONE);
        page.putString("areaCode", "86");
        page.putInt("page_action_vcode", 1);
        Intent intent = new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 26).putExtra("key_bundle", page);
        controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = controller.get();
        // Waits for three things: the page type, the main layout being visible, and the number
        // view ending in five or more digits. Reading earlier could capture the template before
        // its placeholder is filled.
        idle(() -> activity.getCurrentPage() instanceof PhoneVerifyUpSmsUI
                && activity.getCurrentPage().getView().findViewById(R.id.sms_main_layout).getVisibility() == View.VISIBLE
                && ((TextView) activity.getCurrentPage().getView().findViewById(R.id.sms_bind_phone_number3)).getText().toString().matches(".*\\d{5,}"));
        View root = activity.getCurrentPage().getView();
        String text = filled(root.findViewById(R.id.sms_bind_phone_number2), activity.getString(R.string.psdk_sms_bind_phone_number2));
        String number = filled(root.findViewById(R.id.sms_bind_phone_number3), activity.getString(R.string.psdk_sms_bind_phone_number3));

        // The server object is told the SMS arrived from PHONE, addressed to that number with that
        // text, before the check is clicked, so the status poll can find it.
        server.passport().receiveUpSms(PHONE, number, text);
        root.findViewById(R.id.sms_bind_phone_check).performClick();
        // If the dialog has no view with the OK text, sent.get(0) throws
        // IndexOutOfBoundsException.
        java.util.ArrayList<View> sent = new java.util.ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(sent,
                activity.getString(R.string.psdk_btn_OK), View.FIND_VIEWS_WITH_TEXT);
        sent.get(0).performClick();
        idle(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
    }
}
