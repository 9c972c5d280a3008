/*
 * Performs two lazy one-time setups, each guarded by double-checked locking on the class lock:
 * initializing the configured dynamic router, and filling RouteCenter's route tables from
 * GlobalRouterAutoRegister.
 */
package org.velreren.video.router.router;

public final class RouterInitializer {

    private volatile static boolean initialized = false;

    /**
     * initialized becomes true only after init runs, so if dynamicRouter is still null, a later
     * call tries again.
     */
    public static void initDynamicRouter() {
        if (!RouterConfig2.dynamicEnabled) {
            return;
        }
        if (!initialized) {
            synchronized (RouterInitializer.class) {
                if (!initialized) {
                    if (RouterConfig2.dynamicRouter != null) {
                        RouterConfig2.dynamicRouter.init();
                        initialized = true;
                    }
                }
            }
        }
    }

    private static volatile boolean routesLoaded = false;

    /** Fills RouteCenter's tables once, then tells RouterConfig2's callback. */
    public static void loadRoutes() {
        if (!routesLoaded) {
            synchronized (RouterInitializer.class) {
                if (!routesLoaded) {
                    // Fills the activity pattern table and then the registry-key mapping table,
                    // the same map objects RouteCenter reads.
                    org.velreren.video.router.GlobalRouterAutoRegister.initRouterTable(RouteCenter.getInstance().getActivityRoutes());
                    org.velreren.video.router.GlobalRouterAutoRegister.initMappingTable(RouteCenter.getInstance().getLocalRoutes());
                    routesLoaded = true;
                }
            }
        }
        // The callback fires on every call, not only the first one.
        RouterTableCallback callback = RouterConfig2.routerTableCallback;
        if (callback != null) {
            callback.onRouterTableReady();
        }
    }
}
