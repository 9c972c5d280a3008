package com.iqiyi.passportsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.pui.verify.PhoneVerifyUpSmsUI;
import com.velreren.security.fp.FingerPrintModule;
import com.velreren.net.adapter.NetManager;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.context.QyContext;
import org.velreren.video.module.api.client.HostClientStandIn;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.function.BooleanSupplier;

import account.lite.LiteAccountProxy;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.StandInServer;

/** Login SDK tests against the sign-in stand-in: the SDK set up over the app's NetManager, and an SMS sign-in. */
public abstract class PassportStandInTestBase {

    /** The SMS code page's six code boxes. */
    protected static final int[] BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    protected StandInServer server;
    protected String base;

    /** The account screen (PhoneAccountActivity) a test opened last; closed by closeAccountScreen. */
    protected ActivityController<PhoneAccountActivity> accountScreen;

    private java.util.Map<Object, Object> otherTestsPrefs;

    /**
     * The app's named preference files (PrefStore) are cached per name: the ones that earlier tests
     * of this JVM wrote are set aside, so these tests see the files of a fresh install, as the app
     * sees them at its first start; they are put back after.
     */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Object, Object> prefStores() throws Exception {
        java.lang.reflect.Field stores = org.velreren.basecore.util.PrefStore.class.getDeclaredField("STORES");
        stores.setAccessible(true);
        return (java.util.Map<Object, Object>) stores.get(null);
    }

    @Before
    public void startPassportStandIn() throws Exception {
        com.iqiyi.mall.fanfan.FanApiTestBase.poseAsAndroidVm(); // the app's pages' requests may be the first through Retrofit that later pages share
        otherTestsPrefs = new java.util.HashMap<>(prefStores());
        prefStores().clear();
        server = new StandInServer(new StringReader("{}")).start(0);
        base = "http://127.0.0.1:" + server.port();
        System.setProperty(PassportHost.PROPERTY, base + "/");
        Context context = ApplicationProvider.getApplicationContext();
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(context);
        client = provider.getClient();
        NetManager.getInstance().setEngine(new OkHttpNetwork(client)).setInitializer(provider).initialize(context);
        // the passport module the app registers at start takes the HTTP layer's request log
        ModuleManager.getInstance().registerModule(ModuleManager.PASSPORT, new BaseCommunication<Object>() {
        });
        // and the device-fingerprint module, which the SDK's common parameters read (dfp)
        QyContext.setAppContext(context);
        ModuleManager.getInstance().registerModule(ModuleManager.FINGERPRINT, FingerPrintModule.getInstance());
        AppContext.init(context, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setPassportApi(new PassportHttpProxy()).build(), null, true);
    }

    /** The app's HTTP client of this test. */
    private OkHttpClient client;

    /** Puts a SIM of the operator (MCC+MNC) and number in the phone; its carrier's gateway is the stand-in server's. */
    protected void sim(String operator, String number) {
        android.telephony.TelephonyManager phone = ApplicationProvider.getApplicationContext().getSystemService(android.telephony.TelephonyManager.class);
        shadowOf(phone).setSimOperator(operator);
        shadowOf(phone).setLine1Number(number);
        System.setProperty("api.base.url", base + "/");
    }

