package org.velreren.video.module.v2;

import android.app.Application;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the app's modules by name ("passport", "passport_extra", "fingerprint", ...).
 * A module is looked up by name and the interface it is used through.
 */
public class ModuleManager {

    private static final ConcurrentHashMap<String, Object> sModules = new ConcurrentHashMap<>();
    private static Application sApplication;
    private static String sProcessName;

    public static void init(Application application, String processName) {
        sApplication = application;
        sProcessName = processName;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getProcessName() {
        return sProcessName;
    }

    public static void registerModule(String name, Object module) {
        if (name != null && module != null) {
            sModules.put(name, module);
        }
    }

    public static void unregisterModule(String name) {
        if (name != null) {
            sModules.remove(name);
        }
    }

    /** The module registered under name if it has the given type, else null. */
    public static <T> T getModule(String name, Class<T> type) {
        Object module = name == null ? null : sModules.get(name);
        return type.isInstance(module) ? type.cast(module) : null;
    }
}
