/*
 * Callback fired after an instance has replaced its plugin state.
 */
package org.velreren.video.module.plugincenter.exbean;

public interface PluginObserver {
    void onPluginStateChanged(OnLineInstance instance);
}
