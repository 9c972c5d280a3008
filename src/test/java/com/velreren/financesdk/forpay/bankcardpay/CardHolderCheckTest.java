package com.velreren.financesdk.forpay.bankcardpay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;


import com.velreren.financesdk.forpay.PayStandInTestBase;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.WBaseActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import server.PayStandIn;

/**
 * The card holder check of binding a card: with the holder's name, ID and phone known for the
 * card, next sends them (encrypted) to the finance server's identity check; the pay stand-in
 * refuses it, and the page shows the refusal instead of going on to the SMS step.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHolderCheckTest extends PayStandInTestBase {

    @Test
    public void theHolderCheckRefusedShowsTheRefusal() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putString("order_code", "PAY7");
        arguments.putString("uid", "1001");
        arguments.putString("card_num", "6222020000001234");
        arguments.putString("card_type", "1");
        arguments.putString("user_name", "张三");
        arguments.putString("id_card", "110101199001011234");
        arguments.putString("telphoneNum", "13800001234");
        VerifyUserInfoFragment page = new VerifyUserInfoFragment();
        page.setArguments(arguments);
        page.setPresenter(null);
        activity.showFragment(page, true);
        shadowOf(Looper.getMainLooper()).idle();

        View next = page.getView().findViewById(R.id.p_w_verify_user_info_next);
        assertTrue(next.isEnabled());
        next.performClick();
        Dialog refusal = null;
        long deadline = System.currentTimeMillis() + 10000;
        while (refusal == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            refusal = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertNotNull(refusal);
        assertTrue(refusal.isShowing());
    }
}