    @After
    public void stopPassportStandIn() throws Exception {
        // the answers to the test's last requests reach the app while its passport module is registered, not in the next test's start
        idleMainLooperUntil(() -> client.dispatcher().runningCallsCount() == 0, 500);
        shadowOf(Looper.getMainLooper()).idle();
        System.clearProperty(PassportHost.PROPERTY);
        System.clearProperty("api.base.url");
        AppContext.logoutSilently();
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.PASSPORT);
        org.velreren.video.module.v2.ModuleManager.unregisterModule(ModuleManager.FINGERPRINT);
        server.stop();
        prefStores().clear();
        prefStores().putAll(otherTestsPrefs);
        com.iqiyi.mall.fanfan.FanApiTestBase.stopPosingAsAndroidVm();
    }

    /** As the app's start: the user table (on a fresh provider database), then the SDK with its API; the user stays in memory. */
    protected void startSdk() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        freshProviderDatabase();
        PassportInit.initDB(context);
        PassportSdk.init(context, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
    }

    protected String post(String path, FormBody body) throws Exception {
        Request request = new Request.Builder().url(base + path).post(body).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The merge page (its web view) has the phone's SMS code sent and closes with it, through its JS bridge, as the page's script does. */
    protected void closeMergePageWithTheSmsCode(android.webkit.WebView web, String phone) throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", phone).build());
        Object bridge = shadowOf(web).getJavascriptInterface("IqiyiJsBridge");
        java.lang.reflect.Method invoke = bridge.getClass().getMethod("invoke", String.class);
        invoke.setAccessible(true);
        invoke.invoke(bridge, new JSONObject().put("type", "JSBRIDGE_CLOSE_PAGE").put("request", new JSONObject()
                .put("result", "RESULT_OK").put("authCode", server.passport().smsCode(phone)).put("serviceId", 1)
                .put("cellphoneNumber", phone).put("area_code", "86")).toString());
    }

    /** Signs in by SMS code at the stand-in and saves the user as the login page does. */
    protected void signIn(String phone) throws Exception {
        post("/apis/phone/secure_send_cellphone_authcode.action", new FormBody.Builder().add("cellphoneNumber", phone).build());
        String login = post("/apis/reglogin/cellphone_authcode_login.action", new FormBody.Builder()
                .add("cellphoneNumber", phone).add("authCode", server.passport().smsCode(phone)).build());
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.setUserId("1");
        response.uname = "user-" + phone;
        response.cookie_qencry = new JSONObject(login).getJSONObject("data").getString("authcookie");
        UserInfo user = new UserInfo();
        user.setUserStatus(UserInfo.USER_STATUS.LOGIN);
        user.setLoginResponse(response);
        AppContext.saveUserInfo(user);
    }

    /** Drops the app's provider database helper, so the next use opens a fresh database. */
    protected static void freshProviderDatabase() throws Exception {
        java.lang.reflect.Field helper = org.velreren.basecore.db.QiyiContentProvider.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * As the app's start before its account screen: the fingerprint and client modules, the user table on a
     * fresh provider database, then the SDK with the app's functions, UI hooks and API; the user stays in memory.
     */
    protected void startAccountScreen() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        registerAccountScreenModules();
        freshProviderDatabase();
        PassportInit.initDB(app);
        PassportSdk.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
        AppContext.setUserStore(null);
    }

    /** Closes the account screen and drops what startAccountScreen registered, for the next test's fresh start. */
    protected void closeAccountScreen() throws Exception {
        if (accountScreen != null) {
            accountScreen.destroy();
        }
        unregisterAccountScreenModules();
        freshProviderDatabase();
    }

    /** The passport SDK as the account screens run it: the app's passport config, UI handler and HTTP proxy. */
    protected static void initPassportForAccountScreens(Application app) {
        AppContext.init(app, new PassportConfig.Builder().setFunctions(new DefaultPassportConfig())
                .setUiApi(new PassportUiHandler()).setPassportApi(new PassportHttpProxy()).build(), null, true);
    }

    /** The app's context, and the host client the app's start registers (the base registered the fingerprint module). */
    protected static void registerAccountScreenModules() {
        Application app = ApplicationProvider.getApplicationContext();
        QyContext.setAppContext(app);
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new HostClientStandIn(app));
    }

    /** Drops the modules registerAccountScreenModules registered. */
    protected static void unregisterAccountScreenModules() {
        org.velreren.video.module.v2.ModuleManager.unregisterModule("qiyi_client");
    }

    /** Runs the main looper (and waits 10 ms a round) until done, at most 1000 rounds. */
    protected static void idleMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        idleMainLooperUntil(done, 1000);
    }

    /** Runs the main looper (and waits 10 ms a round) until done, at most the given rounds. */
    protected static void idleMainLooperUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Opens the account screen on the page of the action (closing the one open before). */
    protected PhoneAccountActivity openAccountScreen(int actionId) {
        return openAccountScreen(new Intent(ApplicationProvider.getApplicationContext(), PhoneAccountActivity.class)
                .putExtra("actionid", actionId));
    }

    /** Opens the account screen with the intent (closing the one open before). */
    protected PhoneAccountActivity openAccountScreen(Intent intent) {
        if (accountScreen != null) {
            accountScreen.destroy();
        }
        accountScreen = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup();
        return accountScreen.get();
    }

    /** Starts the lite account screen (action 10) and goes from its mobile login page to its SMS login page. */
    protected static ActivityController<LiteAccountActivity> openLiteSmsLogin() throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        LiteAccountActivity.start(app, 10);
        ActivityController<LiteAccountActivity> lite = Robolectric.buildActivity(LiteAccountActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        idleMainLooperUntil(() -> lite.get().getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI") != null);
        lite.get().getSupportFragmentManager().findFragmentByTag("LiteMobileLoginUI").getView().findViewById(R.id.psdk_change_left_tv).performClick();
        idleMainLooperUntil(() -> lite.get().getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI") != null
                && lite.get().getSupportFragmentManager().findFragmentByTag("LiteSmsLoginUI").getView() != null);
        return lite;
    }

    /**
     * Waits for the upstream-SMS page with its number, plays the user's SMS from the phone (the texts the page
     * shows) at the stand-in, and taps check.
     */
    protected void sendUpSmsAndCheck(PhoneAccountActivity activity, String phone) throws InterruptedException {
        idleMainLooperUntil(() -> activity.getCurrentPage() instanceof PhoneVerifyUpSmsUI && activity.getCurrentPage().getView() != null
                && activity.getCurrentPage().getView().findViewById(R.id.sms_main_layout).getVisibility() == View.VISIBLE
                && ((TextView) activity.getCurrentPage().getView().findViewById(R.id.sms_bind_phone_number3)).getText().toString().matches(".*\\d{5,}"));
        View upSms = activity.getCurrentPage().getView();
        server.passport().receiveUpSms(phone,
                filled(upSms.findViewById(R.id.sms_bind_phone_number3), activity.getString(R.string.psdk_sms_bind_phone_number3)),
                filled(upSms.findViewById(R.id.sms_bind_phone_number2), activity.getString(R.string.psdk_sms_bind_phone_number2)));
        upSms.findViewById(R.id.sms_bind_phone_check).performClick();
    }

    /** The text a page shows in the place of the template's %1$s. */
    private static String filled(TextView view, String template) {
        String text = view.getText().toString();
        return text.substring(template.indexOf("%1$s"), text.length() - (template.length() - template.indexOf("%1$s") - 4));
    }

    /** The camera and then the cropper write their picture where the page asks (the intent's output), and answer it. */
    protected static void answerCameraAndCropper(Activity activity) throws IOException {
        ShadowActivity screen = shadowOf(activity);
        for (String action : new String[]{"android.media.action.IMAGE_CAPTURE", "com.android.camera.action.CROP"}) {
            ShadowActivity.IntentForResult asked = screen.getNextStartedActivityForResult();
            assertEquals(action, asked.intent.getAction());
            Uri output = asked.intent.getParcelableExtra("output");
            try (FileOutputStream out = new FileOutputStream(output.getPath())) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            screen.receiveResult(asked.intent, Activity.RESULT_OK, null);
        }
    }

    /** Closes the lite screen of the profile guide, drops the lite proxy's delegate and switches the guide off. */
    protected static void closeProfileGuide(ActivityController<LiteAccountActivity> controller) {
        if (controller != null) {
            controller.destroy();
        }
        LiteAccountProxy.delegate = null;
        PassportPrefs.setOpenUserinfoGuide(ApplicationProvider.getApplicationContext(), false);
    }
}
