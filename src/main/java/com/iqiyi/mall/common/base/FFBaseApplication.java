/*
 * Application that stores itself in a static field on creation, then sets up app utilities, device
 * info, the router and image loading in that order.
 */
package com.iqiyi.mall.common.base;

import android.app.Application;
import android.content.Context;

import com.iqiyi.mall.common.config.RouterConfig;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;

public class FFBaseApplication extends Application {
    /**
     * Null until onCreate runs; getInstance returns it typed as Context.
     */
    protected static FFBaseApplication INSTANCE;
    public static Context getInstance(){
        return INSTANCE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        AppUtils.onCreate(this);
        DeviceUtil.config(this);
        RouterConfig.configureRouter(this);
        FrescoUtil.initialize(this);
    }
}
