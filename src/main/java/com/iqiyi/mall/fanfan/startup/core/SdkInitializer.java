package com.iqiyi.mall.fanfan.startup.core;

import android.content.Context;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.fanfan.util.ChannelUtil;
import com.velreren.baselib.privacy.a_2;
import com.velreren.baselib.privacy.b_2;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.context.QyContext;

public class SdkInitializer {

    /**
     * Registers the privacy callbacks first, then builds the e.a.c configuration and installs it.
     * The device id is read into DeviceUtil only after installation.
     */
    public static void init(Context context) {
        b_2.a(new a_2() {
            @Override
            public boolean a(Context context) {
                return QyContext.o(context);
            }

            @Override
            public long a(int permission) {
                return b_2.a(permission);
            }

            @Override
            public Context getContext() {
                return QyContext.f();
            }

            @Override
            public boolean a () {
                return true;
            }
        });
        // The a_2 callbacks below must be added before builder.a() builds the configuration.
        e.a.c.a_2.b_2 builder = new e.a.c.a_2.b_2(context);
        builder.a(new e.a.c.f.a_2(){

            @Override
            public String a (Context context) {
                return e.a.c.b_2.d(context);
            }

            @Override
            public String a() {
                return ChannelUtil.getChannel(context);
            }

            @Override
            public String b (Context context) {
                return QyContext.m(context);
            }

            @Override
            public Map<String, String> c (Context context) {
                // LinkedHashMap keeps insertion order: platform_id, app_v, qyid.
                Map<String, String> data = new LinkedHashMap<>();
                data.put("platform_id", AppConfig.getInstance().getPlatformId());
                data.put("app_v", AppConfig.getInstance().getAppVer());
                data.put("qyid", e.a.c.b_2.d(context));
                return data;
            }

            @Override
            public String d (Context context) {
                return QyContext.h();
            }
        });

        builder.a(new org.velreren.video.v2.net.f.b_2());
        e.a.c.b_2.a(builder.a());
        // Runs last, so e.a.c.b_2.d reads from the configuration installed on the line above.
        DeviceUtil.setDeviceId(e.a.c.b_2.d(context));
    }


}
