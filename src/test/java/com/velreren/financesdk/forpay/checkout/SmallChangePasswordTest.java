/*
 * Drives the SDK's password pages under Robolectric. The intent the caller activity starts is
 * replayed into a SmallChangePlusPayActivity, and each step waits for the fragment in
 * R.id.mainContainer and for the keyboard popup before it types. setPassword is the shared first
 * half of both tests, so the refusal test runs against a wallet whose password has just been set.
 */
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

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.velreren.financesdk.forpay.checkout.ui.SmallChangePayFragment;
import org.robolectric.shadows.ShadowDialog;
import com.iqiyi.finance.commonforpay.widget.PasswordLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Setting the small-change wallet's pay password (ForPayManager.setPayPassword, as the pay result
 * page offers it): the first entry goes to the wallet's password rule, the same password typed again
 * is set, and the caller hears of it (1) as the SDK's pages close. The balance pay then refuses a
 * password other than the wallet's, and the caller hears -1.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallChangePasswordTest extends PayStandInTestBase {

    /**
     * Polls for up to ten seconds, idling the main looper between 20 ms sleeps so posted work and
     * fragment transactions can run; the final assertTrue checks the condition again, so a timeout
     * fails the test instead of returning quietly.
     */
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

    /** Types the given keys on the pay keyboard that the page opened (its keys are 1-9, then 0). */
    private static void typePassword(int[] keys) {
        PopupWindow window = latestPopup();
        assertNotNull(window);
        // The popup's content view is cast to FinanceKeyboard, so this fails with a
        // ClassCastException if the latest popup is some other window.
        FinanceKeyboard keyboard = (FinanceKeyboard) window.getContentView();
        for (int key : keys) {
            // Keys are indexes into digitViews, not digits: with the 1-9-then-0 order, index 0
            // types 1 and index 9 types 0.
            keyboard.digitViews.get(key).performClick();
        }
    }

    /** Sets the wallet's pay password 1 3 5 7 9 0 on the SDK's password pages; the caller hears 1. */
    private static void setPassword() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        // The one-element array lets the lambda record the op the SDK reports; it stays 0 until
        // the callback fires.
        ForPayManager.setPayPassword(caller, "", (op, msg) -> reported[0] = op);
        // Robolectric does not start the activity, so the test takes the intent the caller sent
        // and builds the host from it by hand.
        Intent open = shadowOf(caller).getNextStartedActivity();
        SmallChangePlusPayActivity host = Robolectric.buildActivity(SmallChangePlusPayActivity.class, open).setup().get();
        waitFor(() -> host.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof SetPwdFirstStepFragment
                && latestPopup() != null);
        // Indexes 0 2 4 6 8 9 type 1 3 5 7 9 0.
        typePassword(new int[]{0, 2, 4, 6, 8, 9});

        // The confirm step is a PayPwdFragment; its view and a showing popup are both required so
        // the repeated keys reach a keyboard that is up.
        waitFor(() -> {
            Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
            return shown instanceof PayPwdFragment && shown.getView() != null
                    && latestPopup() != null
                    && latestPopup().isShowing();
        });
        typePassword(new int[]{0, 2, 4, 6, 8, 9});

        // The host finishing marks the end of the flow; only then is the caller's report checked
        // for 1.
        waitFor(host::isFinishing);
        assertEquals(1, reported[0]);
    }

    @Test
    public void aPasswordTypedTwiceIsSetAndReportedToTheCaller() throws Exception {
        setPassword();
    }

    @Test
    public void theBalancePayRefusesAPasswordOtherThanTheWallets() throws Exception {
        // The balance pay is checked against the password set here, so this test sets it first.
        setPassword();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        ForPayManager.pay(caller, "{\"order_code\":\"PAY8\",\"fee\":\"990\",\"subject\":\"订单\"}", false,
                (code, msg) -> reported[0] = code);
        SmallChangePlusPayActivity host = Robolectric.buildActivity(SmallChangePlusPayActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        waitFor(() -> host.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof SmallChangePayFragment
                && host.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView() != null);
        // Here the keyboard comes from the page's PasswordLayout, not from a popup as on the
        // password pages.
        PasswordLayout pay = host.getSupportFragmentManager().findFragmentById(R.id.mainContainer).getView().findViewById(R.id.pwdLayout);
        // Indexes 1 3 5 7 8 9 differ from the wallet's 0 2 4 6 8 9 in four places, so the typed
        // password is not 1 3 5 7 9 0.
        for (int key : new int[]{1, 3, 5, 7, 8, 9}) { // 2 4 6 8 9 0
            pay.getKeyboard().digitViews.get(key).performClick();
        }

        // The refusal shows as a dialog; the wait needs it showing with the error text somewhere
        // under its decor view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "支付密码错误") != null);
        // Tapping the dialog's button, found by its text, closes the flow, after which the caller
        // must have heard -1.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了").performClick();
        waitFor(host::isFinishing);
        assertEquals(-1, reported[0]);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly;
     * returns null when no view matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
