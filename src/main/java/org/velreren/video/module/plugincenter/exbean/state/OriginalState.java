package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * Known from the plugin list, nothing done yet: it may be downloaded.
 */
public class OriginalState extends BasePluginState {

    public OriginalState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "OriginalState", 0);
    }

    @Override
    public boolean canDownload(String reason) {
        return true;
    }
}
