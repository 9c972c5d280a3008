/*
 * A plugin whose download failed, at level 3, between paused (2) and downloaded (4). Only
 * canDownload is turned on, so a retry is allowed, while canInstall stays false.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * Its download failed: it may be tried again.
 */
public class DownloadFailedState extends BasePluginState {

    public DownloadFailedState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "DownloadFailedState", 3);
    }

    @Override
    public boolean canDownload(String reason) {
        return true;
    }
}
