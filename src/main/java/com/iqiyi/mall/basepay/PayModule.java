/*
 * A static entry point that sets up networking and the pay SDK, then opens the default cashier for
 * a media item. init must run before pay. It installs an OkHttp-based engine into NetManager, then
 * builds a PaySdkConfig from BasePayHost, NullPayConfig and BasePayInitializer and passes it to
 * AppGlobals. Last, it records the version name that BasePayHost reports.
 */
package com.iqiyi.mall.basepay;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.api.PaySdkConfig;
import com.iqiyi.basepay.utils.CashierJump;
import com.iqiyi.mall.common.util.AppUtils;
import com.velreren.net.adapter.NetManager;
import org.velreren.net.NetLog;
import net.misarex.adapter.OkHttpClientProvider;
import net.misarex.adapter.OkHttpNetwork;
import app.media.data.model.bean.entity.MediaInfo;

public class PayModule {

    /**
     * Each flag is set only after its step completes, so later init calls skip finished work, and
     * a step that threw is attempted again.
     */
    private static boolean netInitialized;
    private static boolean payInitialized;
    public static String versionName = "";

    public static void pay(Context context, MediaInfo mediaInfo) {//默认收银台
        CashierJump.toCommonCashier(context, mediaInfo);
    }

    public static void init(Application context) {
        // A null application does nothing at all, leaving both flags false and versionName empty.
        if (context == null) return;

        //初始化网络
        initNetwork(context);
        //初始化支付
        initPay(context);
        // This is assigned after both setup steps, so the version BasePayHost reports is empty
        // until this line runs.
        versionName = AppUtils.getVersionName(context);
    }

    private static void initNetwork(Application context) {
        if (netInitialized) return;

        NetLog.setDebug(true);
        // The provider is initialised with the application before its client is taken for the
        // engine. NetManager gets both the engine and the initializer before initialize is called.
        OkHttpClientProvider provider = new OkHttpClientProvider();
        provider.init(context);
        NetManager netManager = NetManager.getInstance();
        netManager.setEngine(new OkHttpNetwork(provider.getClient()));
        netManager.setInitializer(provider);
        netManager.initialize(context);
        netInitialized = true;
    }

    private static void initPay(Application context) {
        if (payInitialized) return;

        PaySdkConfig.Builder builder = new PaySdkConfig.Builder();
        //设置环境
        builder.setAppProxy(new BasePayHost());
        //设置配置
        builder.setAuthConfig(new NullPayConfig());
        //设置业务监听
        builder.setPluginObserver(new BasePayInitializer());
        // The builder needs all three collaborators set before build, because AppGlobals receives
        // only the finished config.
        PaySdkConfig config = builder.build();
        AppGlobals.getInstance().init(context, config);
        payInitialized = true;
    }

    private static String getCurrentProcessName(Application application) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

}
