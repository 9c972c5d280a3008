/*
 * Declares plugin management keyed by a package-name String: launching, install and run-state
 * queries, version, size and library-path lookups, download and uninstall, schema-based
 * navigation, and observer registration.
 */
package org.velreren.video.module.api.plugincenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import org.velreren.video.module.plugincenter.exbean.PluginObserver;
import org.velreren.video.module.plugincenter.exbean.state.BasePluginState;

@Keep
public interface IPluginCenterApi {

    void startPlugin(Context context, String pluginPackageName, Intent intent);

    /**
     * Pair each registration with unregisterObserver on the same instance; the interface does not
     * say how duplicates are handled.
     */
    void registerObserver(PluginObserver observer);

    void unregisterObserver(PluginObserver observer);

    boolean isPluginInstalled(String pluginPackageName);

    BasePluginState getPluginState(String pluginPackageName);

    boolean isPluginRunning(String pluginPackageName);

    String getPluginVersion(String pluginPackageName);

    void goToPluginByReg(Context context, String pluginPackageName, String schema, Bundle bundle);

    void goToPluginBySchema(Context context, String schema);

    void uninstallPlugin(String pluginPackageName, String version);

    void downloadPlugin(String pluginPackageName, String version);

    /**
     * The size comes back as a long with no declared unit.
     */
    long getPluginPackageSize(String pluginPackageName);

    String getPluginLibPath(String pluginPackageName, String libName);

    boolean isPluginOffline(String pluginPackageName);

    boolean isPluginInAudit(String pluginPackageName);

    String getPluginGrayVersion(String pluginPackageName);

    boolean isCustomServiceDisabled(String pluginPackageName);

    void setCustomServiceStatus(String pluginPackageName, boolean disabled);
}
