/*
 * A plugin whose download was paused, at level 2. canDownload returns true so the download can be
 * resumed; the install and relied-upon-downloaded checks keep the base's false.
 */
package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * Its download was paused: it may go on.
 */
public class DownloadPausedState extends BasePluginState {

    public DownloadPausedState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "DownloadPausedState", 2);
    }

    @Override
    public boolean canDownload(String reason) {
        return true;
    }
}
