/*
 * Tests the area-code picker round trip: the password login page (actionid 30) is opened and its
 * region view clicked. The intent started for a result is checked, then used to build
 * AreaCodeListActivity by hand, since the shadow only records it. The picker's result code and
 * intent are handed back to the account page with receiveResult, after which the page's region
 * view shows the name of the picked region. Modules are registered inside the test. @After
 * destroys whichever activities were built and removes the modules.
 */
package org.velreren.android.video.ui.account.areacode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.login.LoginByPhoneFragment;
import com.velreren.security.fp.FingerPrintModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * The area-code picker of the password login page: the region row opens the picker, which lists
 * the regions the sign-in stand-in supports; the one tapped comes back to the page as its region.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeListActivityTest extends PassportStandInTestBase {

    /**
     * Kept as fields so closeScreens can destroy them when the test fails partway; each stays null
     * if never built.
     */
    private ActivityController<PhoneAccountActivity> accountPage;
    private ActivityController<AreaCodeListActivity> picker;

    @After
    public void closeScreens() {
        if (picker != null) {
            picker.destroy();
        }
        if (accountPage != null) {
            accountPage.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep; it gives up silently.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static View row(RecyclerView list, String text) {
        // Checks only the list's attached child views and matches by contains, so "+1" also
        // matches any row whose text has +1 inside it; the first match wins, else null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().contains(text)) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void pickedRegionComesBackToTheLoginPage() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        initPassportForAccountScreens(app);
        accountPage = Robolectric.buildActivity(PhoneAccountActivity.class,
                new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 30)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = null;
        // If more than one LoginByPhoneFragment were present, the last one found is kept.
        for (Fragment f : accountPage.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginByPhoneFragment) {
                page = f;
            }
        }
        assertNotNull(page);
        TextView region = page.getView().findViewById(R.id.phone_my_account_region_choice);

        region.performClick();
        // The shadow records the request instead of starting it; receiveResult below finds the
        // request by this same intent.
        ShadowActivity.IntentForResult asked = shadowOf(accountPage.get()).getNextStartedActivityForResult();
        assertEquals(AreaCodeListActivity.class.getName(), asked.intent.getComponent().getClassName());
        picker = Robolectric.buildActivity(AreaCodeListActivity.class, asked.intent).setup();
        RecyclerView list = picker.get().findViewById(R.id.rv);
        // Rows appear after setup; waits until a "+1" row is attached.
        idleUntil(() -> row(list, "+1") != null);
        row(list, "+1").performClick();
        ShadowActivity pickerShadow = shadowOf(picker.get());
        // Hands the picker's result code and data to the account page as the answer to that
        // request, then idles so the page can update its region view.
        shadowOf(accountPage.get()).receiveResult(asked.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("美国", region.getText().toString());
    }
}
