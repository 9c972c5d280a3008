package com.iqiyi.mall.fanfan.startup.pingback;

import android.content.Context;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.meituan.android.walle.f_2;

import org.velreren.context.QyContext;

/**
 * Supplies pingback parameters. Several are fixed values rather than read at runtime.
 */
public class PingbackContext extends org.velreren.android.pingback.context.a_2 {
    private Context context;

    PingbackContext(Context context) {
        this.context = context;
    }

    @Override
    public String de() {
        return QyContext.n(context);
    }

    @Override
    public String u() {
        return e.a.c.b_2.d(context);
    }

    /**
     * lang and gps are always sent as empty strings.
     */
    @Override
    public String lang() {
        return "";
    }

    /**
     * hu and huMirror always report "-1".
     */
    @Override
    public String hu() {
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

    /**
     * A constant id, unlike p1, which comes from AppConfig.
     */
    @Override
    public String platformId() {
        return "02023731010000000000";
    }

    @Override
    public String v() {
        return QyContext.f(context);
    }

    @Override
    public String pu() {
        String id = UserInfoGetter.getInstance().getUserId();
        return id == null ? "" : id;
    }

    @Override
    public String dfp() {
        return com.velreren.security.fp.e.b_2.a(context);
    }

    @Override
    public String qyidv2() {
        return QyContext.m(context);
    }

    @Override
    public String mod() {
        return org.velreren.context.mode.a_2.a();
    }

    @Override
    public String mkey() {
        return f_2.b(context);
    }

    @Override
    public String androidId() {
        return QyContext.e(context);
    }

    @Override
    public String macAddress() {
        return QyContext.k(context);
    }

    @Override
    public String imei() {
        return QyContext.j(context);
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
