package com.velreren.financesdk.forpay.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.core.PaySdkStartTest;
import com.iqiyi.finance.fingerprintpay.net.FingerprintUrlConfig;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.payment.session.PaySession;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcardpay.VerifyFragment;
import com.velreren.financesdk.forpay.base.WBaseActivity;
import com.iqiyi.commoncashier.activity.QYCommonPayActivity;
import com.iqiyi.commoncashier.fragment.PayResultFragment;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.ui.activity.mine.FFSettingActivity;
import com.velreren.financesdk.forpay.checkout.ui.FingerprintPayFragment;
import com.velreren.financesdk.forpay.checkout.ui.PayPwdFragment;
import com.velreren.financesdk.forpay.checkout.ui.SetPwdFirstStepFragment;
import com.velreren.financesdk.forpay.checkout.ui.PlusFingerprintPayFragment;
import com.velreren.financesdk.forpay.checkout.ui.SmallChangePayFragment;
import com.velreren.financesdk.forpay.config.UrlConfig;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.context.QyContext;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.ModuleManager;

import account.lite.LiteAccountProxy;
import app.login.impl.LoginImplInitializer;
import com.iqiyi.basepay.utils.PayHost;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.velreren.security.fp.FingerPrintModule;

import java.util.function.BooleanSupplier;


