package com.velreren.qyui.context;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The style engine's settings: the application context, the debug flag, and the render-cache
 * switches. Every change of a switch bumps the config id, which invalidates recorded renders.
 * record keeps the last value of each module/key event, e.g. the fluency of image animations.
 */
public final class AppConfig2 {

    private static final AppConfig2 INSTANCE = new AppConfig2();
    private static volatile Context context;
    private static volatile boolean debug;
    private static volatile boolean forceRender;
    private static volatile boolean renderCacheDisabled;
    private static volatile long configId;
    private final ConcurrentHashMap<String, Object> records = new ConcurrentHashMap<>();

    public static AppConfig2 getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppConfig2.context = context;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppConfig2.debug = debug;
    }

    public static boolean isForceRender() {
        return forceRender;
    }

    public static void setForceRender(boolean forceRender) {
        AppConfig2.forceRender = forceRender;
        configId++;
    }

    public static boolean isRenderCacheDisabled() {
        return renderCacheDisabled;
    }

    public static void setRenderCacheDisabled(boolean disabled) {
        renderCacheDisabled = disabled;
        configId++;
    }

    public static long getConfigId() {
        return configId;
    }

    public void record(String module, String key, Object value) {
        records.put(module + ":" + key, value);
    }

    public Object getRecord(String module, String key) {
        return records.get(module + ":" + key);
    }
}
