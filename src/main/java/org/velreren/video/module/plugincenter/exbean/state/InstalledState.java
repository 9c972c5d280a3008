/*
 * An installed plugin, at level 7. canInstall and canDownload keep the base's false, so an
 * installed plugin is neither installed nor downloaded again. All three relied-upon checks return
 * true, so plugins depending on it may download-check, install and run.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * It is installed: plugins relying on it may be installed.
 */
public class InstalledState extends BasePluginState {

    public InstalledState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "InstalledState", 7);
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
    public boolean canReliedUponInstalled(String reason) {
        return true;
    }
}
