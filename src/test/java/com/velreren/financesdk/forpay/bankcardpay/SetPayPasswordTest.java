package com.velreren.financesdk.forpay.bankcardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.iqiyi.finance.commonforpay.widget.PasswordLayout;
import com.velreren.financesdk.forpay.PayStandInTestBase;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.WBaseActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import server.PayStandIn;

/**
 * Setting a pay password in the finance SDK's host: event 3 opens the set-password page, and the
 * six digits typed on its keyboard go to the wallet's password-rule check; the stand-in refuses
 * it, so the page clears the entry and shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetPayPasswordTest extends PayStandInTestBase {

    @Test
    public void aTypedPasswordGoesToTheRuleCheck() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putString("order_code", "PAY1");
        activity.dispatchEvent(3, data);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(page instanceof SetPayPasswordFragment);
        PasswordLayout passwordLayout = page.getView().findViewById(R.id.pwdLayout);
        assertNotNull(passwordLayout);
        for (int i = 0; i < 6; i++) {
            passwordLayout.getKeyboard().digitViews.get(i).performClick();
        }

        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("no such pay endpoint: /security/pwd/rule", ShadowToast.getTextOfLatestToast());
    }
}
