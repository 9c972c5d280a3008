/*
 * A plugin whose install failed, at level 6. It allows both a new install and a new download.
 * canInstallExt therefore gives 1, and isInstallStatus marks it as a state that an install can
 * start from.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * Its install failed: its file may be installed again, or downloaded again.
 */
public class InstallFailedState extends BasePluginState {

    public InstallFailedState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "InstallFailedState", 6);
    }

    @Override
    public boolean canInstall(String reason) {
        return true;
    }

    @Override
    public boolean isInstallStatus() {
        return true;
    }

    @Override
    public boolean canDownload(String reason) {
        return true;
    }
}
