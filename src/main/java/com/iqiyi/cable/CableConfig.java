/*
 * Global configuration: a static active CableConfig plus two static hooks. The ModuleProvider
 * supplies target objects and the CallbackWrapper converts callbacks. The instance methods return
 * defaults that a subclass passed to setConfig can override.
 */
package com.iqiyi.cable;

import com.iqiyi.cable.util.CableLog;
import com.iqiyi.cable.util.Preconditions;

import java.lang.reflect.Array;

public class CableConfig {
    private static CableConfig instance;
    private static ModuleProvider moduleProvider;
    private static CallbackWrapper callbackWrapper;

    /**
     * A null config installs the default only when nothing is set yet; a non-null config replaces
     * the current one and sets initialized.
     */
    public static void setConfig(CableConfig config) {
        if (config == null) {
            if (instance == null) {
                instance = createDefault();
            }
        } else {
            instance = config;
            initialized = true;
        }
    }

    public static CallbackWrapper getCallbackWrapper() {
        return callbackWrapper;
    }

    /**
     * wrapCallback turns a caller's callback object into an IPCCallback. BridgeStub uses
     * unwrapCallback to turn its IPCCallback back into the parameter type the target method
     * declares.
     */
    public interface CallbackWrapper {
        IPCCallback wrapCallback(Object callback);

        Object unwrapCallback(IPCCallback callback);
    }

    public static boolean initialized = false;

    private static CableConfig createDefault() {
        return new CableConfig();
    }

    public static CableConfig getInstance() {
        Preconditions.requireNonNull(instance, "Cable not init");
        return instance;
    }


    public Logger createLogger() {
        return new CableLog.AndroidLogImpl();
    }

    public interface Logger {
        void d(String tag, String msg);

        void e(String tag, String msg);

        void w(String tag, String msg);
    }

    // provide instance
    public interface ModuleProvider {
        /**
         * Returning null makes BridgeStub fall back to creating the class by reflection.
         */
        Object getModule(String moduleName);
    }

    public static void setModuleProvider(ModuleProvider provider) {
        moduleProvider = provider;
    }

    public static void setCallbackWrapper(CallbackWrapper wrapper) {
        callbackWrapper = wrapper;
    }

    public static ModuleProvider getModuleProvider() {
        return moduleProvider;
    }

    // 按类型返回默认值
    public Object defaultValue(Class<?> cls) {
        if (cls.isPrimitive()) {
            if (cls == void.class) {
                return null;
            }
            if (cls == boolean.class) {
                return false;
            }
            return 0;
        } else if (cls == String.class) {
            return "";
        } else if (cls.isArray()) {
            return Array.newInstance(cls.getComponentType(), 0);
        }
        return null;
    }

    public boolean isLogEnabled() {
        return true;
    }

    public int getRetryCount() {
        return 0;
    }

    public boolean isStrictMode() {
        return false;
    }

    public boolean isAsyncEnabled() {
        return false;
    }

    /**
     * @return default val : 800 * 1024
     */
    public int getBufferSize() {
        return 800 * 1024;
    }

}
