/*
 * Client-side entry point. init stores the application context and installs the configuration.
 * getModule returns a dynamic proxy of a module interface whose calls go to an IndicatorView
 * handler bound to the implementation class name and process. Proxies are cached per
 * implementation and process pair.
 */
package com.iqiyi.cable;

import android.content.Context;

import com.iqiyi.cable.util.CableLog;
import com.iqiyi.cable.util.Preconditions;
import com.iqiyi.cable.util.ProcessUtils;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 入口
 */
public class CableClient {

    private static Context appContext;

    /**
     * bridge proxy cache
     */
    private final static Map<String, Object> instanceCache = new ConcurrentHashMap<>();


    /**
     * get bridge proxy
     *
     * @param implClass module interface
     * @param impl      module implementation className
     * @param process   bridge process name
     * @param <I>       module interface type
     * @return implClass
     */
    public static <I> I getModule(Class<I> implClass, String impl, String process) {
        // Calling into the current process is only logged, and a proxy is still returned.
        if (ProcessUtils.isCurrentProcess(getContext(), process)) {
            CableLog.warn("Cable", "getModule isCurrentProcess");
        }
        return getOrCreateProxy(implClass, impl, process);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getOrCreateProxy(Class<T> ipcClazz, String implClass, String process) {
        // The key joins both strings with no separator; for example, "a.FooImpl" and "a.app:push"
        // give "a.FooImpla.app:push".
        String key = implClass + process;
        if (instanceCache.containsKey(key)) {
            Object obj = instanceCache.get(key);
            if (obj != null) {
                return (T) obj;
            }
        }
        // Concurrent first calls may each build a proxy, and the later put replaces the earlier
        // one in the cache.
        Object proxy = Proxy.newProxyInstance(ipcClazz.getClassLoader(),
                new Class<?>[]{ipcClazz},
                new IndicatorView(process, implClass));

        instanceCache.put(key, proxy);
        return (T) proxy;
    }


    public static Context getContext() {
        Preconditions.requireNonNull(appContext, "Cable not init");
        return appContext;
    }

    /**
     * A null config keeps an existing configuration or installs the default one.
     */
    static void init(Context context) {
        init(context, null);
    }

    public static boolean isRemoteEnabled() {
        return CableConfig.getInstance().isStrictMode();
    }

    /**
     * init cable
     *
     * @param context Application
     * @param cfg     config
     */
    public static void init(Context context, CableConfig cfg) {
        appContext = context;
        CableConfig.setConfig(cfg);
    }
}
