package com.iqiyi.pushsdk;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * The push report server: the app's base-URL setting "api.base.url" (a system property). The code
 * names no push report host, so with the setting unset no report is sent.
 */
public class PushHost {

    /** base + path with the params as its query, or null when the setting is unset. */
    public static String url(String path, Map<String, String> params) {
        String base = System.getProperty("api.base.url");
        if (TextUtils.isEmpty(base)) {
            return null;
        }
        Uri.Builder builder = Uri.parse((base.endsWith("/") ? base : base + "/") + path).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }
}
