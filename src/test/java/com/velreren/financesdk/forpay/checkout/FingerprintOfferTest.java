/*
 * The single test plays both the caller and the host. It catches the Intent that the caller
 * started and builds the host activity from it, so the host gets the caller's extras. It then taps
 * the skip text on the offer fragment and the give-up button of the dialog that follows. The main
 * looper is idled after each step so that posted UI work runs before the next check.
 */
package com.velreren.financesdk.forpay.checkout;

import static org.junit.Assert.assertEquals;
import static com.iqiyi.payment.PaySdkStandInTestBase.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.checkout.ui.PlusFingerprintPayFragment;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The offer to turn on fingerprint pay after a pay (ForPayManager.openFingerprintPay, as the pay
 * result page calls it): the SDK's host opens the offer; skipping it asks to stay, and giving up
 * hands -1 back to the caller and closes the SDK's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintOfferTest {

    @Test
    public void givingUpTheOfferReportsItToTheCallerAndCloses() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An array holds the reported op because the lambda can capture only effectively final
        // locals; it stays 0 if the callback never runs.
        int[] reported = {0};
        ForPayManager.openFingerprintPay(caller, "", (op, msg) -> reported[0] = op);
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertNotNull(open);
        SmallChangePlusPayActivity host = Robolectric.buildActivity(SmallChangePlusPayActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment offer = host.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        assertTrue(offer instanceof PlusFingerprintPayFragment);

        offer.getView().findViewById(R.id.jump_pass_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog stay = ShadowDialog.getLatestDialog();
        assertTrue(stay.isShowing());
        // findText looks in the dialog's window for a view showing that text; a null result would
        // mean some other dialog is showing.
        assertNotNull(findText(stay.getWindow().getDecorView(), "确定放弃开通指纹支付吗？"));
        findText(stay.getWindow().getDecorView(), "放弃").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A value of -1, rather than the initial 0, shows that the callback ran when the offer was
        // given up.
        assertEquals(-1, reported[0]);
        assertTrue(host.isFinishing());
    }
}
