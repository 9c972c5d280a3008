package app.login.multiaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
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
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import okhttp3.FormBody;
import psdk.view.PRL;

/**
 * The multi-account switch: a signed-in user leaves the account screen, the server names the
 * device's other account, the switch dialog lists it, and tapping it logs that account in (switch
 * token, then its session), closes the screen and tells the login is done; the row is tapped with a finger.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest extends PassportStandInTestBase {

    private static final String OTHER = "13700002222";

    @Before
    public void twoAccountsOnTheDevice() throws Exception {
        QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy())
                .build(), null, true);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        // the login screens' handler, as the SDK's start installs it
        LoginImplInitializer.init();
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", OTHER).build());
        post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", OTHER).add("authCode", server.passport().smsCode(OTHER)).build());
        signIn("13700001111");
    }

    @After
    public void uninstall() {
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        LiteAccountProxy.delegate = null;
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void tappingTheOtherAccountLogsItIn() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class);
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        activity.handleBack();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("multiAccount") != null);
        AccountSwitchDialog dialog = (AccountSwitchDialog) activity.getSupportFragmentManager().findFragmentByTag("multiAccount");
        assertNotNull(dialog);

        ViewGroup list = dialog.getView().findViewById(R.id.pl_multi_account);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof PRL) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(row);
        // the tip counts the device's other account (the one signed in before) in Chinese
        String tip = ((TextView) dialog.getView().findViewById(R.id.tv_multi_account_tip)).getText().toString();
        assertTrue(tip, tip.contains("1个") && !tip.matches(".*[A-Za-z].*"));
        // the row is a finger wide whatever the dialog's texts measure
        assertTrue(row.getWidth() >= 48 * activity.getResources().getDisplayMetrics().density);
        launcher.Launch.tap(row);
        idleUntil(() -> OTHER.equals(AppContext.getCurrentUser().getLoginResponse().phone));

        assertEquals(OTHER, AppContext.getCurrentUser().getLoginResponse().phone);
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // the toast tells the login with the tapped account is done
        String name = ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
        assertEquals(activity.getString(R.string.psdk_use_account_login, name), ShadowToast.getTextOfLatestToast());
    }
}
