package app.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.exui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

import account.AccountPageTestBase;

/**
 * The security centre (account hub's security row): its login-record row opens the passport web
 * page on the server of the base-URL setting, which the web view loads once the SDK's switch list
 * from that server (white_url_list_s) trusts it; without the list the page refuses it and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityCenterPageTest extends AccountPageTestBase {

    private Intent openLoginRecord() throws Exception {
        // the server's switch for the hub's security entry (no code of the app sets it)
        PassportPrefs.setShowSecurityEnter(true);
        ActivityController<PhoneAccountActivity> controller = openAccountPage(-2, null);
        PhoneAccountActivity activity = controller.get();
        idleUntil(() -> activity.findViewById(R.id.phone_my_setting_security_center_layout) != null, 100);
        activity.findViewById(R.id.phone_my_setting_security_center_layout).performClick();
        idleUntil(() -> activity.getCurrentPage() instanceof SecurityCenterPage && activity.getCurrentPage().getView() != null, 100);
        activity.getCurrentPage().getView().findViewById(R.id.ll_login_record).performClick();
        Intent page = shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext()).getNextStartedActivity();
        controller.destroy();
        assertNotNull(page);
        assertEquals(PWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/m/security/loginRecord", page.getStringExtra("H5URL"));
        return page;
    }

    @Test
    public void theLoginRecordPageLoadsFromTheServerItsSwitchListTrusts() throws Exception {
        // the SDK's start check asks for its switch list (AuthChecker.runIfaceInit)
        PassportBusinessApi.requestMobileAppKey();
        idleUntil(() -> !PassportPrefs.getWebViewUrlListWhite().isEmpty(), 300);
        Intent page = openLoginRecord();

        ActivityController<PWebViewActivity> web = Robolectric.buildActivity(PWebViewActivity.class, page).setup();
        assertFalse(web.get().isFinishing());
        WebView view = web.get().findViewById(R.id.jssdkWebview);
        assertEquals(base + "/m/security/loginRecord", shadowOf(view).getLastLoadedUrl());
        web.destroy();
    }

    @Test
    public void withoutTheSwitchListThePageRefusesTheServer() throws Exception {
        Intent page = openLoginRecord();

        ActivityController<PWebViewActivity> web = Robolectric.buildActivity(PWebViewActivity.class, page).setup();
        assertTrue(web.get().isFinishing());
        assertNull(shadowOf((WebView) web.get().findViewById(R.id.jssdkWebview)).getLastLoadedUrl());
        web.destroy();
    }
}
