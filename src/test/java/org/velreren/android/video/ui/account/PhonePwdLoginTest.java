package org.velreren.android.video.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.pui.login.LoginByPhoneFragment;

import org.junit.Test;
import org.velreren.video.module.icommunication.ModuleManager;
import com.velreren.security.fp.FingerPrintModule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.velreren.context.QyContext;

import okhttp3.FormBody;

/**
 * The full-screen account page's phone-and-password login (PhoneAccountActivity opened on the
 * password page): the phone and password typed, the agreement ticked and login tapped log the
 * account in at the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhonePwdLoginTest extends PassportStandInTestBase {

    @Test
    public void phoneAndPasswordLogTheAccountIn() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        // the device-fingerprint module the app's start registers
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        post("/apis/user/real_register.action", new FormBody.Builder()
                .add("cellphoneNumber", "13900139200").add("passwd", "secret-1").build());
        Intent intent = new Intent(app, PhoneAccountActivity.class).putExtra("actionid", 30);
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LoginByPhoneFragment) {
                page = f;
            }
        }
        assertNotNull(page);
        View root = page.getView();

        ((EditText) root.findViewById(R.id.et_phone)).setText("13900139200");
        ((EditText) root.findViewById(R.id.et_pwd)).setText("secret-1");
        ((CompoundButton) root.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        root.findViewById(R.id.tv_login).performClick();
        for (int i = 0; i < 300 && !AppContext.isLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(AppContext.isLogin());
        assertEquals("13900139200", PassportAccountInfo.getUserPhone());
    }
}
