/*
 * A plugin whose uninstall failed, at level 9. Only canReliedUponInstalled is true, because the
 * plugin is still installed for dependants; it can neither be downloaded nor installed.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * Its uninstall failed: it stays installed.
 */
public class UninstallFailedState extends BasePluginState {

    public UninstallFailedState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "UninstallFailedState", 9);
    }

    @Override
    public boolean canReliedUponInstalled(String reason) {
        return true;
    }
}
