/*
 * Logs in through PwdLoginPresenterImpl with a view that records which callback fired as a string,
 * after first registering one account through the test server's register endpoint. Each login
 * waits on the main looper for the view to report. The test then checks both the recorded code and
 * that AppContext still reports no login.
 */
package com.iqiyi.passportsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.psdk.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;

/**
 * The password pages' login (PwdLoginPresenterImpl) against the sign-in stand-in: a wrong password
 * (P00117) and an unregistered account (P00108, which the pages turn into SMS login) reach the page
 * as login errors under their codes and leave the user logged out. The logins that succeed are in
 * LitePwdLoginTest and PhonePwdLoginTest, through the pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PwdLoginPresenterTest extends PassportStandInTestBase {

    /**
     * Shared by the view and login; it is reset before every login so an earlier answer isn't read
     * as the next one.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();

    /**
     * Each result callback writes a distinct string, and login errors write their own code; the
     * loading callbacks do nothing, as the test checks only outcomes.
     */
    private final PwdLoginView page = new PwdLoginView() {
        public void showLoading() { }
        public void hideLoading() { }
        public void onLoginSuccess() { outcome.set("success"); }
        public void onNetworkError() { outcome.set("network"); }
        public void onLoginError(String errorCode, String errMsg) { outcome.set(errorCode); }
        public void onP00801() { outcome.set("P00801"); }
        public void onP00807() { outcome.set("P00807"); }
        public void onP00803() { outcome.set("P00803"); }
        public void onP00223(AccountInfo info) { outcome.set("P00223"); }
        public void onSecondVerify(String protectInfo) { outcome.set("second verify"); }
        public void onSystemPreserve(String captchaKey) { outcome.set("preserve"); }
        public void onFingerLogin(String fingerKey, String fingerData) { outcome.set("finger"); }
    };

    private String login(String phone, String password) throws InterruptedException {
        outcome.set(null);
        new PwdLoginPresenterImpl(page).login("86", phone, password);
        // Waits at most 500 rounds of 10 ms (about five seconds); null is returned if the view
        // never answered.
        for (int i = 0; i < 500 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome.get();
    }

    private void register(String phone, String password) throws Exception {
        // Posts phone and password to the server's register endpoint so the login below has a
        // known account.
        post("/apis/user/real_register.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("passwd", password).build());
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefused() throws Exception {
        register("13900139001", "secret-1");

        assertEquals("P00117", login("13900139001", "secret-2"));
        assertFalse(AppContext.isLogin());
        // 13900139999 was never registered, so it gives P00108 even with the first account's
        // password.
        assertEquals("P00108", login("13900139999", "secret-1"));
        assertFalse(AppContext.isLogin());
    }
}
