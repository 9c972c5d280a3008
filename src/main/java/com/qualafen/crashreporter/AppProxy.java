package com.qualafen.crashreporter;

/**
 * What the crash reporter asks of the app: the site that crash reports are sent to, from the
 * app's base-URL setting {@code api.base.url}.
 */
public final class AppProxy {

    private static final AppProxy INSTANCE = new AppProxy();

    public static AppProxy getInstance() {
        return INSTANCE;
    }

    public String getWebsite() {
        return System.getProperty("api.base.url", "https://iface2.appvendor.example/");
    }
}
