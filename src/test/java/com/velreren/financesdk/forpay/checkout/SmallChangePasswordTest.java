package com.velreren.financesdk.forpay.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.PayStandInTestBase;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.checkout.ui.PayPwdFragment;
import com.velreren.financesdk.forpay.checkout.ui.SetPwdFirstStepFragment;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Setting the small-change wallet's pay password (ForPayManager.setPayPassword, as the pay result
 * page offers it): the first entry goes to the wallet's password rule, the same password typed again
 * is set, and the caller hears of it (1) as the SDK's pages close.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallChangePasswordTest extends PayStandInTestBase {

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Types on the pay keyboard that the page opened: 1 3 5 7 9 0 (its keys are 1-9, then 0). */
    private static void typePassword() {
        PopupWindow window = latestPopup();
        assertNotNull(window);
        FinanceKeyboard keyboard = (FinanceKeyboard) window.getContentView();
        for (int key : new int[]{0, 2, 4, 6, 8, 9}) {
            keyboard.digitViews.get(key).performClick();
        }
    }

    @Test
    public void aPasswordTypedTwiceIsSetAndReportedToTheCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        ForPayManager.setPayPassword(caller, "", (op, msg) -> reported[0] = op);
        Intent open = shadowOf(caller).getNextStartedActivity();
        SmallChangePlusPayActivity host = Robolectric.buildActivity(SmallChangePlusPayActivity.class, open).setup().get();
        waitFor(() -> host.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof SetPwdFirstStepFragment
                && latestPopup() != null);
        typePassword();

        waitFor(() -> {
            Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
            return shown instanceof PayPwdFragment && shown.getView() != null
                    && latestPopup() != null
                    && latestPopup().isShowing();
        });
        typePassword();

        waitFor(host::isFinishing);
        assertEquals(1, reported[0]);
    }
}
