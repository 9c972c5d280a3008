/*
 * Starts the pingback SDK in the main process only, with reporting and logging off and cloud
 * control on. PingbackContext supplies the device and user fields, and the package name serves as
 * both the SDK key and the default business key.
 */
package com.iqiyi.mall.fanfan.startup.pingback;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.mall.common.util.AppUtils;

import org.velreren.android.pingback.PingbackInitializer;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.context.QyContext;

public class PingbackBootstrap {

    public static void init(Context context) {
        String currentProc = AppUtils.getProcessName();
        String packageName = context.getPackageName();
        if (!TextUtils.equals(currentProc, packageName)) {
            return;
        }

        QyContext.setAppContext(context);
        PingbackContext pingbackContext = new PingbackContext(context);
        PingbackInitializer initializer = new PingbackInitializer(context, context.getPackageName(), pingbackContext);
        initializer.setReportEnabled(false);
        initializer.setCloudControlEnabled(true);
        initializer.setLogEnabled(false);
        // Options are set before build, and start runs last, after the default key is set.
        initializer.build();
        PingbackGlobal.setDefaultBizKey(context.getPackageName());
        PingbackGlobal.start();
    }
}
