/*
 * Both tests use openCodePage, which builds the account screen straight onto the SMS-code page,
 * clicks resend and waits until the server object holds a code for the phone. One test types that
 * code and expects a login with a non-empty authcookie. The other types a six-digit code that
 * differs from it and expects the user to stay logged out. The @Before sets the app context,
 * initialises the SDK and registers the fingerprint module in that order, and the @After
 * unregisters the module so each test starts the same way.
 */
package com.iqiyi.pui.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.baseui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.context.QyContext;
import org.velreren.video.module.icommunication.ModuleManager;
import com.velreren.security.fp.FingerPrintModule;

import java.util.function.BooleanSupplier;

/**
 * The full-screen account page opened on its SMS-code page (action 36, page action 1: SMS login):
 * the page asks the sign-in stand-in for a code, the code that reached the phone is typed into its
 * six boxes, and the page's presenter logs the phone in with it; a wrong code leaves the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerifyCodeTest extends PassportStandInTestBase {

    /**
     * The page bundle and every smsCode lookup use this number, which is the key under which the
     * server object stores the code.
     */
    private static final String PHONE = "13812345678";

    /** The app's own configuration objects and fingerprint module, as its start hands them to the SDK. */
    @Before
    public void configureLikeTheApp() {
        QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        AppContext.init(ApplicationProvider.getApplicationContext(), new PassportConfig.Builder()
                .setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler())
                .setPassportApi(new PassportHttpProxy())
                .build(), null, true);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
    }

    @After
    public void unregisterFingerprintModule() {
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
    }

    /**
     * Runs at most 500 rounds of idle plus a 10 ms sleep, about 5 s, and returns quietly on
     * timeout so the following assertion reports the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private PhoneVerifyCodeUI openCodePage() throws Exception {
        Bundle page = new Bundle();
        page.putString("phoneNumber", PHONE);
        page.putString("areaCode", "86");
        page.putInt("page_action_vcode", 1);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class);
        intent.putExtra("actionid", 36);
        intent.putExtra("key_bundle", page);
        // setup runs create, start and resume. The wait that follows covers the code page arriving
        // on the looper after setup returns.
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        idleUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyCodeUI);
        // Checks the activity's page id as well as the page type, so another page of the same
        // class would not pass.
        assertEquals(UiId.VERIFY_SMS_CODE.ordinal(), activity.getCurrentPageId());
        PhoneVerifyCodeUI codePage = (PhoneVerifyCodeUI) activity.getCurrentPage();
        // The resend click makes sure a code request reaches the server. The wait after it ends
        // only once a code for PHONE is recorded.
        codePage.onResendClick();
        idleUntil(() -> server.passport().smsCode(PHONE) != null);
        return codePage;
    }

    @Test
    public void theCodeSentToThePhoneLogsItIn() throws Exception {
        PhoneVerifyCodeUI page = openCodePage();
        String code = server.passport().smsCode(PHONE);
        typeCode(page, code);
        idleUntil(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        // A non-empty authcookie shows the login stored a session, not just a logged-in flag.
        assertFalse(PassportAccountInfo.getAuthCookie().isEmpty());
    }

    @Test
    public void aWrongCodeLeavesTheUserOut() throws Exception {
        PhoneVerifyCodeUI page = openCodePage();
        String code = server.passport().smsCode(PHONE);
        // Chooses a six-digit code that cannot match the real one: 000000, unless the real code is
        // 000000, in which case 111111.
        typeCode(page, code.equals("000000") ? "111111" : "000000");
        // A refusal gives no state to wait for, so the looper is drained for a fixed 100 rounds
        // (about 1 s) to let the server's reply arrive before checking.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertFalse(AppContext.isLogin());
    }

    /**
     * Box ids in on-screen order. typeCode puts character i of the code into BOXES[i], so the code
     * must be at most six characters long.
     */
    private static final int[] BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    /** Types the code into the page's six boxes, one digit each, as the user does. */
    private static void typeCode(PhoneVerifyCodeUI page, String code) {
        for (int i = 0; i < code.length(); i++) {
            ((EditText) page.getView().findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        }
    }
}
