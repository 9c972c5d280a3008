package account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.DefaultPassportConfig;
import com.iqiyi.passportsdk.ImplRegistry;
import com.iqiyi.passportsdk.PassportExtraModule2;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportSdk;
import com.velreren.security.fp.FingerPrintModule;
import com.iqiyi.passportsdk.PassportStandInTestBase;
import com.iqiyi.passportsdk.PassportUiHandler;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.db.QiyiContentProvider;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.context.QyContext;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.ModuleManager;

import account.lite.LiteAccountProxy;
import app.login.impl.BridgeConfig;
import app.login.impl.LoginImplInitializer;
import app.login.impl.ZalvofenHandler;

import java.util.function.BooleanSupplier;

import launcher.Launch;

import okhttp3.FormBody;

/**
 * The account pages against the sign-in stand-in, set up as the app's start sets up the passport
 * SDK (image loader, the app's functions and UI hooks, the account pages' handler), with a user
 * signed in by SMS.
 */
public abstract class AccountPageTestBase extends PassportStandInTestBase {

    protected static final String PHONE = "13800138022";

    @Before
    public void setUpAccountPages() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(context);
        ImageLoaderManager.init(new ImageLoaderConfig.Builder(context).setFrescoEnabled(true).build());
        resetProviderDatabase();
        PassportInit.initDB(context);
        PassportSdk.init(context, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        // the signed-in user of these tests stays in memory: none is left in the user table for later tests
        AppContext.setUserStore(null);
        ImplRegistry.register();
        // a fresh start: no device state read yet
        MdeviceCache.getInstance().setMdeviceInfo(null);
        // the modules the app's start registers besides the passport one (PassportBootstrap)
        ModuleManager.getInstance().registerModule("passport_extra", PassportExtraModule2.getInstance());
        ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn((Application) context));
        signIn(PHONE);
        UserInfo user = AppContext.getUserInfoCopy();
        user.getLoginResponse().phone = PHONE;
        user.getLoginResponse().area_code = "86";
        AppContext.saveUserInfo(user);
    }

    /** The app's start sets these once a process; later tests in this JVM start without them. */
    @After
    public void clearAppStart() throws Exception {
        Launch.close(); // the pages a test's launcher run left
        org.velreren.video.module.v2.ModuleManager.unregisterModule("passport_extra");
        org.velreren.video.module.v2.ModuleManager.unregisterModule("fingerprint");
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
        ZalvofenHandler.factory = null;
        BridgeConfig.deviceBridge = null;
        LiteAccountProxy.delegate = null;
        resetProviderDatabase();
    }

    /** The provider keeps its database in a static field: each test starts with none, as a fresh process does. */
    private static void resetProviderDatabase() throws Exception {
        java.lang.reflect.Field helper = QiyiContentProvider.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Opens the account screen on the page of the action, as the app's account entries do. */
    protected ActivityController<PhoneAccountActivity> openAccountPage(int actionId, Bundle extra) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class);
        intent.putExtra("actionid", actionId);
        if (extra != null) {
            intent.putExtra("key_bundle", extra);
        }
        ActivityController<PhoneAccountActivity> controller = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        idleUntil(() -> false, 20);
        return controller;
    }

    protected static void idleUntil(BooleanSupplier done, int rounds) throws RuntimeException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The lite screen's password login by taps, as the app's login entry opens it (the carrier page's change-account
     * way, then the SMS page's password way): the phone and password typed, the agreement ticked, login tapped.
     */
    protected ActivityController<LiteAccountActivity> tapPasswordLogin(String phone, String password) {
        LoginImplInitializer.init();
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        ActivityController<LiteAccountActivity> lite = Robolectric.buildActivity(LiteAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        for (String page : new String[]{"LiteMobileLoginUI", "LiteSmsLoginUI"}) {
            Launch.tap(lite.get().getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.psdk_change_left_tv));
            idleUntil(() -> false, 5);
        }
        View page = lite.get().getSupportFragmentManager().findFragmentByTag("LitePhonePwdLoginUI").getView();
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.et_pwd)).setText(password);
        Launch.tap(page.findViewById(R.id.psdk_cb_protocol_info));
        Launch.tap(page.findViewById(R.id.tv_login));
        return lite;
    }

    /** The signed-in account as the stand-in holds it. */
    protected JSONObject serverProfile() throws Exception {
        String info = post("/apis/user/info.action", new FormBody.Builder()
                .add("authcookie", com.iqiyi.psdk.base.PassportAccountInfo.getAuthCookie()).build());
        return new JSONObject(info).getJSONObject("data").getJSONObject("userinfo");
    }

    /** Waits until the stand-in holds an icon for the account and the signed-in user has the same; returns it. */
    protected String uploadedIcon() {
        String[] icon = new String[1];
        idleUntil(() -> {
            try {
                icon[0] = serverProfile().optString("icon");
            } catch (Exception e) {
                return false;
            }
            return !icon[0].isEmpty() && icon[0].equals(AppContext.getUserInfo().getLoginResponse().icon);
        }, 500);
        return icon[0];
    }
}
