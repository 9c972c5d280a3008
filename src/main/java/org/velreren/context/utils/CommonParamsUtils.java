package org.velreren.context.utils;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;

/**
 * The parameters every request of the app carries: device id, app version, channel key, OS, model
 * and area mode.
 */
public class CommonParamsUtils {

    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("qyid", QyContext.getQiyiId(context));
        params.put("app_v", QyContext.getClientVersion(context));
        params.put("app_k", QyContext.getAppChannelKey());
        params.put("os", "android_" + Build.VERSION.RELEASE);
        params.put("dev_ua", Build.MODEL);
        params.put("mode", ModeContext.getMode());
        return params;
    }
}
