/*
 * An uninstalled plugin, at level 10. canDownload returns true so it can be fetched again, while
 * the install checks and the relied-upon-installed checks stay false.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * It was uninstalled: it may be downloaded again.
 */
public class UninstalledState extends BasePluginState {

    public UninstalledState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "UninstalledState", 10);
    }

    @Override
    public boolean canDownload(String reason) {
        return true;
    }
}
