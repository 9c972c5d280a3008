package com.iqiyi.pui.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;

/**
 * The full-screen new-device page (PhoneAccountActivity action 9 → PhoneVerifyDeviceFragment):
 * upstream-SMS verification is not switched on in this build (nothing turns
 * LoginManager.isUpSmsEnabled on), so "verify" shows the page's no-SMS tip instead of leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyDeviceTest extends PassportStandInTestBase {

    @Before
    public void setUpAccountScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        registerAccountScreenModules();
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
    }

    @After
    public void closeScreen() {
        if (accountScreen != null) {
            accountScreen.destroy();
        }
        unregisterAccountScreenModules();
    }

    @Test
    public void verifyWithoutUpstreamSmsShowsTheNoSmsTip() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class).putExtra("actionid", 9);
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneVerifyDeviceFragment page = null;
        for (Fragment f : accountScreen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PhoneVerifyDeviceFragment) {
                page = (PhoneVerifyDeviceFragment) f;
            }
        }
        assertNotNull(page);
        View root = page.getView();

        root.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView tip = root.findViewById(R.id.psdk_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(accountScreen.get().getString(R.string.psdk_phone_my_account_no_sms_tip), tip.getText().toString());
    }
}
