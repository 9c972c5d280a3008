package com.iqiyi.mall.common.config;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.alibaba.android.arouter.utils.PackageUtils;

import java.util.HashSet;
import java.util.Set;

public class RouterConfig {
    /**
     * The route tables (the app's and ARouter's own). ARouter reads them from its route-map cache when the
     * app is not in debug mode and its version is unchanged, instead of scanning the dex for them.
     */
    private static final String[] ROUTE_TABLES = {"Root$$app", "Root$$common", "Root$$iqmall",
            "Interceptors$$app", "Providers$$iqmall", "Root$$arouterapi", "Providers$$arouterapi"};

    /**
     * The cast requires an Application instance. Any other Context type throws ClassCastException
     * here.
     */
    public static void configureRouter(Context context) {
        Set<String> tables = new HashSet<>();
        for (String table : ROUTE_TABLES) {
            String name = Consts.ROUTE_ROOT_PAKCAGE + ".ARouter$$" + table;
            try {
                Class.forName(name);
                tables.add(name);
            } catch (ClassNotFoundException e) {
                // a table whose pages are not in this build
            }
        }
        context.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                .putStringSet(Consts.AROUTER_SP_KEY_MAP, tables).commit();
        if (PackageUtils.isNewVersion(context)) {
            PackageUtils.updateVersion(context);
        }
        // 初始化
        ARouter.init((Application) context);
    }
}
