package org.velreren.video.router.router;

/**
 * The router's switches: load the tables in the background ("enabled"), use the dynamic router.
 */
public class RouterConfig2 {

    public interface DynamicRouter {
        void init();
    }

    public static volatile boolean enabled = false;
    public static volatile boolean dynamicEnabled = false;
    public static volatile DynamicRouter dynamicRouter;
    public static volatile RouterTableCallback routerTableCallback;
}
