package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * Its file is downloaded: it may be installed, and plugins relying on it have its file.
 */
public class DownloadedState extends BasePluginState {

    public DownloadedState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "DownloadedState", 4);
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
    public boolean canReliedUponDownloaded(String reason) {
        return true;
    }

    @Override
    public boolean canReliedUponInstall(String reason) {
        return true;
    }
}
