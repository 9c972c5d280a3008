package com.iqiyi.passportsdk.bean;

import com.iqiyi.passportsdk.utils.PsdkNetUtils;

/**
 * Whether the login pages may use each third-party way: WeChat with its app or, without it, its
 * web login (online); QQ and Weibo through their SDK (with the app installed) or their web login
 * (the fallback without it), as the server's switches say.
 */
public class LoginFlags {

    /** WeChat login: the WeChat app, or its web login where the app is missing (needs the network). */
    public static boolean isQuickLoginAllowed() {
        android.content.Context context = com.iqiyi.psdk.base.AppContext.getContext();
        return PsdkNetUtils.isAppInstalled(context, "com.tencent.mm") || (context != null && PsdkNetUtils.isOnline(context));
    }

    /** QQ login through QQ's SDK. */
    public static boolean isOneKeyAllowed() {
        return LoginSwitchConfig.isQqSdkEnabled();
    }

    /** QQ login through the web, without the QQ app. */
    public static boolean isOneKeyFallbackAllowed() {
        return LoginSwitchConfig.isQqWebEnabled();
    }

    /** Weibo login through Weibo's SDK. */
    public static boolean isSocialAllowed() {
        return LoginSwitchConfig.isWeiboSdkEnabled();
    }

    /** Weibo login through the web, without the Weibo app. */
    public static boolean isSocialFallbackAllowed() {
        return LoginSwitchConfig.isWeiboWebEnabled();
    }
}
