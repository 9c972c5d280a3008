/*
 * Sets up the application process. It first gives every process other than the main one its own
 * WebView data directory suffix. Only in the main process does it then register itself for
 * activity lifecycle callbacks and call initSdks. initSdks does nothing until the
 * "KEY_FIRST_LAUNCH" preference is stored as false. A count of living activities lets it stop the
 * duration timer and record the app exit when the last activity is destroyed.
 */
package com.iqiyi.mall.fanfan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.baidu.mobstat.StatService;
import com.iqiyi.mall.basepay.PayModule;
import com.iqiyi.iqmall.reactnative.ReactNativeBootstrap;
import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.qyverification.QYVerificatonSDK;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.FingerPrintUtil;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.beans.CloudControlResp;
import com.iqiyi.mall.fanfan.startup.core.SdkInitializer;
import com.iqiyi.mall.fanfan.startup.passport.PassportBootstrap;
import com.iqiyi.mall.fanfan.startup.pingback.PingbackBootstrap;
import com.iqiyi.mall.fanfan.util.DurationTimer;
import com.iqiyi.mall.fanfan.net.babel.Babel;
import com.iqiyi.mall.fanfan.presenter.CloudControlPresenter;
import com.iqiyi.mall.fanfan.push.IQPush;
import com.iqiyi.mall.fanfan.ui.activity.WelcomeActivity;
import com.iqiyi.mall.fanfan.ui.activity.starnews.StarNewsPopupHelper;
import com.meituan.android.walle.WalleChannelReader;

import org.velreren.context.properties.PropertiesInitializer;

public class FFApplication extends FFBaseApplication implements Application.ActivityLifecycleCallbacks {

    //当前存活的Activity数量
    private int activeActivityCount = 0;

    /**
     * On success with a non-null response, three switches are copied into AppConfig. A failure is
     * ignored, so AppConfig keeps its current values.
     */
    private static void applyCloudSwitches() {
        new CloudControlPresenter().getCloudSwitch(new CloudControlPresenter.OnCloudSwitchListener() {
            @Override
            public void returnCloudSwitchSuccess(CloudControlResp resp) {
                if (resp != null) {
                    AppConfig.getInstance().setInputBoxEnable(resp.feed.inputBoxEnable);
                    AppConfig.getInstance().setAuditStrategyEnable(resp.feed.auditStrategyEnable);
                    AppConfig.getInstance().setPassportInputBoxEnable(resp.passport.inputBoxEnable);
                }
            }

            @Override
            public void returnCloudSwitchFailed(String message) {

            }
        });
    }

    //处理webview多进程时的crash的问题
    private void setWebViewDataSuffix() {
        // 在Android P版本上，一个包名的多个进程不可以使用相同的 WebView 数据目录(App正在使用情况)!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String process = AppUtils.getProcessName(); //进程名
            // Every process whose name is not the package name, including a null name, gets a
            // suffix.
            if (!"com.iqiyi.mall.fanfan".equals(process)) {
                // 非主进程，通过给每个进程的数据目录添加上唯一的后缀, 实现在同一个应用中使用多个进程的情况下的WebView的数据目录隔离!
                try {
                    // WebView allows a suffix only before any WebView is used in the process,
                    // which is why onCreate calls this first. When the suffix is rejected, the
                    // IllegalStateException is only printed.
                    WebView.setDataDirectorySuffix(this.firstNonEmpty(process, "fanfan"));
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The fallback name is used whenever StringUtils reports name as empty.
     */
    public String firstNonEmpty(String name, String defaultName) {
        return StringUtils.isEmpty(name) ? defaultName : name;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each creation is matched by a decrement in onActivityDestroyed, so the count tracks
        // activities that exist, not visible ones.
        activeActivityCount++;
        //进入欢迎页
        if (activity instanceof WelcomeActivity) {
            // The preference defaults to true, so auto-show stays off until the first-launch flag
            // has been stored as false.
            if (!AppPrefs.getInstance().getBoolean("KEY_FIRST_LAUNCH", true)) {
                StarNewsPopupHelper.setAutoShowEnabled(true);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activeActivityCount--;
        // Zero means the last activity is gone: the timer started in initSdks stops and the app
        // exit is recorded.
        if (activeActivityCount == 0) {
            DurationTimer.getInstance().stop();
            Babel.recordAppExit();
        }
    }

    /**
     * The remaining callbacks are required by ActivityLifecycleCallbacks and do nothing.
     */
    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onCreate() {
        //workAround for android 9 webview data dir bug
        setWebViewDataSuffix();

        // The suffix is set before super.onCreate, so any WebView use that follows in the base
        // setup comes after it.
        super.onCreate();

        // Other processes stop here, without lifecycle counting and without any SDK setup.
        if (!AppUtils.isMainProcess(this)) {
            return;
        }

        registerActivityLifecycleCallbacks(this);

        initSdks(this);
    }


    public static void initSdks(Context context) {
        // While the flag is missing or true, the whole block is skipped, and this class never
        // writes the flag itself.
        if (!AppPrefs.getInstance().getBoolean("KEY_FIRST_LAUNCH", true)) {
            SdkInitializer.init(context);
            com.simple.spiderman.SpiderMan.init(context);
            org.velreren.android.bizexception.QYBizExceptionInitializer.getInstance().init(com.qualafen.crashreporter.CrashReporter.getInstance());
            applyCloudSwitches();
            StatService.start(context);
            IQPush.startPush(context);
            FingerPrintUtil.getfp();
            PropertiesInitializer.getInstance().init(context);
            // These calls cast AppUtils.applicationContext to Application rather than using the
            // context argument, so it must already hold the Application instance.
            PassportBootstrap.init((Application) AppUtils.applicationContext);
            PingbackBootstrap.init(context);
            ReactNativeBootstrap.init((Application) AppUtils.applicationContext);
            QYVerificatonSDK.init((Application) AppUtils.applicationContext, "346", WalleChannelReader.getChannel(context), "02023731010000000000");
            PayModule.init((Application) AppUtils.applicationContext);
            // The timer start and the start record are matched by the stop and exit record in
            // onActivityDestroyed.
            DurationTimer.getInstance().start();
            Babel.recordAppStart();
        }
    }

}
