package app.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdk;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * A forgotten password reset by e-mail (PhoneAccountActivity action 15, logged out): the entrance's
 * e-mail way, the account's e-mail typed and sent, the stand-in mails the account a code and the
 * sent page tells the user to read the mail.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdEmailPageTest extends PassportStandInTestBase {

    private ActivityController<PhoneAccountActivity> controller;

    @Before
    public void startApp() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        freshProviderDatabase();
        PassportInit.initDB(app);
        PassportSdk.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
    }

    @After
    public void closeScreen() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
        freshProviderDatabase();
    }

    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void resetMailGoesToTheAccountsEmail() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 15);
        controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity activity = controller.get();
        idle(() -> activity.getCurrentPage() instanceof ModifyPwdEntrancePage && activity.getCurrentPage().getView() != null);
        assertTrue(activity.getCurrentPage() instanceof ModifyPwdEntrancePage);

        activity.getCurrentPage().getView().findViewById(R.id.tv_submit2).performClick();
        idle(() -> activity.getCurrentPage() instanceof ModifyPwdEmailPage && activity.getCurrentPage().getView() != null);
        ((EditText) activity.getCurrentPage().getView().findViewById(R.id.phoneMyAccountEmail)).setText("fan@mail.example");
        activity.getCurrentPage().getView().findViewById(R.id.tv_sendemail).performClick();
        idle(() -> activity.getCurrentPage() instanceof ModifyPwdSentPage);

        assertTrue(activity.getCurrentPage() instanceof ModifyPwdSentPage);
        // the reset code reached the mailbox of the seeded e-mail account (phone 13900000001)
        assertNotNull(server.passport().mailCode("13900000001"));
        assertEquals("fan@mail.example", com.iqiyi.passportsdk.account.PassportAccountApi.getInstance().getEmail());
    }
}
