package app.ixlator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.baseui.R;
import com.iqiyi.pui.login.LoginByPhoneFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;


/**
 * Sports-account merge: the password login of a phone whose account is the sports app's (seeded at
 * the sign-in stand-in) is answered "merge first" (P02040); the merge page opens with the merge
 * token on the trusted server, and its result (the phone's SMS code) logs the merged account in through the merge login.
 */
@RunWith(RobolectricTestRunner.class)
public class IxlaTorHelperTest extends PassportStandInTestBase {

    private static final String SPORTS_PHONE = "13900000002";

    @Before
    public void setUpAccountScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        registerAccountScreenModules();
        initPassportForAccountScreens(app);
        // the SDK's start check asks for its switch list (AuthChecker.runIfaceInit)
        PassportBusinessApi.requestMobileAppKey();
        idleMainLooperUntil(() -> !PassportPrefs.getWebViewUrlListWhite().isEmpty(), 300);
    }

    @After
    public void closeScreen() {
        if (accountScreen != null) {
            accountScreen.destroy();
        }
        unregisterAccountScreenModules();
    }

    @Test
    public void theSportsAccountIsMergedAndLoggedIn() throws Exception {
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                PhoneAccountActivity.class).putExtra("actionid", 30)).setup();
        PhoneAccountActivity activity = accountScreen.get();
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof LoginByPhoneFragment && activity.getCurrentPage().getView() != null, 500);
        View root = activity.getCurrentPage().getView();
        ((EditText) root.findViewById(R.id.et_phone)).setText(SPORTS_PHONE);
        ((EditText) root.findViewById(R.id.et_pwd)).setText("Sport1234");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        ShadowActivity shadow = shadowOf(activity);
        idleMainLooperUntil(() -> shadow.peekNextStartedActivityForResult() != null, 500);

        ShadowActivity.IntentForResult merge = shadow.getNextStartedActivityForResult();
        assertNotNull(merge);
        assertEquals(PWebViewActivity.class.getName(), merge.intent.getComponent().getClassName());
        String url = merge.intent.getStringExtra("H5URL");
        assertTrue(url, url.contains("mergeToken=") && url.contains("loginType=1"));
        assertFalse(AppContext.isLogin());

        // the merge page (on the base-URL setting's server, which the SDK's switch list trusts) loads, has the
        // phone's SMS code sent, and closes itself with that code through its JS bridge
        ActivityController<PWebViewActivity> page = Robolectric.buildActivity(PWebViewActivity.class, merge.intent).setup();
        WebView web = page.get().findViewById(R.id.jssdkWebview);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(base + "/common/mergeConfirm.html?") && loaded.endsWith(url.substring(url.indexOf('?'))));
        closeMergePageWithTheSmsCode(web, SPORTS_PHONE);
        idleMainLooperUntil(() -> page.get().isFinishing(), 100);
        shadow.receiveResult(merge.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        page.destroy();
        idleMainLooperUntil(AppContext::isLogin, 500);

        assertTrue(AppContext.isLogin());
        assertEquals(SPORTS_PHONE, PassportAccountInfo.getUserPhone());
    }
}
