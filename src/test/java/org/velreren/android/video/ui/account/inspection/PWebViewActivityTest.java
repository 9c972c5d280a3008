package org.velreren.android.video.ui.account.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.exui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import account.AccountPageTestBase;

/**
 * The passport web view as the account hub opens it: the e-mail row of an account without an
 * e-mail opens the bind-mail page, which loads from the server of the base-URL setting once the
 * SDK's switch list trusts that server.
 */
@RunWith(RobolectricTestRunner.class)
public class PWebViewActivityTest extends AccountPageTestBase {

    @Test
    public void theHubsMailRowLoadsTheBindMailPageFromTheBaseUrlServer() throws Exception {
        // the SDK's start check asks for its switch list (AuthChecker.runIfaceInit)
        PassportBusinessApi.requestMobileAppKey();
        idleUntil(() -> !PassportPrefs.getWebViewUrlListWhite().isEmpty(), 300);
        ActivityController<PhoneAccountActivity> hub = openAccountPage(-2, null);
        idleUntil(() -> hub.get().findViewById(R.id.ll_user_email) != null, 100);
        hub.get().findViewById(R.id.ll_user_email).performClick();
        Intent page = shadowOf(hub.get()).getNextStartedActivity();
        hub.destroy();
        assertNotNull(page);
        assertEquals(PWebViewActivity.class.getName(), page.getComponent().getClassName());

        ActivityController<PWebViewActivity> web = Robolectric.buildActivity(PWebViewActivity.class, page).setup();
        assertFalse(web.get().isFinishing());
        WebView view = web.get().findViewById(R.id.jssdkWebview);
        assertEquals(base + "/m5/security/verifyMode.html?isHideNav=1&f=BINDMAIL", shadowOf(view).getLastLoadedUrl());
        web.destroy();
    }
}
