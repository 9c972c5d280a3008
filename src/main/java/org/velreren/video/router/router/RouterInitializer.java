package org.velreren.video.router.router;

public final class RouterInitializer {

    private volatile static boolean initialized = false;

    /**
     * Runs init at most once. If dynamicRouter is still null, initialized stays false and a later
     * call retries.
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
}
