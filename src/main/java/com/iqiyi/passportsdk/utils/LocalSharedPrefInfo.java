/*
 * Static pass-through that reads and writes the locally saved cookie string by handing each call,
 * with its context, to PrefUtils.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;

import com.iqiyi.passportsdk.prefs.PrefUtils;

/**
 * 读写本地保存的Cookie<br/>
 */
public class LocalSharedPrefInfo {

    public static String getLocalCookie(Context context) {
        return PrefUtils.getLocalCookie(context);
    }

    public static void setLocalCookie(Context context, String localCookie) {
        PrefUtils.setLocalCookie(context, localCookie);
    }
}
