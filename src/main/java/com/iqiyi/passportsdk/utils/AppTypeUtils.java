package com.iqiyi.passportsdk.utils;

import android.content.Context;

import com.iqiyi.psdk.base.AppContext;

/**
 * Tells which of the maker's apps the passport SDK runs in, from the host app's package name.
 */
public class AppTypeUtils {

    public static boolean isSportApp() {
        Context context = AppContext.getContext();
        return context != null && context.getPackageName().contains("sport");
    }
}
