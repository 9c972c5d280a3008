package org.velreren.video.module.plugincenter.exbean;

/**
 * The host side of the plugin centre: whether a plugin's process runs and may be killed (to
 * uninstall or update it), installing a plugin whose state allows it, and dropping an instance
 * the host no longer needs to watch.
 */
public interface AppProxy {
    boolean isPluginRunning(OnLineInstance instance);

    boolean canKillProcess(OnLineInstance instance);

    void installPlugin(OnLineInstance instance, String reason);

    void unRegister(OnLineInstance instance);
}