/**
 * Fingerprint pay of the finance SDK on a device with a finger enrolled (the reader is
 * Robolectric's), for a user signed in by taps on the app's login page (the lite screen's password
 * page), against the payment stand-in (whose wallet has fingerprint pay open for a user, and on a
 * device, with a fingerprint registered at the sign-in stand-in). With fingerprint login turned on:
 * password-free fingerprint pay of a balance order (an order the pay server holds unpaid fails with
 * its word, a finger not recognised goes back to the password page) and the verify-status step of
 * the SDK's host. By taps from the cashier as the mall's order page opens it, a user with a wallet
 * balance pays with it: the pay password set first (a weak one refused), a wrong one ends the try,
 * the right one pays off the balance; signed in again, the password is asked for; fingerprint pay
 * opened from the result page's offer by finger pays the next order by finger; in the launcher, the result page with a
 * market offer closes without a crash as its fingerprint offer is given up or taken. Host side, the pay
 * server refuses a fingerprint answer to a challenge used before, never given, or signed for another.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen, which the cashier's pay button fits on
public class FingerprintPayTest extends PassportStandInTestBase {

    private ShadowFingerprintManager reader;
    private String payBaseUrl;
    private String walletBaseUrl;
    private String fingerprintBaseUrl;

    @Before
    public void fingerLoginOnAndPaySdkStarted() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        // the login SDK as the app's start sets it up: its modules, functions, UI and the lite screen's handler
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        initPassportForAccountScreens(app);
        LoginImplInitializer.init();
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        signInByTaps();

        payBaseUrl = UrlConfig.payBaseUrl;
        walletBaseUrl = UrlConfig.walletBaseUrl;
        fingerprintBaseUrl = FingerprintUrlConfig.baseUrl;
        UrlConfig.payBaseUrl = base + "/";
        UrlConfig.walletBaseUrl = base + "/";
        FingerprintUrlConfig.baseUrl = base + "/";
        System.setProperty(PayHost.PROPERTY, base + "/");
        // the pay SDK's user is the signed-in one
        PaySdkStartTest.Host host = new PaySdkStartTest.Host() {
            @Override
            public boolean isLogin() {
                return AppContext.isLogin();
            }

            @Override
            public String getUserAuthCookie() {
                return PassportAccountInfo.getAuthCookie();
            }

            @Override
            public String getUserId() {
                return PassportAccountInfo.getUserId();
            }

            @Override
            public String getDeviceId() { // the device's id, as the sign-in SDK's requests carry it (the app's start hands the pay SDK the same)
                return com.iqiyi.psdk.base.prefs.StringUtils2.getDeviceInfo();
            }
        };
        AppGlobals.getInstance().init(app, new PaySdkConfig.Builder().setAppProxy(host).build());
        PaySession.init(app);
        // the partner's orders as the mall's server holds them
        server.pay().partnerOrders(com.iqiyi.payment.PaySdkStandInTestBase.seed().getAsJsonObject("partnerOrders"));
    }

    @After
    public void restorePayUrls() {
        UrlConfig.payBaseUrl = payBaseUrl;
        UrlConfig.walletBaseUrl = walletBaseUrl;
        FingerprintUrlConfig.baseUrl = fingerprintBaseUrl;
        System.clearProperty(PayHost.PROPERTY);
        System.clearProperty("api.base.url");
        UserInfoGetter.getInstance().setUserAuthCookie(null);
        LiteAccountProxy.delegate = null;
    }

    /** Signs 13900000001 in by taps on the app's login page: the lite screen's carrier, SMS, then password page. */
    private void signInByTaps() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        ActivityController<LiteAccountActivity> lite = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        for (String page : new String[]{"LiteMobileLoginUI", "LiteSmsLoginUI"}) {
            launcher.Launch.tap(lite.get().getSupportFragmentManager().findFragmentByTag(page).getView()
                    .findViewById(com.iqiyi.psdk.baseui.R.id.psdk_change_left_tv));
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.view.View form = lite.get().getSupportFragmentManager().findFragmentByTag("LitePhonePwdLoginUI").getView();
        ((android.widget.EditText) form.findViewById(com.iqiyi.psdk.baseui.R.id.et_phone)).setText("13900000001");
        ((android.widget.EditText) form.findViewById(com.iqiyi.psdk.baseui.R.id.et_pwd)).setText("Passw0rd1");
        launcher.Launch.tap(form.findViewById(com.iqiyi.psdk.baseui.R.id.psdk_cb_protocol_info));
        launcher.Launch.tap(form.findViewById(com.iqiyi.psdk.baseui.R.id.tv_login));
        waitFor(AppContext::isLogin);
        lite.destroy();
    }

    /** Turns fingerprint login on for the signed-in user with the finger (the login SDK's own page). */
    private void fingerLoginOn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        ActivityController<PassportFingerLoginActivity> account = Robolectric.buildActivity(PassportFingerLoginActivity.class).setup();
        FingerLoginHelper.enableFingerLogin(account.get(), "", null, null);
        String prompt = app.getString(org.velreren.android.video.ui.account.R.string.psdk_login_by_finger);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prompt.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        touchReaderWhenAsked();
        waitFor(FingerprintHelper::isSeedAvailable);
        account.destroy();
    }

    @Test
    public void aBalanceOrderIsPaidByFingerWithoutThePassword() throws Exception {
        fingerLoginOn();
        server.pay().markPaid("PAY9");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        // the pay engine hands the order over with the wallet's fingerprint pay open
        ForPayManager.payWithCard(caller, "{\"order_code\":\"PAY9\",\"fee\":\"990\",\"subject\":\"订单\",\"mobile\":\"13800138050\"}",
                "{\"card_id\":\"CARD1\"}", "true", "cashier", false, (code, msg) -> reported[0] = code);
        ActivityController<SmallChangePlusPayActivity> host = Robolectric.buildActivity(SmallChangePlusPayActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        waitFor(() -> top(host.get()) instanceof FingerprintPayFragment);
        touchReaderWhenAsked();

        waitFor(() -> reported[0] != 0);
        assertEquals(1, reported[0]);
        host.destroy();
    }

    @Test
    public void anOrderThePayServerHoldsUnpaidFailsWithItsWord() throws Exception {
        fingerLoginOn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        ForPayManager.payWithCard(caller, "{\"order_code\":\"PAY10\",\"fee\":\"990\"}", "{\"card_id\":\"CARD1\"}",
                "true", "cashier", false, (code, msg) -> reported[0] = code);
        ActivityController<SmallChangePlusPayActivity> host = Robolectric.buildActivity(SmallChangePlusPayActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        waitFor(() -> top(host.get()) instanceof FingerprintPayFragment);
        touchReaderWhenAsked();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "未支付"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了");
        waitFor(() -> reported[0] != 0);
        assertEquals(-1, reported[0]);
        host.destroy();
    }

    @Test
    public void aFingerNotRecognisedGoesBackToThePasswordPage() throws Exception {
        fingerLoginOn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        ForPayManager.payWithCard(caller, "{\"order_code\":\"PAY9\",\"fee\":\"990\"}", "{\"card_id\":\"CARD1\"}",
                "true", "cashier", false, (code, msg) -> reported[0] = code);
        ActivityController<SmallChangePlusPayActivity> host = Robolectric.buildActivity(SmallChangePlusPayActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        waitFor(() -> top(host.get()) instanceof FingerprintPayFragment);
        boolean touched = false;
        for (long end = System.currentTimeMillis() + 30000; !touched && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                reader.authenticationFails();
                touched = true;
            } catch (IllegalStateException notYet) {
                Thread.sleep(20);
            }
        }

        waitFor(() -> top(host.get()) instanceof SmallChangePayFragment);
        assertEquals(0, reported[0]);
        host.destroy();
    }

    /** The device's finger registered: the verify step finds fingerprint pay open and offers no verification. */
    @Test
    public void theVerifyStepOffersNothingOnceTheDeviceRegisteredAFinger() throws Exception {
        fingerLoginOn();
        ActivityController<WBaseActivity> second = Robolectric.buildActivity(WBaseActivity.class).setup();
        second.get().dispatchEvent(4, new Bundle());
        waitFor(second.get()::isFinishing);
        assertTrue(!(top(second.get()) instanceof VerifyFragment));
        second.destroy();
    }

    /** The cashier as the mall's order page asks for it (H5PageFragment.onPay), with the order's pay types up. */
    private static QYCommonPayActivity openCashier(String orderNo) throws Exception {
        QYCommonPayActivity cashier = Robolectric.buildActivity(QYCommonPayActivity.class,
                com.iqiyi.payment.PaySdkStandInTestBase.payFromAnAppPage(orderNo, "common")).setup().get();
        waitFor(() -> shows(cashier.getWindow().getDecorView(), "零钱"));
        // the pay types laid out (the next frame)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        return cashier;
    }

    /** Taps the wallet's pay type and 确认支付: the SDK's pay page opens for the order. */
    private static SmallChangePlusPayActivity payWithTheWallet(QYCommonPayActivity cashier) throws Exception {
        tap(find(cashier.getWindow().getDecorView(), "零钱"));
        tap(find(cashier.getWindow().getDecorView(), "确认支付"));
        Intent[] payPage = {null};
        waitFor(() -> payPage[0] != null || (payPage[0] = shadowOf(cashier).getNextStartedActivity()) != null);
        SmallChangePlusPayActivity host = Robolectric.buildActivity(SmallChangePlusPayActivity.class, payPage[0]).setup().get();
        waitFor(() -> top(host) != null && top(host).getView() != null);
        return host;
    }

    /** Types the digits on the keyboard under the view (the set-password pages' pops up), a finger's tap a key. */
    private static void type(android.view.View keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            tap(find(keyboard, String.valueOf(digit)));
        }
    }

    private static android.view.View popupKeyboard() {
        return shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow().getContentView();
    }

    private static void tap(android.view.View view) {
        launcher.Launch.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long balance() {
        return server.pay().balance(PassportAccountInfo.getUserId());
    }

    private long fee(String orderCode) {
        return server.pay().orders().get(orderCode).get("fee").getAsLong();
    }

    @Test
    public void aWalletPayerSetsThePasswordFirstPaysWithItAndIsAskedForItWhenSignedInAgain() throws Exception {
        server.pay().wallets(uid -> 5000L);
        QYCommonPayActivity cashier = openCashier("FF9001");
        SmallChangePlusPayActivity pay = payWithTheWallet(cashier);
        // no pay password yet: it is set first, a weak one refused
        assertTrue(top(pay) instanceof SetPwdFirstStepFragment);
        android.widget.Toast before = ShadowToast.getLatestToast();
        type(popupKeyboard(), "111111");
        waitFor(() -> ShadowToast.getLatestToast() != before);
        assertTrue(top(pay) instanceof SetPwdFirstStepFragment);
        type(popupKeyboard(), "246890");
        waitFor(() -> top(pay) instanceof PayPwdFragment);
        shadowOf(Looper.getMainLooper()).idle();
        type(popupKeyboard(), "246890");
        waitFor(() -> top(pay) instanceof SmallChangePayFragment);
        // a wrong password: its refusal ends that try, nothing is paid
        type(pay.findViewById(R.id.pwdLayout), "135790");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了"));
        tap(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我知道了"));
        waitFor(pay::isFinishing);
        assertTrue(!cashier.isFinishing());
        assertEquals(5000, balance());

        // the next try asks for the password, which pays the order off the balance
        SmallChangePlusPayActivity again = payWithTheWallet(cashier);
        assertTrue(top(again) instanceof SmallChangePayFragment);
        type(again.findViewById(R.id.pwdLayout), "246890");
        waitFor(() -> top(cashier, com.iqiyi.commoncashier.R.id.mainContainer) instanceof PayResultFragment);
        assertEquals(5000 - fee("PAY2"), balance());

        // signed out on the settings page (shown to the user the app's login callback keeps) and in again:
        // the password is asked for, not set
        UserInfoGetter.getInstance().setUserAuthCookie(PassportAccountInfo.getAuthCookie());
        System.setProperty("api.base.url", base + "/");
        ActivityController<FFSettingActivity> settings = Robolectric.buildActivity(FFSettingActivity.class).setup();
        tap(settings.get().findViewById(com.iqiyi.mall.fanfan.R.id.tv_loginout));
        waitFor(() -> !AppContext.isLogin());
        settings.destroy();
        signInByTaps();
        SmallChangePlusPayActivity signedInAgain = payWithTheWallet(openCashier("FF9002"));
        assertTrue(top(signedInAgain) instanceof SmallChangePayFragment);
    }

    @Test
    public void fingerprintPayOpenedFromTheOfferByFingerPaysTheNextOrderByFinger() throws Exception {
        server.pay().wallets(uid -> 5000L);
        server.pay().walletPassword(PassportAccountInfo.getAuthCookie(), "246890");
        QYCommonPayActivity cashier = openCashier("FF9001");
        type(payWithTheWallet(cashier).findViewById(R.id.pwdLayout), "246890");
        // the paid order's result page offers fingerprint pay, opened with the finger on the login SDK's page
        Intent offer = com.iqiyi.payment.PaySdkStandInTestBase.nextStartedActivityWithin(cashier, 20000);
        assertEquals(3, offer.getIntExtra("page_type", 0));
        ActivityController<SmallChangePlusPayActivity> host = Robolectric.buildActivity(SmallChangePlusPayActivity.class, offer).setup();
        waitFor(() -> top(host.get()) instanceof PlusFingerprintPayFragment && top(host.get()).getView() != null);
        tap(top(host.get()).getView().findViewById(R.id.confirm_btn));
        ActivityController<PassportFingerLoginActivity> finger = Robolectric.buildActivity(PassportFingerLoginActivity.class, nextStarted()).setup();
        touchReaderWhenAsked();
        waitFor(cashier::isFinishing);
        assertEquals(610001, shadowOf(cashier).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        finger.destroy();
        host.destroy();

        // the next order is paid by finger
        QYCommonPayActivity next = openCashier("FF9002");
        SmallChangePlusPayActivity pay = payWithTheWallet(next);
        waitFor(() -> top(pay) instanceof FingerprintPayFragment);
        touchReaderWhenAsked();
        waitFor(next::isFinishing);
        assertEquals(610001, shadowOf(next).getResultIntent().getIntExtra("PAY_RESULT_STATE", 0));
        assertTrue(pay.isFinishing()); // the pay page under the fingerprint pay closes with it
        assertEquals(5000 - fee("PAY1") - fee("PAY2"), balance());
    }

    /** By taps in the launcher, the result page (with the seed's market offer) closes without a crash as its fingerprint
     *  offer is given up (暂不开通, 放弃), and as it is taken (立即开通, the finger) on the next order's. */
    @Test
    public void theResultPageClosesWithoutACrashAsItsFingerprintOfferIsGivenUpOrTaken() throws Exception {
        server.pay().wallets(uid -> 5000L);
        server.pay().walletPassword(PassportAccountInfo.getAuthCookie(), "246890");
        server.pay().addMarketOffer(com.iqiyi.payment.PaySdkStandInTestBase.seed().getAsJsonArray("marketOffers").get(0).getAsJsonObject());
        String cashier = "intent://payment/order?partner_order_no=%s&partner=fanfan&fromtype=1000&rpage=android-fanfan&cashierType=common"
                + "#Intent;scheme=qypay;component=com.iqiyi.mall.fanfan/com.iqiyi.commoncashier.activity.QYCommonPayActivity;end";
        String[] pay = {"clicktext:零钱", "clicktext:确认支付", "wait:3", "clicktext:2", "clicktext:4", "clicktext:6", "clicktext:8",
                "clicktext:9", "clicktext:0", "wait:3", "clicktext:完成", "wait:3"};
        String[] taps = java.util.stream.Stream.of(pay,
                new String[]{"clicktext:暂不开通", "clicktext:放弃", "wait:4", "open:" + String.format(cashier, "FF9002"), "wait:4"},
                pay, new String[]{"clicktext:立即开通", "wait:3", "finger", "wait:4"}).flatMap(java.util.Arrays::stream).toArray(String[]::new);
        // the sign-in page's start, which the sign-in by taps took its page from, is not one for the launcher to start again
        shadowOf((Application) ApplicationProvider.getApplicationContext()).clearNextStartedActivities();
        java.io.ByteArrayOutputStream said = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(said, true, "UTF-8"));
        try {
            launcher.Launch.run(String.format(cashier, "FF9001"), 4, taps);
        } finally {
            System.setOut(out);
            out.print(said.toString("UTF-8"));
            launcher.Launch.close();
        }
        assertTrue(!said.toString("UTF-8").contains("[launcher] crash"));
        assertEquals(5000 - fee("PAY1") - fee("PAY2"), balance());
        assertTrue(FingerprintHelper.isSeedAvailable());
    }

    /** Host side: the pay server takes a fingerprint answer only to a challenge it gave the user, once, signed with the key
     *  the user registered from the device; a reused, never given or forged one is refused and takes nothing off. */
    @Test
    public void aReusedNeverGivenOrForgedFingerprintAnswerIsRefused() throws Exception {
        fingerLoginOn();
        server.pay().wallets(uid -> 5000L);
        String first = post("/cashier/order/submit", "partner_order_no", "FF9001").getAsJsonObject("data").get("order_code").getAsString();
        String second = post("/cashier/order/submit", "partner_order_no", "FF9002").getAsJsonObject("data").get("order_code").getAsString();
        String answer = answeredByFinger(post("/security/fingerprint/challenge").get("msg").getAsString());
        assertEquals("A00000", payByFinger(first, answer));
        assertEquals(5000 - fee(first), balance());

        assertTrue(!"A00000".equals(payByFinger(second, answer)));
        assertTrue(!"A00000".equals(payByFinger(second, answeredByFinger("FPC-never-given"))));
        // a challenge it gave, with the signature of another
        com.google.gson.JsonObject forged = com.google.gson.JsonParser.parseString(
                answeredByFinger(post("/security/fingerprint/challenge").get("msg").getAsString())).getAsJsonObject();
        forged.addProperty("challenge", post("/security/fingerprint/challenge").get("msg").getAsString());
        assertTrue(!"A00000".equals(payByFinger(second, forged.toString())));
        assertEquals(5000 - fee(first), balance());
    }

    /** The phone's answer to the challenge: signed with the device's key once the finger is on the reader. */
    private String answeredByFinger(String challenge) throws Exception {
        String[] answer = {null};
        com.iqiyi.passportsdk.thirdparty.finger.FingerprintAuth.checkFingerprint(challenge, false,
                new org.velreren.video.module.icommunication.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        answer[0] = result;
                    }
                });
        touchReaderWhenAsked();
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** The pay server's answer code to a balance pay of the order with the fingerprint answer, as the phone sends it. */
    private String payByFinger(String orderCode, String answer) throws Exception {
        com.google.gson.JsonObject challenge = new com.google.gson.JsonObject();
        challenge.addProperty("uafResponse", answer);
        return post("/pay-web-bank-pay/money_plus/pay", "order_code", orderCode, "challenge", challenge.toString()).get("code").getAsString();
    }

    /** The pay server's answer to a form posted with the signed-in user's cookie, the device's id and the app's platform. */
    private com.google.gson.JsonObject post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder("platform=android-fanfan&authcookie=" + PassportAccountInfo.getAuthCookie()
                + "&device_id=" + java.net.URLEncoder.encode(com.iqiyi.psdk.base.prefs.StringUtils2.getDeviceInfo(), "UTF-8"));
        for (int i = 0; i < form.length; i += 2) {
            body.append('&').append(form[i]).append('=').append(java.net.URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(base + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.Reader in = new java.io.InputStreamReader(http.getInputStream(), java.nio.charset.StandardCharsets.UTF_8)) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(android.view.View view, String text) {
        return find(view, text) != null;
    }

    private static void click(android.view.View view, String text) {
        find(view, text).performClick();
    }

    private static Fragment top(androidx.fragment.app.FragmentActivity activity) {
        return top(activity, R.id.mainContainer);
    }

    private static Fragment top(androidx.fragment.app.FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static Intent nextStarted() throws InterruptedException {
        Intent[] started = {null};
        waitFor(() -> {
            if (started[0] == null) {
                started[0] = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** The check of the reader the finger answered last (Robolectric's reader keeps an answered one). */
    private Object answered;

    /** The reader's fingerprint check waiting for a finger, or null. */
    private static Object check() throws Exception {
        java.lang.reflect.Field pending = ShadowFingerprintManager.class.getDeclaredField("pendingCallback");
        pending.setAccessible(true);
        return pending.get(null);
    }

    /** The reader takes the finger once a fingerprint check, not answered before, waits for it. */
    private void touchReaderWhenAsked() throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while ((check() == null || check() == answered) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(check() != null && check() != answered);
        answered = check();
        reader.authenticationSucceeds();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
