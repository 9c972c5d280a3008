/*
 * Holds the Mi push app id and key in one eagerly created instance and exposes static calls that
 * register or unregister with MiPushClient. init must store two non-empty values before startWork,
 * or startWork only logs a parameter error. stopWork needs only a non-null context. The fields
 * have no synchronization or volatile marking.
 */
package com.iqiyi.mipush.manager;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.hcim.utils.L;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushServiceManager {

    /**
     * Created when the class loads, so the static methods never see a null instance.
     */
    private static MiPushServiceManager instance = new MiPushServiceManager();

    static public void stopWork(Context context) {
        LogUtils2.log("MiPushServiceManager", "stopWork");
        instance.stopPush(context);
    }

    static public void startWork(Context context) {
        LogUtils2.log("MiPushServiceManager", "startWork");
        instance.startPush(context);
    }

    static public void init(String appId, String appKey) {
        instance.setCredentials(appId, appKey);
        // Logs only whether each value is empty, never the values themselves.
        L.d("[MiPushServiceManager] appId isEmpty: " + TextUtils.isEmpty(appId) + ", appKey isEmpty: " + TextUtils.isEmpty(appKey));
    }

    private String appId;
    private String appKey;

    private MiPushServiceManager() {}

    private void setCredentials(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    private void startPush(Context paramContext) {
        if (paramContext == null) {
            LogUtils2.log("MiPushServiceManager", "miStartWork context empty error");
            return;
        }

        String appID = appId;
        String appKey = this.appKey;
        // Both values must be non-empty; if either is null or "", no registration is attempted.
        if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(appKey)) {
            MiPushClient.registerPush(paramContext, appID, appKey);
        } else {
            LogUtils2.log("MiPushServiceManager", "miStartWork param error");
        }
    }


    private void stopPush(Context paramContext) {
        if (paramContext == null) {
            LogUtils2.log("MiPushServiceManager", "miStopWork context empty error");
            return;
        }

        MiPushClient.unregisterPush(paramContext);
    }
}
