package com.iqiyi.mall.common.config;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

public class RouterConfig {
    /**
     * The cast requires an Application instance. Any other Context type throws ClassCastException
     * here.
     */
    public static void configureRouter(Context context) {
        // 初始化
        ARouter.init((Application) context);
    }
}
