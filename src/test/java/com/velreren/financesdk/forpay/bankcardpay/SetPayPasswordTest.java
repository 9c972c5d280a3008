/*
 * Each test starts a fresh host activity, sends it event 3 with an order code, and lets the main
 * looper run so the page is attached. Keys are then clicked by position on the page's
 * PasswordLayout keyboard. The first test polls for the latest toast. The second polls for page
 * changes and then for the activity finishing. Both poll by idling the main looper between short
 * sleeps until a 10-second limit, because the answers arrive after the clicks return.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;


import server.PayStandIn;

/**
 * Setting a pay password in the finance SDK's host: event 3 opens the set-password page, and the
 * six digits typed on its keyboard go to the wallet's password-rule check, which refuses a run of
 * digits with its message; a password it accepts is asked for again on the confirm page, and the
 * same password is set for the order, which closes the SDK's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPayPasswordTest extends PayStandInTestBase {

    @Test
    public void aTypedPasswordGoesToTheRuleCheck() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putString("order_code", "PAY1");
        activity.dispatchEvent(3, data);
        // Idling runs the fragment transaction that the event posted; without it, findFragmentById
        // below may still find no page.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(page instanceof SetPayPasswordFragment);
        PasswordLayout passwordLayout = page.getView().findViewById(R.id.pwdLayout);
        assertNotNull(passwordLayout);
        // On a keyboard laid out 1-9 then 0, positions 0 to 5 type 1 2 3 4 5 6, the run of digits
        // that the rule check refuses.
        for (int i = 0; i < 6; i++) {
            passwordLayout.getKeyboard().digitViews.get(i).performClick();
        }

        long deadline = System.currentTimeMillis() + 10000;
        // A null latest toast means no answer yet; past the deadline the loop stops, and the
        // assert below fails on null.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("密码过于简单，请重新设置", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each key is a position in digitViews, not the digit it shows.
     */
    private static void type(Fragment page, int... keys) {
        PasswordLayout passwordLayout = page.getView().findViewById(R.id.pwdLayout);
        for (int key : keys) {
            passwordLayout.getKeyboard().digitViews.get(key).performClick();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checking again after the loop turns a timeout into a failed test instead of a silent
        // return.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theSamePasswordTypedAgainIsSetAndTheHostCloses() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        Bundle data = new Bundle();
        data.putString("order_code", "PAY1");
        activity.dispatchEvent(3, data);
        shadowOf(Looper.getMainLooper()).idle();
        // 1 3 5 7 9 0 on the keyboard (its keys are 1-9, then 0)
        type(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer), 0, 2, 4, 6, 8, 9);
        // The view must exist too, because type reads pwdLayout through getView and would throw on
        // a page not yet created.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof ConfirmPayPasswordFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView() != null);

        type(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer), 0, 2, 4, 6, 8, 9);
        waitFor(activity::isFinishing);
    }
}
