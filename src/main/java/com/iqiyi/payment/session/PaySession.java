package com.iqiyi.payment.session;

import android.content.Context;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.info.PayPingbackInfoUtils;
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
        if (PayBaseInfoUtils.isLogin()) {
            params.setUser(new UserInfo2(PayBaseInfoUtils.getUserId(), PayBaseInfoUtils.getUserToken(), PayBaseInfoUtils.getPhone()));
        }
        DeviceInfo device = new DeviceInfo();
        device.qiyiId = PayBaseInfoUtils.getQiyiId();
        device.deviceId = PayBaseInfoUtils.getDeviceId();
        device.dfp = PayBaseInfoUtils.getCupidId();
        device.agentType = PayBaseInfoUtils.getAgentType();
        device.clientCode = PayBaseInfoUtils.getAppId();
        device.clientVersion = PayBaseInfoUtils.getAppVersion();
        device.platform = PayBaseInfoUtils.getPlatform();
        device.huId = PayPingbackInfoUtils.getHu();
        device.mkey = PayPingbackInfoUtils.getKey();
        device.model = PayBaseInfoUtils.getDeviceModel();
        device.debug = PayBaseInfoUtils.isDebugMode();
        device.darkMode = PayBaseInfoUtils.isDarkMode();
        params.setDevice(device);
        ExternalManager.getInstance().init(appContext, params);
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }
}
