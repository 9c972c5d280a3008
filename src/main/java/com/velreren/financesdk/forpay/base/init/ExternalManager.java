/*
 * Single entry point that starts the SDK. init records the context and sends a timing pingback
 * saying whether a user was supplied and, if so, whether its auth cookie is set. Only when a user
 * is present does it hand the parameters to SdkManager, then set up fingerprint payment and then
 * the log level, in that order.
 */
package com.velreren.financesdk.forpay.base.init;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.finance.fingerprintpay.FingerprintPayManager;
import com.velreren.financesdk.forpay.PayCallback;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.pingback.DurationPingback;

/**
 * 对外开放的接口方法
 */
public class ExternalManager {
    /**
     * Set before the user check, so it holds the context even when init stops early.
     */
    public Context context;

    /**
     * The JVM initializes Holder once, on the first getInstance call.
     */
    private static class Holder{
        static final ExternalManager instance = new ExternalManager();
    }
    public static ExternalManager getInstance(){
        return Holder.instance;
    }

    /**
     * 初始化 SDK
     */
    public void init(Context context, SdkParams params){
        if(context==null){
            return;
        }
        this.context = context;
        boolean canSdk = params.getUser() != null;
        if(canSdk) {
            DurationPingback.sendClick("20","QYFinanceExternalManagerForPay",
                    "time_" + timestamp(), "authcookie_is_" + (TextUtils.isEmpty(params.getUser().getAuthCookie()) ? "empty" : "set"));
        }else{
            DurationPingback.sendClick("20","QYFinanceExternalManagerForPay","time_" + timestamp(), "init_sdk_not_canEntrySDK");
            return;
        }
        SdkManager.getInstance().init(context, params);
        FingerprintPayManager.getInstance().init(this.context, new PayCallback());
        PayLog.configureLevel();
    }

    private static String timestamp() {
        return "" + System.currentTimeMillis();
    }
}
