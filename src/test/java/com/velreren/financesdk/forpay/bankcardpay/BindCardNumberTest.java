/*
 * Drives BindBankCardNumFragment inside a WBaseActivity against the payment server that the base
 * class installs, with the SDK set up for user 1001 before each test. open shows the page with
 * order PAY7 and a BindCardPresenterImpl. Each test then waits, through waitFor's looper idling,
 * for the scan icon to show before acting, and destroys its activity controller at the end. Typed
 * digits are checked for grouping and the bank row, a short number for the refusal toast, and a
 * scanned result for the confirm page; both accepted paths must reach VerifyUserInfoFragment.
 */
package com.velreren.financesdk.forpay.bankcardpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.finance.bankcardscan.ui.CaptureActivity;
import com.velreren.financesdk.forpay.PayStandInTestBase;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcardscan.BankCardResultFragment;
import com.velreren.financesdk.forpay.bankpay.presenter.BindCardPresenterImpl;
import com.velreren.financesdk.forpay.base.WBaseActivity;
import com.velreren.financesdk.forpay.base.init.SdkManager;
import com.velreren.financesdk.forpay.base.init.SdkParams;
import com.velreren.financesdk.forpay.base.init.model.UserInfo2;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.PayStandIn;

/**
 * The card-number step of binding a card: the typed number shows its bank at twelve digits and
 * the pay server's check of it leads to the holder page (a number it refuses keeps the page); a
 * scanned number (the camera is the host's: its result is handed in) opens the confirm page, whose
 * next does the same check.
 */
