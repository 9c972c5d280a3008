/*
 * A plugin whose file is downloading, at level 1. Because onRestore returns false, a cached
 * DownloadingState read back after a restart does not count as holding.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * Its file is being downloaded.
 */
public class DownloadingState extends BasePluginState {

    public DownloadingState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "DownloadingState", 1);
    }

    @Override
    public boolean onRestore() {
        return false;
    }
}
