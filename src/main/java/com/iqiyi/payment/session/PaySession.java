package com.iqiyi.payment.session;

import android.content.Context;
import android.os.Build;

import com.iqiyi.basepay.appinfo.AppInfoUtils;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.info.PayPingbackInfoUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.velreren.financesdk.forpay.base.init.ExternalManager;
import com.velreren.financesdk.forpay.base.init.SdkParams;
import com.velreren.financesdk.forpay.base.init.model.DeviceInfo;
import com.velreren.financesdk.forpay.base.init.model.UserInfo2;

/**
 * The pay session the finance SDK runs in. init starts the finance SDK (ExternalManager.init, which
 * also starts fingerprint pay) with the pay SDK's current user and device; without a logged-in user
 * the SDK is left unstarted.
 */
public class PaySession {

    public static Context context;
    public static String sessionId = "";

    public static void init(Context appContext) {
        context = appContext;
        SdkParams params = new SdkParams();
        // the pay SDK's getters as its request builders send them (see HostInfoProvider)
        if (PayBaseInfoUtils.isLogin()) {
            params.setUser(new UserInfo2(AppInfoUtils.getAppId(), AppInfoUtils.getAppVersion(), ""));
        }
        DeviceInfo device = new DeviceInfo();
        device.qiyiId = PayBaseInfoUtils.getAgentType();
        device.deviceId = AppInfoUtils.getDeviceId();
        device.dfp = PayBaseInfoUtils.getDeviceModel();
        device.agentType = PayBaseInfoUtils.getAppId();
        device.clientCode = PayBaseInfoUtils.getOsVersion();
        device.clientVersion = PayBaseInfoUtils.getQiyiId();
        device.platform = PayBaseInfoUtils.getUserId();
        device.huId = PayPingbackInfoUtils.getHu();
        device.mkey = PayPingbackInfoUtils.getKey();
        device.model = Build.MODEL;
        device.debug = PayBaseInfoUtils.isDebugMode();
        // the finance pages take the cashier's theme (ThemeManager: dark for a VIP member)
        device.darkMode = ViewUtils2.isDarkMode(appContext);
        params.setDevice(device);
        ExternalManager.getInstance().init(appContext, params);
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }
}
