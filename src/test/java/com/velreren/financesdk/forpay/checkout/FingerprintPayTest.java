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
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.payment.session.PaySession;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcardpay.VerifyFragment;
import com.velreren.financesdk.forpay.base.WBaseActivity;
import com.velreren.financesdk.forpay.checkout.ui.FingerprintPayFragment;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

/**
 * Fingerprint pay of the finance SDK on a device with a finger enrolled (the reader is
 * Robolectric's) whose user turned fingerprint login on at the sign-in stand-in: password-free
 * fingerprint pay of a balance order (an order the pay server holds unpaid fails with its word, a
 * finger not recognised goes back to the password page),
 * turning fingerprint pay on from the offer after a pay with the user's finger, and the verify-status
 * step of the SDK's host, against the payment stand-in (whose wallet has fingerprint pay open for a
 * user, and on a device, with a fingerprint registered at the sign-in stand-in).
 */
@RunWith(RobolectricTestRunner.class)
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
        AppContext.init(app, new PassportConfig.Builder().setPassportApi(new PassportHttpProxy())
                .setUiApi(new PassportUiHandler()).build(), null, true);
        // the app's passport module, as its start registers it
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        signIn("13800138050", com.iqiyi.psdk.base.prefs.StringUtils2.getDeviceInfo());
        ActivityController<PassportFingerLoginActivity> account = Robolectric.buildActivity(PassportFingerLoginActivity.class).setup();
        FingerLoginHelper.enableFingerLogin(account.get(), "", null, null);
        String prompt = app.getString(org.velreren.android.video.ui.account.R.string.psdk_login_by_finger);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prompt.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        reader.authenticationSucceeds();
        waitFor(FingerprintHelper::isSeedAvailable);
        account.destroy();

        payBaseUrl = UrlConfig.payBaseUrl;
        walletBaseUrl = UrlConfig.walletBaseUrl;
        fingerprintBaseUrl = FingerprintUrlConfig.baseUrl;
        UrlConfig.payBaseUrl = base + "/";
        UrlConfig.walletBaseUrl = base + "/";
        FingerprintUrlConfig.baseUrl = base + "/";
        // the pay SDK's user is the signed-in one
        String cookie = com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie();
        String uid = server.passport().uidOf(cookie);
        PaySdkStartTest.Host host = new PaySdkStartTest.Host() {
            @Override
            public String getUserAuthCookie() {
                return cookie;
            }

            @Override
            public String getUserId() {
                return uid;
            }

            @Override
            public String getDeviceId() { // the device's id, as the sign-in SDK's requests carry it (the app's start hands the pay SDK the same)
                return com.iqiyi.psdk.base.prefs.StringUtils2.getDeviceInfo();
            }
        };
        host.login = true;
        AppGlobals.getInstance().init(app, new PaySdkConfig.Builder().setAppProxy(host).build());
        PaySession.init(app);
    }

    @After
    public void restorePayUrls() {
        UrlConfig.payBaseUrl = payBaseUrl;
        UrlConfig.walletBaseUrl = walletBaseUrl;
        FingerprintUrlConfig.baseUrl = fingerprintBaseUrl;
    }

    @Test
    public void aBalanceOrderIsPaidByFingerWithoutThePassword() throws Exception {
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

    @Test
    public void theOfferAfterAPayTurnsFingerprintPayOnWithTheFinger() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        int[] reported = {0};
        ForPayManager.openFingerprintPay(caller, "", (code, msg) -> reported[0] = code);
        ActivityController<SmallChangePlusPayActivity> host = Robolectric.buildActivity(SmallChangePlusPayActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        waitFor(() -> top(host.get()) instanceof PlusFingerprintPayFragment);
        top(host.get()).getView().findViewById(R.id.confirm_btn).performClick();

        // the login SDK's finger check opens on its own page
        Intent check = nextStarted();
        assertEquals(PassportFingerLoginActivity.class.getName(), check.getComponent().getClassName());
        ActivityController<PassportFingerLoginActivity> finger = Robolectric.buildActivity(PassportFingerLoginActivity.class, check).setup();
        touchReaderWhenAsked();

        waitFor(() -> reported[0] != 0);
        assertEquals(1, reported[0]);
        assertTrue(host.get().isFinishing());
        finger.destroy();
        host.destroy();
    }

    /** The device's finger registered (above): the verify step finds fingerprint pay open and offers no verification. */
    @Test
    public void theVerifyStepOffersNothingOnceTheDeviceRegisteredAFinger() throws Exception {
        ActivityController<WBaseActivity> second = Robolectric.buildActivity(WBaseActivity.class).setup();
        second.get().dispatchEvent(4, new Bundle());
        waitFor(second.get()::isFinishing);
        assertTrue(!(top(second.get()) instanceof VerifyFragment));
        second.destroy();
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
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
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

    /** The reader takes the finger once a fingerprint check waits for it. */
    private void touchReaderWhenAsked() throws InterruptedException {
        boolean touched = false;
        long deadline = System.currentTimeMillis() + 30000;
        while (!touched && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                reader.authenticationSucceeds();
                touched = true;
            } catch (IllegalStateException notYet) {
                Thread.sleep(20);
            }
        }
        assertTrue(touched);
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
