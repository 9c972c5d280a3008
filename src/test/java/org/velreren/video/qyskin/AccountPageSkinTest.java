/*
 * Opens the phone account screen after starting the passport SDK and the app modules it needs,
 * then checks the skin on its title and status bars. The SDK database and config come first, then
 * the app context, the fingerprint module and the host client module. A silent logout follows, and
 * only then is the activity built with action id 11. The test reads the drawable resource ids
 * Robolectric records for the bars and back arrow, and the title text colour. After each test, the
 * modules and static hooks left by this startup are removed.
 */
package org.velreren.video.qyskin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdkInitializer;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.qyskin.view.SkinStatusBar;

import account.lite.LiteAccountProxy;
import app.login.impl.BridgeConfig;
import app.login.impl.ZalvofenHandler;
import psdk.view.PSTB;

/** The account screen's status bar and title bar take the current (default) skin in the new look the screen asks for. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageSkinTest extends PassportStandInTestBase {

    /** What the SDK start below leaves set (as PhoneAccountActivityTest clears it). */
    @After
    public void clearAppStart() {
        // Registration is process-wide, so the modules are unregistered to keep later tests from
        // finding them.
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        // These static hooks are cleared for the same reason; they hold what the SDK start set and
        // would otherwise carry into later tests.
        LiteAccountProxy.delegate = null;
        ZalvofenHandler.factory = null;
        BridgeConfig.deviceBridge = null;
    }

    @Test
    public void accountScreenBarsWearTheDefaultSkinInTheNewLook() {
        Context context = ApplicationProvider.getApplicationContext();
        // The passport database is prepared before the SDK is initialised with a config built from
        // the default functions, UI handler and HTTP proxy.
        PassportInit.initDB(context);
        PassportSdkInitializer.init(context, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, context.getPackageName());
        QyContext.setAppContext(context);
        // The screen needs the fingerprint module and the host client module registered before the
        // activity is built below.
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn((Application) context));
        // Makes sure no earlier login carries over, so the screen opens as for a logged-out user.
        AppContext.logoutSilently();

        Intent intent = new Intent(context, PhoneAccountActivity.class).putExtra("actionid", 11);
        // setup runs the activity through create, start and resume, so the skin has been applied
        // by the time the views are read.
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        PhoneAccountActivity page = controller.get();
        PSTB titleBar = page.findViewById(R.id.skin_title_bar);
        SkinStatusBar statusBar = page.findViewById(R.id.status_bar_mask);

        // the page asks for the new look: the gradient bars, the new back arrow and the grey title
        assertEquals(R.drawable.titlebar_gradient_bg, shadowOf(titleBar.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.titlebar_gradient_bg, shadowOf(statusBar.getBackground()).getCreatedFromResId());
        ImageView back = page.getLogoView();
        assertEquals(R.drawable.phone_title_bar_back_normal_new, shadowOf(back.getDrawable()).getCreatedFromResId());
        assertEquals(page.getColor(R.color.color_gray_7_3), titleBar.getTitleView().getCurrentTextColor());

        // Destroys the activity so its registrations do not outlive the test.
        controller.pause().stop().destroy();
    }
}
