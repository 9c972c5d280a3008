package login.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;
import com.iqiyi.psdk.base.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;
import com.velreren.security.fp.FingerPrintModule;

/**
 * The SNS web login page as the lite screen's Weibo entry opens it without the Weibo app (account
 * screen action 39, the Weibo web login): the
 * third party's page sends the user back to the passport's callback, whose answer logs the third
 * party's user in at the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginUITest extends PassportStandInTestBase {

    @After
    public void unregisterFingerprintModule() {
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
    }

    @Test
    public void thirdPartyCallbackLogsTheUserIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        initPassportForAccountScreens(app);
        // the app context and the device fingerprint module the app registers at start (the account screen asks it)
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        // the lite screen's Weibo entry without the Weibo app: the account screen's Weibo web login (action 39)
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 39)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ThirdpartyWebView web = activity.findViewById(R.id.thirdpartyWebView);

        // the third party's page returns to the passport's callback with its authorisation code
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/apis/thirdparty/callback.action?type=2&code=wb-77");
        for (int i = 0; i < 500 && !AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppContext.isLogin());
        assertEquals(app.getString(R.string.psdk_sns_login_success, app.getString(R.string.psdk_sns_title_weibo)),
                ShadowToast.getTextOfLatestToast());
    }
}
