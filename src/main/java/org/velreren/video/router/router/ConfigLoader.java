package org.velreren.video.router.router;

/**
 * Makes sure the route tables are loaded before a route is resolved.
 */
class ConfigLoader {

    static void load() {
        RouterInitializer.loadRoutes();
    }
}
