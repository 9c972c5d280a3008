package com.iqiyi.pui.login.finger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.passportsdk.thirdparty.finger.FingerprintHelper;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.verify.PhoneVerifyCodeUI;
import com.velreren.security.fp.FingerPrintModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.video.module.icommunication.ModuleManager;

import okhttp3.FormBody;

/**
 * Finger login that asks the phone's SMS code first: the account's primary device is another
 * one, so the server's finger status asks for SMS (need_sms); after a logout the finger is taken,
 * a code goes to the phone, and the code page (page action 14) logs the account in with the
 * finger's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerSmsLoginTest extends PassportStandInTestBase {

    private static final String PHONE = "13800138021";

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The app context and fingerprint module, as the app's start hands them in. */
    @Before
    public void registerFingerprintModule() {
        org.velreren.context.QyContext.setAppContext(ApplicationProvider.getApplicationContext());
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
    }

    @After
    public void forgetTheSmsStep() throws Exception {
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        java.lang.reflect.Field needed = PassportAccountApi.class.getDeclaredField("smsVerifyNeeded");
        needed.setAccessible(true);
        needed.set(PassportAccountApi.getInstance(), false);
    }

    /** The account's primary device is set from another session (another phone of the user's). */
    private void primaryDeviceElsewhere() throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        String other = new JSONObject(post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build()))
                .getJSONObject("data").getString("authcookie");
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", PHONE).build());
        post("/apis/user/set_mdevice.action", new FormBody.Builder().add("authcookie", other)
                .add("cellphoneNumber", PHONE).add("authCode", server.passport().smsCode(PHONE)).build());
    }

    @Test
    public void theCodeSentToThePhoneLetsTheFingerLogIn() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(context.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        AppContext.init(context, new PassportConfig.Builder().setFunctions(new com.iqiyi.passportsdk.DefaultPassportConfig())
                .setPassportApi(new PassportHttpProxy()).setUiApi(new PassportUiHandler()).build(), null, true);
        signIn(PHONE);
        ActivityController<PassportFingerLoginActivity> set = Robolectric.buildActivity(PassportFingerLoginActivity.class).setup();
        FingerLoginHelper.enableFingerLogin(set.get(), "", null, null);
        String prompt = context.getString(R.string.psdk_login_by_finger);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && prompt.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        reader.authenticationSucceeds();
        idleUntil(FingerprintHelper::isSeedAvailable);
        primaryDeviceElsewhere();
        // the finger page asks the server for this device's finger status (and whether SMS comes first)
        android.content.Intent open = new android.content.Intent(context, PassportFingerLoginActivity.class).putExtra("key_action", 1003);
        ActivityController<PassportFingerLoginActivity> status = Robolectric.buildActivity(PassportFingerLoginActivity.class, open).setup();
        idleUntil(() -> status.get().isFinishing());
        assertTrue(PassportAccountApi.getInstance().needsSmsVerify());

        AppContext.logout();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneAccountActivity login = Robolectric.buildActivity(PhoneAccountActivity.class).setup().get();
        FingerLoginHelper.requestFingerLoginReal(login, true, "", PHONE, false, false);
        idleUntil(FingerprintHelper::isAuthInProgress);
        reader.authenticationSucceeds();
        idleUntil(() -> login.getCurrentPage() instanceof PhoneVerifyCodeUI && server.passport().smsCode(PHONE) != null);
        assertFalse(AppContext.isLogin());
        String code = server.passport().smsCode(PHONE);
        int[] boxes = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
                R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};
        for (int i = 0; i < code.length(); i++) {
            ((EditText) login.getCurrentPage().getView().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        idleUntil(AppContext::isLogin);

        assertTrue(AppContext.isLogin());
        assertEquals(PHONE, PassportAccountInfo.getUserPhone());
        set.destroy();
    }
}
