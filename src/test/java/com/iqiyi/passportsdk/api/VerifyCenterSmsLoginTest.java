/*
 * Drives the verify-centre SMS flow end to end against the test server through the SDK's public
 * calls. Each answer goes into an AtomicReference that a shared polling helper waits on.
 * initVerify must run first, because it stores the verify token on the account API, and sendCode,
 * loginWithCode and the mailed-code step read the token back from there. The server's helpers give
 * the test the code that was sent by SMS or mail, so both the right code and a surely wrong one
 * can be entered. Results are compared as strings: A00000 for a pass, and other codes or "network"
 * for the refusals.
 */
package com.iqiyi.passportsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.account.SmsVerifyCallback;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.AuthResultCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.login.SmsLoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * SMS login through the verify centre, as the full-screen SMS page runs it (SmsVerifyFlow, then the
 * code page's SmsLoginManager): init opens the verification, sendSmsV2 sends the code under its
 * token, the code logs the phone in; and the upstream-SMS way (up_biz_info, the user's SMS, the
 * polled up_biz_status) giving the code instead; a second inspection's check of the code. Refusals: no verify token, a wrong code, too many codes; no answer at all.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCenterSmsLoginTest extends PassportStandInTestBase {

    private static final String PHONE = "13700137000";

    @Before
    public void startSdkLikeTheApp() throws Exception {
        startSdk();
        // The token is held by the instance getInstance returns rather than by the test, so it is
        // cleared here; otherwise a token left by an earlier test could reach sendCode without
        // initVerify having run.
        PassportAccountApi.getInstance().setVerifyToken(null);
    }

    /**
     * Idles the main looper so callbacks posted to the main thread can run, then sleeps 10 ms, for
     * at most 3000 rounds (about 30 seconds); it returns null if nothing arrived, which the
     * callers' asserts then report.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 3000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private VerifyCenterInitBean initVerify() throws InterruptedException {
        AtomicReference<VerifyCenterInitBean> init = new AtomicReference<>();
        PassportApi.initVerifyCenter(PHONE, "86", new RequestCallback<VerifyCenterInitBean>() {
            @Override
            public void onSuccess(VerifyCenterInitBean bean) {
                init.set(bean);
            }

            @Override
            public void onFailed(Object error) {
                // A failure still fills the reference, with an empty bean, so the wait ends at
                // once and the code assertion below fails instead of the test sitting out the
                // timeout.
                init.set(new VerifyCenterInitBean());
            }
        });
        VerifyCenterInitBean bean = await(init);
        assertEquals("A00000", bean.getCode());
        // Later steps read the token from the account API rather than from this bean, which is why
        // it is stored here.
        PassportAccountApi.getInstance().setVerifyToken(bean.getToken());
        return bean;
    }

    private String sendCode() throws InterruptedException {
        AtomicReference<String> sent = new AtomicReference<>();
        // Token and verify id are read from the account API, so whatever token initVerify stored,
        // or a test set directly, decides whether the server accepts the send.
        PassportApi.sendSmsCodeV2(PHONE, PassportAccountApi.getInstance().getVerifyToken(),
                PassportAccountApi.getInstance().getVerifyId(), "86", new AuthResultCallback() {
                    @Override
                    public void onSuccess() {
                        sent.set("A00000");
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        sent.set(code);
                    }

                    @Override
                    public void onNetworkError() {
                        sent.set("network");
                    }

                    @Override
                    public void onSmsOverLimit(String code, String msg) {
                        // The prefix keeps over-limit apart from ordinary failures, giving for
                        // example "over limit P00174" in the limit test.
                        sent.set("over limit " + code);
                    }
                });
        return await(sent);
    }

    /** The code page: the code checked by the SMS login, then the session's user fetched and kept. */
    private String loginWithCode(String code) throws InterruptedException {
        AtomicReference<String> verified = new AtomicReference<>();
        // Works in two steps: the SMS login checks the code and yields an auth cookie, then that
        // cookie logs in and fetches the user. A bare code in the result means the first step
        // refused; a "user info" prefix means the second step did.
        SmsLoginManager.getInstance().verifySmsCode(4, "86", PHONE, PassportAccountApi.getInstance().getVerifyToken(),
                code, new SmsVerifyCallback() {
                    @Override
                    public void onVerified(String authcookie, boolean isNewUser) {
                        AppContext.loginByAuthToken(authcookie, isNewUser, new AccountCallback() {
                            @Override
                            public void onSuccess() {
                                verified.set("logged in");
                            }

                            @Override
                            public void onFailed(String code, String msg) {
                                verified.set("user info " + code);
                            }

                            @Override
                            public void onNetworkError() {
                                verified.set("network");
                            }
                        });
                    }

                    @Override
                    public void onError(String code, String msg) {
                        verified.set(code);
                    }

                    @Override
                    public void onNetworkError() {
                        verified.set("network");
                    }
                });
        return await(verified);
    }

    @Test
    public void verifyCentreCodeLogsThePhoneIn() throws Exception {
        initVerify();
        assertEquals("A00000", sendCode());
        // The server keeps the code it sent to the phone, so the test reads it back instead of
        // receiving an SMS.
        String code = server.passport().smsCode(PHONE);
        assertNotNull(code);

        assertEquals("logged in", loginWithCode(code));
        assertTrue(AppContext.isLogin());
        assertFalse(PassportAccountInfo.getUid().isEmpty());
        assertTrue(PassportAccountInfo.getAuthCookie().length() > 10);
    }

    @Test
    public void upstreamSmsGivesTheCodeOnceTheSmsArrived() throws Exception {
        AtomicReference<JSONObject> info = new AtomicReference<>();
        PassportApi.fetchUpSmsInfo(4, PHONE, "86", "", new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                info.set(json);
            }

            @Override
            public void onFailed(Object error) {
                // An empty object has no data member, so on failure the getJSONObject call below
                // throws and fails the test at once.
                info.set(new JSONObject());
            }
        });
        JSONObject data = await(info).getJSONObject("data");
        String upToken = data.getString("upToken");

        AtomicReference<String> status = new AtomicReference<>();
        RequestCallback<String> poll = new RequestCallback<String>() {
            @Override
            public void onSuccess(String authCode) {
                status.set(authCode);
            }

            @Override
            public void onFailed(Object error) {
                status.set("network");
            }
        };
        // Before the user's SMS has reached the server, the poll answers neither way: after 50
        // rounds of about 10 ms (some half a second), the reference must still be null.
        PassportApi.pollUpSmsAuthCode("4", PHONE, "86", "1", upToken, poll);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, status.get());

        // The server is told the phone sent the info answer's content to its serviceNum, both
        // taken from fetchUpSmsInfo's data.
        server.passport().receiveUpSms(PHONE, data.getString("serviceNum"), data.getString("content"));
        // The same callback is reused; status is still null, so the await below takes this second
        // poll's answer.
        PassportApi.pollUpSmsAuthCode("4", PHONE, "86", "1", upToken, poll);
        String authCode = await(status);
        assertEquals(6, authCode.length());

        // The same SMS login accepts the six-character code from the poll, just as it accepts a
        // code sent to the phone.
        assertEquals("logged in", loginWithCode(authCode));
        assertTrue(AppContext.isLogin());
    }

    private String checkAtVerifyCentre(String value) throws InterruptedException {
        AtomicReference<String> checked = new AtomicReference<>();
        // The one-argument form takes only the value to check; every test calls it after
        // initVerify.
        PassportApi.verifyCenterCode(value, new AccountCallback() {
            @Override
            public void onSuccess() {
                checked.set("A00000");
            }

            @Override
            public void onFailed(String code, String msg) {
                checked.set(code);
            }

            @Override
            public void onNetworkError() {
                checked.set("network");
            }
        });
        return await(checked);
    }

    /** A second inspection checks the entered code at the verify centre itself. */
    @Test
    public void secondInspectionChecksTheCodeAtTheVerifyCentre() throws Exception {
        initVerify();
        assertEquals("A00000", sendCode());
        String code = server.passport().smsCode(PHONE);
        // The wrong code is whichever of 000000 and 111111 differs from the real one, so it can
        // never match by chance: a real 000000 gives 111111, and anything else gives 000000. The
        // right code still passes after the refused try.
        assertEquals("P00180", checkAtVerifyCentre(code.equals("000000") ? "111111" : "000000"));
        assertEquals("A00000", checkAtVerifyCentre(code));
    }

    /** A second inspection by upstream SMS: the init's number and text; the verify centre passes the phone once its SMS arrived. */
    @Test
    public void secondInspectionPassesOnceTheUpstreamSmsArrived() throws Exception {
        VerifyCenterInitBean init = initVerify();
        // Here the phone number itself is the checked value; it is refused until the server has
        // the upstream SMS, and passes after.
        assertEquals("P00180", checkAtVerifyCentre(PHONE));
        // The SMS goes to the init answer's service number with the init answer's text.
        server.passport().receiveUpSms(PHONE, init.getServiceNum(), init.getContent());
        assertEquals("A00000", checkAtVerifyCentre(PHONE));
    }

    /** The inspection's e-mail step (SmsVerifyFlow's action 5): a code mailed to the account, checked at the verify centre. */
    @Test
    public void mailedCodePassesTheInspection() throws Exception {
        signIn(PHONE);
        initVerify();
        AtomicReference<String> mailed = new AtomicReference<>();
        // With token and verify id in place of a value, this call's A00000 only confirms the
        // request; the code itself is then read from the server.
        PassportApi.verifyCenterCode(PassportAccountApi.getInstance().getVerifyToken(), PassportAccountApi.getInstance().getVerifyId(),
                new AccountCallback() {
                    @Override
                    public void onSuccess() {
                        mailed.set("A00000");
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        mailed.set(code);
                    }

                    @Override
                    public void onNetworkError() {
                        mailed.set("network");
                    }
                });
        assertEquals("A00000", await(mailed));
        String code = server.passport().mailCode(PHONE);
        // Uses the same pick of a surely wrong code as the SMS inspection, then the mailed code
        // itself.
        assertEquals("P00180", checkAtVerifyCentre(code.equals("000000") ? "111111" : "000000"));
        assertEquals("A00000", checkAtVerifyCentre(code));
    }

    @Test
    public void codesNeedTheVerifyTokenAndTheRightDigitsAndStopAtFive() throws Exception {
        // The server refuses a token it never issued with B00001, before any code is sent.
        PassportAccountApi.getInstance().setVerifyToken("not-issued");
        assertEquals("B00001", sendCode());

        initVerify();
        assertEquals("A00000", sendCode());
        String code = server.passport().smsCode(PHONE);
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals("P00180", loginWithCode(wrong));
        assertFalse(AppContext.isLogin());

        // Counting the send above, the loop brings the accepted sends after initVerify to five;
        // the sixth is answered as over the limit with P00174.
        for (int i = 0; i < 4; i++) {
            assertEquals("A00000", sendCode());
        }
        assertEquals("over limit P00174", sendCode());
    }

    /** No answer from the server (nothing listens on the host): the page hears of a network error. */
    @Test
    public void anUnreachableServerIsANetworkError() throws Exception {
        initVerify();
        // Set after initVerify, so the verification is already open with a token; both calls below
        // then fail to connect.
        System.setProperty(com.iqiyi.passportsdk.config.PassportHost.PROPERTY, "http://127.0.0.1:1/");
        assertEquals("network", sendCode());
        // Any code serves here, since the request never reaches a server and the first step's
        // onNetworkError answers.
        assertEquals("network", loginWithCode("123456"));
    }
}
