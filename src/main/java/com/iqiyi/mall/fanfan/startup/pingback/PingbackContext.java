/*
 * Supplies the pingback SDK with device, user, app and channel values. Most are read on demand
 * from QyContext, the device-id SDK, AppConfig, UserInfoGetter or the channel reader, and a few
 * are fixed.
 */
package com.iqiyi.mall.fanfan.startup.pingback;

import android.content.Context;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.meituan.android.walle.WalleChannelReader;

import org.velreren.context.QyContext;

public class PingbackContext extends org.velreren.android.pingback.context.BasePingbackContext {
    private Context context;

    PingbackContext(Context context) {
        this.context = context;
    }

    @Override
    public String de() {
        return QyContext.getDeviceId(context);
    }

    @Override
    public String u() {
        return app.deviceid.DeviceIdProvider.getDeviceId(context);
    }

    @Override
    public String lang() {
        // Always empty, as is gps.
        return "";
    }

    @Override
    public String hu() {
        // hu and huMirror both return the fixed string "-1".
        return "-1";
    }

    @Override
    public String huMirror() {
        return "-1";
    }

    @Override
    public String p1() {
        return AppConfig.getInstance().getPlatformId();
    }

    @Override
    public String platformId() {
        // A fixed constant, unlike p1, which reads the platform id from AppConfig.
        return "02023731010000000000";
    }

    @Override
    public String v() {
        return QyContext.getClientVersion(context);
    }

    @Override
    public String pu() {
        String id = UserInfoGetter.getInstance().getUserId();
        // A null user id becomes an empty string; the other getters return what they read
        // directly.
        return id == null ? "" : id;
    }

    @Override
    public String dfp() {
        return com.velreren.security.fp.util.FpOuterUtils.getCachedDfp(context);
    }

    @Override
    public String qyidv2() {
        return QyContext.getQiyiIdV2(context);
    }

    @Override
    public String mod() {
        return org.velreren.context.mode.ModeContext.getMode();
    }

    @Override
    public String mkey() {
        // Channel as read by WalleChannelReader for this context.
        return WalleChannelReader.getChannel(context);
    }

    @Override
    public String androidId() {
        return QyContext.getAndroidId(context);
    }

    @Override
    public String macAddress() {
        return QyContext.getMacAddress(context);
    }

    @Override
    public String imei() {
        return QyContext.getImei(context);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String gps() {
        return "";
    }
}
