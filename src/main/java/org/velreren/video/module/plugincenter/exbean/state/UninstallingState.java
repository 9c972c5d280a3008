/*
 * A plugin being uninstalled, at level 8. It permits no download or install, and onRestore returns
 * false, so it is not kept from the cache.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * It is being uninstalled.
 */
public class UninstallingState extends BasePluginState {

    public UninstallingState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "UninstallingState", 8);
    }

    @Override
    public boolean onRestore() {
        return false;
    }
}
