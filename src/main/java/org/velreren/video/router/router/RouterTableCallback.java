package org.velreren.video.router.router;

/**
 * Called once the route tables are loaded.
 */
public interface RouterTableCallback {

    void onRouterTableReady();
}
