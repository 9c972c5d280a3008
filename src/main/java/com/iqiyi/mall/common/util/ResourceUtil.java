/*
 * Reads colors, strings, formatted strings and the Resources object from the application instance
 * given by FFBaseApplication.getInstance(), so callers need no Context. The application must
 * already exist when any of these is called.
 */
package com.iqiyi.mall.common.util;

import android.content.res.Resources;

import com.iqiyi.mall.common.base.FFBaseApplication;

/**
 * 获取资源的工具类 提供资源的在各个task直接都可以使用公共的方法
 */
public class ResourceUtil {
    public static int getColor(int resId) {
        return FFBaseApplication.getInstance().getResources().getColor(resId);
    }

    public static String getString(int resId) {
        return FFBaseApplication.getInstance().getString(resId);
    }
    public static String getString(int resId,Object... formatArgs) {
        return FFBaseApplication.getInstance().getString(resId,formatArgs);
    }

    public static Resources getResources() {
        return FFBaseApplication.getInstance().getResources();
    }
}
