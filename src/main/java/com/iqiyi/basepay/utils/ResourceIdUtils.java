package com.iqiyi.basepay.utils;

import android.content.Context;

import com.iqiyi.basepay.core.AppGlobals;

/**
 * Finds the app's drawables by name, for themes that name their pictures.
 */
public class ResourceIdUtils {

    /**
     * 0 when the app has no drawable of that name.
     */
    public static int getDrawableId(String name) {
        Context context = AppGlobals.getInstance().appContext;
        if (context == null || CommonUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
