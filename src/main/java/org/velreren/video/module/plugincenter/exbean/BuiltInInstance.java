/*
 * Models a plugin bundled in the app's assets. It is built from the same data as an online
 * instance, but its path is mapped to an asset URL. Its state switches install private state
 * subclasses: the downloaded one refuses restore, the failed one refuses download, and both answer
 * 1 from canInstallExt. canOffLine always answers false. switchToOriginalState returns to the
 * downloaded state, and each switch sets the new state before notifying any registered observer.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.text.TextUtils;

import org.velreren.video.module.plugincenter.exbean.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.state.DownloadedState;
import org.velreren.video.module.plugincenter.exbean.state.InstallFailedState;

public class BuiltInInstance extends OnLineInstance {
    private static final String BUILTIN_PLUGIN_DIR = "pluginapp";
    private static final String ASSETS_PREFIX = "file:///android_asset";

    public BuiltInInstance(CertainPlugin certainPlugin, Object obj) {
        super(certainPlugin, obj);
        fixPluginPath();
    }

    private void fixPluginPath() {
        if (TextUtils.isEmpty(pluginPath)) {
            if (!TextUtils.isEmpty(packageName)) {
                pluginPath = ASSETS_PREFIX + "/" + BUILTIN_PLUGIN_DIR + "/" + packageName + ".apk";
            }
        } else {
            if (!pluginPath.startsWith(ASSETS_PREFIX)) {
                pluginPath = ASSETS_PREFIX + "/" + (pluginPath.startsWith("/") ? pluginPath.substring(1) : pluginPath);
            }
        }
    }

    @Override
    public boolean canOffLine(String actionTag) {
        return false;
    }

    @Override
    public void switchToDownloadedState(String tag, PluginDownloadObject obj) {
        // Repeats the mapping so that a pluginPath replaced after construction is an asset URL
        // again before observers see the new state.
        fixPluginPath();
        mPluginState = new BuiltInDownloadedState(this, tag);
        if (this.mPluginObserver != null) {
            this.mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToInstallFailedState(String tag) {
        mPluginState = new BuiltInIntallFailedState(this, tag);
        if (this.mPluginObserver != null) {
            this.mPluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToOriginalState(String tag) {
        switchToDownloadedState(tag, null);
    }

    private class BuiltInDownloadedState extends DownloadedState {
        public BuiltInDownloadedState(OnLineInstance onLineInstance, String tag) {
            super(onLineInstance, tag);
        }

        @Override
        public boolean onRestore() {
            return false;
        }

        @Override
        public int canInstallExt(String tag) {
            return 1;
        }
    }

    private class BuiltInIntallFailedState extends InstallFailedState {
        public BuiltInIntallFailedState(OnLineInstance onLineInstance, String tag) {
            super(onLineInstance, tag);
        }

        @Override
        public boolean canDownload(String tag) {
            return false;
        }

        @Override
        public int canInstallExt(String tag) {
            return 1;
        }
    }
}
