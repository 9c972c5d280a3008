package login.phone.setpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.velreren.security.fp.FingerPrintModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.UiId;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;

/**
 * Setting a password after registering (PhoneAccountActivity's UiId.SETTING_PWD, page action 1)
 * and after the phone verification (UiId.VERIFICATION_PHONE_SETPWD): the account just made by its
 * SMS code gets the typed password at the sign-in stand-in, which then takes it for a password
 * login, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordUITest extends PassportStandInTestBase {

    private static final String PHONE = "13900139320";
    private ActivityController<PhoneAccountActivity> controller;

    @After
    public void closeScreen() {
        if (controller != null) {
            controller.destroy();
        }
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
    }

    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The app's start with an account just registered by its SMS code, on the account screen's page of the id. */
    private PhoneAccountActivity openPage(String phone, int pageId) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        signIn(phone);
        controller = Robolectric.buildActivity(PhoneAccountActivity.class, new Intent(app, PhoneAccountActivity.class)).setup();
        PhoneAccountActivity activity = controller.get();
        Bundle args = new Bundle();
        args.putInt("page_action_vcode", 1);
        args.putString("phoneNumber", phone);
        args.putString("areaCode", "86");
        activity.showPage(pageId, args);
        idle(() -> activity.getCurrentPage() != null && activity.getCurrentPage().getView() != null
                && activity.getCurrentPage().getView().findViewById(R.id.et_passwd) != null);
        return activity;
    }

    private void setPasswordAndCheck(PhoneAccountActivity activity, String phone) throws Exception {
        View page = activity.getCurrentPage().getView();
        ((EditText) page.findViewById(R.id.et_passwd)).setText("n3wPassw0rd");
        page.findViewById(R.id.tv_submit).performClick();
        idle(activity::isFinishing);

        assertTrue(activity.isFinishing());
        String login = post("/apis/reglogin/mobile_login.action", new FormBody.Builder()
                .add("email", phone).add("passwd", "n3wPassw0rd").build());
        assertEquals("A00000", new JSONObject(login).getString("code"));
    }

    @Test
    public void passwordSetAfterRegisteringIsTheAccountsPassword() throws Exception {
        PhoneAccountActivity activity = openPage(PHONE, UiId.SETTING_PWD.ordinal());
        assertTrue(activity.getCurrentPage() instanceof SetPasswordUI);

        setPasswordAndCheck(activity, PHONE);
    }

    @Test
    public void passwordSetAfterThePhoneVerificationIsTheAccountsPassword() throws Exception {
        PhoneAccountActivity activity = openPage("13900139321", UiId.VERIFICATION_PHONE_SETPWD.ordinal());
        assertTrue(activity.getCurrentPage() instanceof app.account.phone.SetPwdUI);

        setPasswordAndCheck(activity, "13900139321");
    }
}
