/*
 * A plugin being installed, at level 5, counted as an install status. Dependants may treat its
 * file as present and may proceed to install. onRestore returns false, so a cached InstallingState
 * is not kept after a restart.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * It is being installed.
 */
public class InstallingState extends BasePluginState {

    public InstallingState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "InstallingState", 5);
    }

    @Override
    public boolean isInstallStatus() {
        return true;
    }

    @Override
    public boolean canReliedUponDownloaded(String reason) {
        return true;
    }

    @Override
    public boolean canReliedUponInstall(String reason) {
        return true;
    }

    @Override
    public boolean onRestore() {
        return false;
    }
}
