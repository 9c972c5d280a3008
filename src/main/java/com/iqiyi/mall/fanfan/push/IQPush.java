package com.iqiyi.mall.fanfan.push;

import android.content.Context;

import com.iqiyi.commom.KPush;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.pushservice.BasicPushParam;
import com.iqiyi.pushservice.PushType;

import java.util.Collections;

/**
 * The app's entry to the push SDK: the IM core gets this device's id, KPush the app's identity on the
 * push server, and the long-link (IM) channel is started.
 */
public class IQPush {
    /** The app's id and platform on the push server (KPush connects only with an app id above 0). */
    private static final int PUSH_APP_ID = 1;
    private static final int PUSH_PLATFORM_ANDROID = 1;

    public static void startPush(Context context) {
        HCSDK.INSTANCE.init(context, new HCConfig().setUniqueId(DeviceUtil.getDeviceID()));
        KPush.INSTANCE.init(context.getApplicationContext(), new BasicPushParam(PUSH_APP_ID, PUSH_PLATFORM_ANDROID, "android",
                AppConfig.getInstance().getAppVer()));
        KPush.INSTANCE.setPushType(Collections.singletonList(PushType.TIGASE_PUSH));
        KPush.INSTANCE.startWork(context.getApplicationContext());
    }
}