@RunWith(RobolectricTestRunner.class)
public class BindCardNumberTest extends PayStandInTestBase {

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        SdkParams params = new SdkParams();
        params.setUser(new UserInfo2("1001", "cookie", "13800001234"));
        SdkManager.getInstance().init(app, params);
    }

    @Test
    public void aTypedNumberShowsItsBankAndLeadsToTheHolderPage() throws Exception {
        ActivityController<WBaseActivity> controller = Robolectric.buildActivity(WBaseActivity.class).setup();
        WBaseActivity activity = controller.get();
        BindBankCardNumFragment page = open(activity);
        // Waits until the view exists and the scan icon is visible; both checks are needed because
        // getView() is null until the fragment's view is created.
        waitFor(() -> page.getView() != null
                && page.getView().findViewById(R.id.p_w_close_or_scan_img).getVisibility() == View.VISIBLE);

        EditText cardNum = page.getView().findViewById(R.id.p_w_bind_bank_card_num);
        // Appended one digit at a time, so anything reacting to each text change runs once per
        // key; the 16 digits come back grouped in fours with spaces.
        for (char digit : "6222020000001234".toCharArray()) {
            cardNum.append(String.valueOf(digit));
        }
        assertEquals("6222 0200 0000 1234", cardNum.getText().toString());
        View bank = page.getView().findViewById(R.id.p_w_card_type_layout);
        // The bank row appears later than the text, so it is waited for rather than asserted at
        // once.
        waitFor(() -> bank.getVisibility() == View.VISIBLE);
        assertEquals("储蓄卡", ((TextView) page.getView().findViewById(R.id.p_bank_card_name_tv)).getText().toString());

        launcher.Launch.tap(page.getView().findViewById(R.id.p_w_bind_bank_card_next));
        // Requires the holder page both on top and with its view created, because its view is read
        // below.
        waitFor(() -> top(activity) instanceof VerifyUserInfoFragment && top(activity).getView() != null);
        Bundle holderArgs = top(activity).getArguments();
        // The holder page gets the number without spaces, its last four digits ("1234" of
        // "6222020000001234") and the order code given in open.
        assertEquals("6222020000001234", holderArgs.getString("card_num"));
        assertEquals("1234", holderArgs.getString("card_num_last"));
        assertEquals("PAY7", holderArgs.getString("order_code"));

        // the holder's phone row: its icon tells what the bank's reserved number is, I know closes that
        View phoneRow = top(activity).getView().findViewById(R.id.p_w_verify_user_info_p8);
        // The looper is idled around each tap so that the dialog is shown, and later dismissed,
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.Launch.tap(phoneRow.findViewById(R.id.p_right_iv));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog notice = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Both texts are found by walking the dialog's view tree with findText.
        View known = findText(notice.getWindow().getDecorView(), "我知道了");
        assertTrue(findText(notice.getWindow().getDecorView(), "银行预留手机号是您在办理该银行卡时填写的手机号") != null);
        launcher.Launch.tap(known);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!notice.isShowing());
        controller.destroy();
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the given string
     * exactly. It returns null when nothing matches, and the loop's instanceof check makes a
     * non-group view end the search after its own test.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNumberThePayServerRefusesKeepsThePage() throws Exception {
        ActivityController<WBaseActivity> controller = Robolectric.buildActivity(WBaseActivity.class).setup();
        WBaseActivity activity = controller.get();
        BindBankCardNumFragment page = open(activity);
        waitFor(() -> page.getView() != null
                && page.getView().findViewById(R.id.p_w_close_or_scan_img).getVisibility() == View.VISIBLE);
        ((EditText) page.getView().findViewById(R.id.p_w_bind_bank_card_num)).append("62220200");

        // Next is clicked with only the eight digits "62220200" typed; the toast wait below fails
        // after 30 seconds if that text never appears.
        page.getView().findViewById(R.id.p_w_bind_bank_card_next).performClick();
        waitFor(() -> "卡号有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top(activity) instanceof BindBankCardNumFragment);
        controller.destroy();
    }

    @Test
    public void aScannedNumberIsConfirmedThenChecked() throws Exception {
        ActivityController<WBaseActivity> controller = Robolectric.buildActivity(WBaseActivity.class).setup();
        WBaseActivity activity = controller.get();
        BindBankCardNumFragment page = open(activity);
        waitFor(() -> page.getView() != null
                && page.getView().findViewById(R.id.p_w_close_or_scan_img).getVisibility() == View.VISIBLE);

        // the scanner needs the bind-card data (user name, access token) the page asks for on
        // opening; tapped before it is back, the page only says so
        ShadowActivity.IntentForResult started = null;
        long deadline = System.currentTimeMillis() + 30000;
        // Clicks the scan icon again on each round until an activity is started for result, idling
        // the looper between tries, for up to 30 seconds.
        while (started == null && System.currentTimeMillis() < deadline) {
            page.getView().findViewById(R.id.p_w_close_or_scan_img).performClick();
            started = shadowOf(activity).getNextStartedActivityForResult();
            if (started == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        Intent scan = started.intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("scan-1001", scan.getStringExtra("extra.access_token"));
        Intent scanned = new Intent()
                .putExtra("extra.number", "6222020000005678")
                .putExtra("extra.bitmap", Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888));
        // The result is built by hand and delivered with receiveResult, as if CaptureActivity had
        // returned RESULT_OK.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, scanned);
        waitFor(() -> top(activity) instanceof BankCardResultFragment);

        BankCardResultFragment confirm = (BankCardResultFragment) top(activity);
        assertEquals("6222020000005678", confirm.getCardNum());
        confirm.getView().findViewById(R.id.qy_w_bankcardscan_result_next).performClick();
        waitFor(() -> top(activity) instanceof VerifyUserInfoFragment);
        // The checked card's last four digits come from the scanned number: 6222020000005678 gives
        // "5678".
        assertEquals("5678", top(activity).getArguments().getString("card_num_last"));
        controller.destroy();
    }

    /**
     * Shows the page with order PAY7 from cashier. It does not idle the looper, so callers wait
     * with waitFor before touching the view.
     */
    private static BindBankCardNumFragment open(WBaseActivity activity) {
        BindBankCardNumFragment page = new BindBankCardNumFragment();
        Bundle arguments = new Bundle();
        arguments.putString("order_code", "PAY7");
        arguments.putString("fromPage", "cashier");
        page.setArguments(arguments);
        // The presenter is built with the activity and the page, and the test keeps no reference
        // to it.
        new BindCardPresenterImpl(activity, page);
        activity.showFragment(page, true);
        return page;
    }

    private static Fragment top(WBaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /**
     * Polls the condition every 20 ms for up to 30 seconds, running pending main-looper tasks
     * between checks. It then asserts the condition, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
