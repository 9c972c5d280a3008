/*
 * Walks the security centre's reset pages one fragment at a time inside a bare WBaseActivity. Each
 * test shows a page with its presenter, fills fields, taps, and waits until the fragment in
 * R.id.mainContainer becomes the next page. setUp gives the SDK a user whose masked phone the
 * phone page must show, and phonePageWithCodeSent is the ID-and-phone prefix that two of the tests
 * share. The bank-card test stops at the password page and checks the arguments that page was
 * given.
 */
package com.velreren.financesdk.forpay.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.finance.commonforpay.widget.PasswordLayout;
import com.velreren.financesdk.forpay.PayStandInTestBase;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.base.WBaseActivity;
import com.velreren.financesdk.forpay.base.init.SdkManager;
import com.velreren.financesdk.forpay.base.init.SdkParams;
import com.velreren.financesdk.forpay.base.init.model.UserInfo2;
import com.velreren.financesdk.forpay.setpwd.presenter.VerifyBankCardPresenterImpl;
import com.velreren.financesdk.forpay.util.CountdownTimer;
import com.velreren.financesdk.forpay.util.ProductTypeUtils;
import com.velreren.financesdk.forpay.verify.presenter.VerifyIdPresenterImpl;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import server.PayStandIn;

/**
 * The security centre's reset of the pay password: the ID page has the name and ID checked at the
 * wallet server, the phone page sends a code to the bound phone and checks it, and the new
 * password, sent with the phone token, ends the flow (event 9 closes the SDK's pages). The bank
 * card way: the page loads the bound card, the typed holder goes with the SMS code request, and
 * the checked code leads to the new password with its phone token. A wrong code is refused on the
 * phone page.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityCentreTest extends PayStandInTestBase {

    /**
     * Each test starts from an SDK initialised with user 1001, whose phone 138****1234 is what the
     * phone page later displays.
     */
    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        SdkParams params = new SdkParams();
        params.setUser(new UserInfo2("1001", "cookie", "138****1234"));
        SdkManager.getInstance().init(app, params);
    }

    /**
     * CountdownTimer.stop is static, so it runs after every test so that a countdown left running
     * by one test does not reach the next.
     */
    @After
    public void tearDown() {
        CountdownTimer.stop();
    }

    /** The ID page with the user's name and ID number checked, then the phone page with its code sent. */
    private static VerifyPhoneFragment phonePageWithCodeSent(WBaseActivity activity) throws Exception {
        ProductTypeUtils.setProductType(1002);
        VerifyIdFragment idPage = new VerifyIdFragment();
        idPage.setArguments(new Bundle());
        // The presenter is created against the page and the activity; the test keeps no reference
        // to it.
        new VerifyIdPresenterImpl(activity, idPage);
        activity.showFragment(idPage, true);
        // Idling once lets the fragment transaction run, so idPage.getView() is set below.
        shadowOf(Looper.getMainLooper()).idle();

        TextView next = idPage.getView().findViewById(R.id.p_w_next_btn);
        // Next stays disabled until both the name and the ID are filled; the two asserts pin that
        // rule.
        assertFalse(next.isEnabled());
        ((EditText) idPage.getView().findViewById(R.id.p_w_name_edt)).setText("张三");
        ((EditText) idPage.getView().findViewById(R.id.p_w_id_edt)).setText("110101199001011234");
        assertTrue(next.isEnabled());
        next.performClick();
        // The server check is asynchronous, so the test waits for the phone page to replace the ID
        // page.
        waitFor(() -> top(activity) instanceof VerifyPhoneFragment);

        VerifyPhoneFragment phonePage = (VerifyPhoneFragment) top(activity);
        // The name typed on the ID page reaches the phone page, and the account shown is the phone
        // given in setUp.
        assertEquals("张三", phonePage.getUserName());
        assertEquals("138****1234", ((TextView) phonePage.getView().findViewById(R.id.p_w_account_name)).getText().toString());
        TextView getCode = phonePage.getView().findViewById(R.id.p_w_get_msg_code_tv);
        getCode.performClick();
        // The get-code view turning disabled marks the send as done, so the code can be typed
        // after this returns.
        waitFor(() -> !getCode.isEnabled());
        return phonePage;
    }

    @Test
    public void idThenPhoneThenNewPasswordEndsTheFlow() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        VerifyPhoneFragment phonePage = phonePageWithCodeSent(activity);
        ((EditText) phonePage.getView().findViewById(R.id.p_w_input_msg_code_tv)).setText(standIn.smsCode("SMS1"));
        phonePage.getView().findViewById(R.id.p_w_next_btn).performClick();
        waitFor(() -> top(activity) instanceof PwdSetFragment);

        PasswordLayout passwordLayout = top(activity).getView().findViewById(R.id.pwdLayout);
        // Taps on the first six keys make a full password; the activity finishing afterwards is
        // the end of the flow.
        for (int i = 0; i < 6; i++) {
            passwordLayout.getKeyboard().digitViews.get(i).performClick();
        }
        waitFor(activity::isFinishing);
    }

    /**
     * Same route as idThenPhoneThenNewPasswordEndsTheFlow, but every press goes through
     * launcher.Launch.tap rather than performClick.
     */
    @Test
    public void theIdPhoneAndPasswordPagesGoByTaps() throws Exception {
        ProductTypeUtils.setProductType(1002);
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        VerifyIdFragment idPage = new VerifyIdFragment();
        idPage.setArguments(new Bundle());
        new VerifyIdPresenterImpl(activity, idPage);
        activity.showFragment(idPage, true);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) idPage.getView().findViewById(R.id.p_w_name_edt)).setText("李四");
        ((EditText) idPage.getView().findViewById(R.id.p_w_id_edt)).setText("110101199001011234");
        launcher.Launch.tap(idPage.getView().findViewById(R.id.p_w_next_btn));
        waitFor(() -> top(activity) instanceof VerifyPhoneFragment);

        assertEquals("李四", ((VerifyPhoneFragment) top(activity)).getUserName());
        View phonePage = top(activity).getView();
        View getCode = phonePage.findViewById(R.id.p_w_get_msg_code_tv);
        waitFor(() -> getCode.isShown() && getCode.getWidth() > 0); // a finger finds the page once it is laid out
        launcher.Launch.tap(getCode);
        waitFor(() -> !getCode.isEnabled()); // the app has the code's key (the server's answer is in)
        ((EditText) phonePage.findViewById(R.id.p_w_input_msg_code_tv)).setText(standIn.smsCode("SMS1"));
        launcher.Launch.tap(phonePage.findViewById(R.id.p_w_next_btn));
        waitFor(() -> top(activity) instanceof PwdSetFragment);

        PasswordLayout passwordLayout = top(activity).getView().findViewById(R.id.pwdLayout);
        // One more idle so the new page's keyboard is ready before typeOn types the digits.
        shadowOf(Looper.getMainLooper()).idle();
        typeOn(passwordLayout.getKeyboard(), "135790");
        waitFor(activity::isFinishing);
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndThePhonePageStays() throws Exception {
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        VerifyPhoneFragment phonePage = phonePageWithCodeSent(activity);
        String sent = standIn.smsCode("SMS1");
        // Keeps the first five characters and raises the sixth digit by one mod 10: a code 482019
        // becomes 482010, so exactly one digit is off.
        String wrong = sent.substring(0, 5) + (char) ('0' + (sent.charAt(5) - '0' + 1) % 10);
        ((EditText) phonePage.getView().findViewById(R.id.p_w_input_msg_code_tv)).setText(wrong);
        phonePage.getView().findViewById(R.id.p_w_next_btn).performClick();
        // The refusal comes as a toast with the SMS-code error text; the wait fails the test if it
        // never appears.
        waitFor(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The page must still be the phone page, so a wrong code does not advance the flow.
        assertTrue(top(activity) instanceof VerifyPhoneFragment);
    }

    @Test
    public void theBoundCardAndItsSmsCodeLeadToTheNewPassword() throws Exception {
        ProductTypeUtils.setProductType(1002);
        WBaseActivity activity = Robolectric.buildActivity(WBaseActivity.class).setup().get();
        VerifyBankCardFragment cardPage = new VerifyBankCardFragment();
        cardPage.setArguments(new Bundle());
        new VerifyBankCardPresenterImpl(activity, cardPage);
        activity.showFragment(cardPage, true);
        // The card page loads the bound card itself; its name ending in (1234) shows that the load
        // has finished.
        waitFor(() -> cardPage.getView() != null && ((TextView) cardPage.getView().findViewById(R.id.p_w_card_name))
                .getText().toString().endsWith("(1234)"));

        // Rows p2, p3 and p6 take the holder's name, ID number and phone; fillRow writes into each
        // row's inner input.
        fillRow(cardPage, R.id.p_w_verify_user_info_p2, "张三");
        fillRow(cardPage, R.id.p_w_verify_user_info_p3, "110101199001011234");
        fillRow(cardPage, R.id.p_w_verify_user_info_p6, "13800001234");
        TextView getCode = cardPage.getView().findViewById(R.id.p_w_get_msg_code_tv);
        getCode.performClick();
        waitFor(() -> !getCode.isEnabled());
        TextView next = cardPage.getView().findViewById(R.id.p_w_next_btn);
        // Next needs the SMS code as well: it is disabled with the rows filled and enabled once
        // the code is typed.
        assertFalse(next.isEnabled());
        ((EditText) cardPage.getView().findViewById(R.id.p_w_input_msg_code_tv)).setText(standIn.smsCode("SMS1"));
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> top(activity) instanceof PwdSetFragment);
        PwdSetFragment pwdPage = (PwdSetFragment) top(activity);
        // The password page receives the holder's name typed on the card page and the phone token
        // PT-SMS1 tied to the SMS1 code.
        assertEquals("张三", pwdPage.getArgument("real_name"));
        assertEquals("PT-SMS1", pwdPage.getArgument("token"));
    }

    /**
     * Each info row is a container; its editable field is the child with id p_w_right_p.
     */
    private static void fillRow(Fragment page, int rowId, String text) {
        ((EditText) page.getView().findViewById(rowId).findViewById(R.id.p_w_right_p)).setText(text);
    }

    /**
     * The page now on show, as the fragment held in R.id.mainContainer.
     */
    private static Fragment top(WBaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    /**
     * Same polling as elsewhere: up to ten seconds of looper idles and 20 ms sleeps, then an
     * assert on the last value.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
