package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

/**
 * The plugin list no longer offers it: nothing may be done, nor by plugins relying on it.
 */
public class OffLineState extends BasePluginState {

    public OffLineState(OnLineInstance onLineInstance, String reason) {
        super(onLineInstance, reason, "OffLineState", 11);
    }

    @Override
    public boolean canReliedUponDownload(String reason) {
        return false;
    }
}
