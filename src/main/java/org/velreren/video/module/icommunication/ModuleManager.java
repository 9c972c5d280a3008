/*
 * Facade over the static v2 registry, reached through one eager singleton. Modules registered here
 * are stored in, and looked up from, the v2 ModuleManager map, and every lookup casts to
 * ICommunication. The application, process name and biz flag set through init, registerLifecycle
 * and setUseEventMetroForBiz live only on this instance.
 */
package org.velreren.video.module.icommunication;

import android.app.Application;

/**
 * Gives the modules that answer ModuleBean requests, from the registry of
 * {@link org.velreren.video.module.v2.ModuleManager}.
 */
public class ModuleManager {

    public static final String PASSPORT = "passport";
    public static final String FINGERPRINT = "fingerprint";

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final ModuleManager sInstance = new ModuleManager();

    private Application application;
    private String processName;
    private boolean useEventMetroForBiz;

    public static ModuleManager getInstance() {
        return sInstance;
    }

    /**
     * Keeps application and processName on this instance only; it does not call the v2 registry's
     * own init.
     */
    public void init(Application application, String processName, boolean isDebug, int threadCount, boolean mainProcess) {
        this.application = application;
        this.processName = processName;
    }

    public void registerLifecycle(Application application) {
        this.application = application;
    }

    public void setUseEventMetroForBiz(boolean use) {
        useEventMetroForBiz = use;
    }

    public boolean isUseEventMetroForBiz() {
        return useEventMetroForBiz;
    }

    /**
     * The v2 registry skips a null name or module, and a later registration under the same name
     * replaces the earlier one.
     */
    public void registerModule(String name, ICommunication module) {
        org.velreren.video.module.v2.ModuleManager.registerModule(name, module);
    }

    /** The module under name; the app runs all modules in its one process, so both kinds are the same. */
    public ICommunication getModule(String name, boolean hostProcess) {
        // Yields null when nothing is registered under name, or when the object there is not an
        // ICommunication.
        return org.velreren.video.module.v2.ModuleManager.getModule(name, ICommunication.class);
    }

    public ICommunication getModule(String name) {
        return getModule(name, false);
    }

    /**
     * Looks up the module under the key "passport"; null until something registers under it.
     */
    public ICommunication getPassportModule() {
        return getModule(PASSPORT);
    }

    public ICommunication getFingerPrintModule() {
        return getModule(FINGERPRINT);
    }
}
