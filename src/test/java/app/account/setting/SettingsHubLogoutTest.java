package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.exui.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.basecore.widget.alert.QuestionAlertDialog;
import org.velreren.video.module.icommunication.ModuleManager;

import account.AccountPageTestBase;
import okhttp3.FormBody;

/**
 * The settings hub's logout (account action -2, its exit row): the app's passport module asks the
 * log-off question (214); once confirmed the hub closes and the module logs the user out (201),
 * which ends the session at the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsHubLogoutTest extends AccountPageTestBase {

    /** The passport module the app's start registers (PassportBootstrap), in place of the test base's dummy. */
    @Before
    public void registerAppPassportModule() {
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
    }

    private String serverCode(String cookie) throws Exception {
        return new JSONObject(post("/apis/user/info.action", new FormBody.Builder().add("authcookie", cookie).build())).getString("code");
    }

    @Test
    public void confirmedLogoutClosesTheHubAndEndsTheSession() throws Exception {
        String cookie = PassportAccountInfo.getAuthCookie();
        ActivityController<PhoneAccountActivity> controller = openAccountPage(-2, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.phone_my_setting_exit_login) != null, 100);

        activity.findViewById(R.id.phone_my_setting_exit_login).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof QuestionAlertDialog, 100);
        assertTrue(AppContext.isLogin());
        ((QuestionAlertDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
        idleUntil(() -> !"A00000".equals(safeCode(cookie)), 300);

        assertFalse(AppContext.isLogin());
        assertTrue(activity.isFinishing());
        assertEquals("A00001", serverCode(cookie));
        controller.destroy();
    }

    private String safeCode(String cookie) {
        try {
            return serverCode(cookie);
        } catch (Exception e) {
            return "";
        }
    }
}
