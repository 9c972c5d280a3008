package com.iqiyi.passportsdk.model;

import android.content.Context;

/**
 * The application context that the app hands the passport SDK first thing at start, read by the
 * SDK's lazily created PassportInit.
 */
public class AppContextHolder {
    public static Context appContext;
}
