/*
 * Starts the passport SDK. init stores a new instance in LazyInitHolder.instance and returns at
 * once. A thread named "PassportInit" then loads the bootstrap and runs initConfig. initConfig
 * builds a PassportConfig from default providers, initializes the SDK, and sets up session checks.
 * If a stored auth cookie exists, it also asks the passport module to renew it.
 */
package com.iqiyi.passportsdk;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.request.PassportHttpProxy;
import com.iqiyi.psdk.base.storage.UserTable;

import org.velreren.video.module.external.passport.PassportApi;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

@Keep
public class PassportInit extends LazyInit {

    private LogoutListener mPassportCallback;

    /**
     * Sets only the context. The process name and logout callback are not assigned here.
     */
    public PassportInit() {
        context = com.iqiyi.passportsdk.model.AppContextHolder.appContext;
    }

    public PassportInit(Context context, String currentProcessName, LogoutListener passportCallback) {
        this.context = context;
        this.processName = currentProcessName;
        this.mPassportCallback = passportCallback;
    }

    /**
     * Does nothing. All setup happens in initConfig on the thread that init starts.
     */
    @Override
    public void realInit() {

    }

    public static void init(Context context, String currentProcessName,
                            LogoutListener passportCallback) {
        // The holder is assigned before the thread starts, so the thread's cast reads the instance
        // created by this call.
        LazyInitHolder.instance = new PassportInit(context, currentProcessName, passportCallback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("PassportInit", "lazyInit");
                PassportBootstrap.loadPassportInit();
                ((PassportInit) LazyInitHolder.instance).initConfig();
            }
        }, "PassportInit").start();
    }

    private void initConfig() {
        PassportConfig.Builder builder = new PassportConfig.Builder();
        builder.setFunctions(new DefaultPassportConfig());
        builder.setPassportApi(new PassportHttpProxy());
        builder.setUiApi(new PassportUiHandler());
        builder.setAppInfoProvider(new DefaultThemeConfig());
        PassportConfig passportConfig = builder.build();
        // Logs whether the package name equals processName. An unset process name makes the check
        // false.
        LogUtils.i("PassportInit", "isMainProcess=" + context.getPackageName().equals(processName) + ", mPassportCallback=" + mPassportCallback);
        PassportSdkInitializer.init(context, passportConfig, mPassportCallback, processName);
        // the SDK's session check: 8 s after the start and on each return to the foreground
        com.iqiyi.passportsdk.utils.AuthChecker.initPassportFirstLogic();
        // getApplicationContext is cast to Application because registerAppLifecycle needs one.
        com.iqiyi.passportsdk.utils.AuthChecker.registerAppLifecycle((android.app.Application) context.getApplicationContext());
        String authCookie = UserInfoGetter.getInstance().getUserAuthCookie();
        // Renewal runs only for a non-empty cookie. Its onSuccess does nothing with the returned
        // data.
        if (!TextUtils.isEmpty(authCookie)) {
            LogUtils.i("PassportInit", "renew authCookie");
            ModuleManager.getModule("passport", PassportApi.class)
                    .handleKey(authCookie, new Callback() { // its success hands the user's LoginResponse
                        @Override
                        public void onSuccess(Object data) {
                        }
                    });
        }
    }

    public static void initDB(Context context) {
        // Only the UserTable constructor's side effects matter, because the instance is not kept.
        new UserTable(context);
    }
}
