package app.login.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * The Xiaomi login of a login screen: the Xiaomi account authorises (its stand-in), the handler
 * asks the account's open id for the access token and logs that open id in at the sign-in
 * stand-in, which gives the Xiaomi user an account and a session.
 */
@RunWith(RobolectricTestRunner.class)
public class XiaomiLoginTest extends PassportStandInTestBase {

    @Test
    public void xiaomiAuthorisationLogsTheXiaomiUserIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // the login screens' host as the app configures it (its functions and UI hooks)
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        Intent intent = new Intent(app, LiteAccountActivity.class).putExtra("actionid", 10);
        LiteAccountActivity activity = Robolectric.buildActivity(LiteAccountActivity.class, intent).setup().get();
        assertFalse(AppContext.isLogin());

        new XiaomiLoginHandler(activity).startLogin();
        for (int i = 0; i < 500 && !AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppContext.isLogin());
        assertEquals(app.getString(R.string.psdk_sns_login_success, app.getString(R.string.psdk_sns_title_xiaomi)),
                ShadowToast.getTextOfLatestToast());
    }
}
