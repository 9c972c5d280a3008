/*
 * Brings up the passport login SDK, but only in the app's main process. It starts the module
 * managers and registers modules, opens the passport database, and starts passport with a listener
 * that copies login state into UserInfoGetter, web cookies and app notifications. Networking,
 * image loading and theme come after that. All steps are static and run from init, and a static
 * LoginSuccessListener, when set, hears of each login.
 */
package com.iqiyi.mall.fanfan.startup.passport;

import android.app.Application;
import android.content.Context;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.H5Utils;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.passportsdk.PassportExtraModule2;
import com.iqiyi.passportsdk.PassportInit;
import com.iqiyi.passportsdk.PassportModuleV2;
import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.model.AppContextHolder;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.velreren.net.adapter.NetManager;
import com.velreren.security.fp.FingerPrintModule;

import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;

import org.velreren.basecore.db.FakeTableRegistrar;
import org.velreren.basecore.imageloader.ImageLoaderConfig;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportBootstrap {
    /**
     * Static, and read on each login or user-info change; when null, those callbacks skip it.
     */
    private static LoginSuccessListener loginListener;

    public static void init(Application application) {
        if (application == null) {
            return;
        }
        // Only the main process, whose name equals the package name, goes on; other processes skip
        // all setup.
        if (application.getPackageName().equals(AppUtils.getProcessName()) == false) {
            return;
        }

        // Set before any module starts, so the steps below that read AppContextHolder get the
        // application.
        AppContextHolder.appContext = application;
        initModules(application);
        // Load Database
        initDatabase(application);
        // Passport starts only after the modules and database are ready; networking and image
        // loading follow it.
        PassportInit.init(application, AppUtils.getProcessName(), new LogoutListener() {

            @Override
            public void onLoginUserInfoChanged() {
                LogUtils.i("passport", "onLoginUserInfoChanged");
                // Login and user-info changes run the same steps: store the new auth cookie, copy
                // it into web cookies, tell the optional listener, and post a profile event.
                UserInfoGetter.getInstance().setUserAuthCookie(PassportAccountInfo.getAuthCookie());
                H5Utils.syncCookie(application);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_GET_PROFILE);
            }

            @Override
            public void onLogin() {
                LogUtils.i("passport", "onLogin");
                UserInfoGetter.getInstance().setUserAuthCookie(PassportAccountInfo.getAuthCookie());
                H5Utils.syncCookie(application);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_GET_PROFILE);
            }

            @Override
            public void onLogout() {
                LogUtils.i("passport", "onLogout");
                // Logout clears stored user info and web cookies, sets logged-out cookies for web
                // pages, and posts a logout event; loginListener is not called.
                UserInfoGetter.getInstance().clear();
                H5Utils.clearCookie(application);
                H5Utils.syncUnLoginCookies(application);
                NotificationUtil.getInstance().postNotificationName(R.id.EVENT_ID_LOGOUT_NOTIFY);
            }
        });
        initNetwork(application);
        initImageLoader(application);
        ThemeUtils.applyNightMode(application, false);
    }


    protected static void initImageLoader(Context context) {
        ImageLoaderConfig.Builder builder = new ImageLoaderConfig.Builder(context);
        // Fresco is enabled before the configuration is built and handed to ImageLoaderManager.
        builder.setFrescoEnabled(true);
        ImageLoaderManager.init(builder.build());
    }

    /**
     * Repeats init's null check. Both ModuleManager classes are initialised with the current
     * process name.
     */
    private static void initModules(Application application) {
        if (application == null) {
            return;
        }
        String packageName = application.getPackageName();
        ModuleManager.getInstance().setUseEventMetroForBiz(true);
        LogUtils.i("passport", "ModuleManager.init");
        org.velreren.video.module.v2.ModuleManager.init(application, AppUtils.getProcessName());
        ModuleManager.getInstance().registerLifecycle(application);
        // Modules are registered only after both managers are initialised and lifecycle callbacks
        // are in place.
        ModuleManager.getInstance().init(application, AppUtils.getProcessName(), true, 5, true);
        // The three modules are registered on the module bus (which also fills the v2 registry).
        ModuleManager.getInstance().registerModule("passport", PassportModuleV2.getPassportExtraModule());
        ModuleManager.getInstance().registerModule("passport_extra", PassportExtraModule2.getInstance());
        ModuleManager.getInstance().registerModule("fingerprint", FingerPrintModule.getInstance());
        // This fourth module goes straight into the v2 registry under qiyi_client, built around
        // the application.
        org.velreren.video.module.v2.ModuleManager.registerModule("qiyi_client", new org.velreren.video.module.api.client.HostClientStandIn(application));

        // The init pingback is sent after all modules are registered.
        LoginPingback.sendInitPingback();
    }

    /**
     * init runs before okHttpClientProvider.getClient() is read, so netManager gets a client from a
     * provider that is already initialised.
     */
    private static void initNetwork(Context context) {
        OkHttpClientProvider okHttpClientProvider = new OkHttpClientProvider();
        okHttpClientProvider.init(context);
        NetManager netManager = NetManager.getInstance();
        netManager.setEngine(new OkHttpNetwork(okHttpClientProvider.getClient()));
        // The provider that built the engine's client also serves as the initializer, and
        // initialize runs last.
        netManager.setInitializer(okHttpClientProvider);
        netManager.initialize(context);
    }

    private static void initDatabase(Context context) {
        // The passport database opens first; the FakeTableRegistrar instance is not kept, so only
        // what its constructor does counts.
        PassportInit.initDB(context);
        new FakeTableRegistrar(context);
    }


    /**
     * Called with no arguments after each login or user-info change.
     */
    public interface LoginSuccessListener {
        void onLoginSuccess();
    }
}
