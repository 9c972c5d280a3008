/*
 * Wraps a plugin's own instance (mSelfInstance) together with the plugins named in its
 * comma-separated plugin_refs, and presents them as one plugin whose visible state also depends on
 * those relied-upon plugins. Each switchTo method first forwards the transition to the wrapped
 * instance, then sets this wrapper's own state and notifies its observer. Relied plugins are
 * gathered into mReliedPlugins when the plugin list or a plugin's state changes, and
 * updatePluginState then recomputes the wrapper's state and may ask the AppProxy to install.
 * Private state subclasses make download and install checks consult the relied plugins, and the
 * byte counters add the relied plugins' sizes to the wrapper's own.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.qson.assist.QSONException;
import com.velreren.qson.assist.QsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.velreren.pluginlibrary.pm.PluginLiteInfo;
import org.velreren.pluginlibrary.utils.PluginLog;
import org.velreren.video.module.plugincenter.exbean.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.state.BasePluginState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadFailedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadPausedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadingState;
import org.velreren.video.module.plugincenter.exbean.state.InstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;
import org.velreren.video.module.plugincenter.exbean.state.InstallingState;
import org.velreren.video.module.plugincenter.exbean.state.OffLineState;
import org.velreren.video.module.plugincenter.exbean.state.OriginalState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.UninstalledState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallingState;

public class RelyOnInstance extends OnLineInstance implements PluginObserver {
    private static final String TAG = "RelyOnInstance";
    /**
     * The wrapped instance that every transition is forwarded to first; its state decides which
     * branch updatePluginState takes, and loadSdcardInstance/unloadSdcardInstance replace it.
     */
    public OnLineInstance mSelfInstance;
    /**
     * Relied-upon plugins keyed by package name. This class only adds entries, in
     * onPluginListChanged and onPluginStateChanged, so an entry stays after its package name
     * disappears from plugin_refs.
     */
    public Map<String, CertainPlugin> mReliedPlugins = new HashMap<>();

    /**
     * Builds the wrapped instance from the raw object with the "self_class.name" key, then hands
     * it to the copying constructor below.
     */
    public RelyOnInstance(CertainPlugin certainPlugin, Object obj) {
        this(certainPlugin, OnLineInstance.create(certainPlugin, obj, "self_class.name"));
    }

    /**
     * Copies the wrapped instance's metadata field by field so that the wrapper reports the same
     * id, version, URLs, paths and plugin_refs; a field missing from this list keeps whatever the
     * superclass constructor set.
     */
    public RelyOnInstance(CertainPlugin certainPlugin, OnLineInstance onLineInstance) {
        super(certainPlugin);
        this.mPluginDownloadObject = onLineInstance.mPluginDownloadObject;
        this.id = onLineInstance.id;
        this.name = onLineInstance.name;
        this.plugin_type = onLineInstance.plugin_type;
        this.crc = onLineInstance.crc;
        this.scrc = onLineInstance.scrc;
        this.type = onLineInstance.type;
        this.ver = onLineInstance.ver;
        this.desc = onLineInstance.desc;
        this.icon_url = onLineInstance.icon_url;
        this.plugin_icon_url = onLineInstance.plugin_icon_url;
        this.h5_url = onLineInstance.h5_url;
        this.url = onLineInstance.url;
        this.isAllowUninstall = onLineInstance.isAllowUninstall;
        this.autoUninstall = onLineInstance.autoUninstall;
        this.pluginTotalSize = onLineInstance.pluginTotalSize;
        this.local = onLineInstance.local;
        this.start_icon = onLineInstance.start_icon;
        this.upgrade_type = onLineInstance.upgrade_type;
        this.invisible = onLineInstance.invisible;
        this.mSuffixType = onLineInstance.mSuffixType;
        this.packageName = onLineInstance.packageName;
        this.plugin_gray_ver = onLineInstance.plugin_gray_ver;
        this.plugin_ver = onLineInstance.plugin_ver;
        this.plugin_refs = onLineInstance.plugin_refs;
        this.is_base = onLineInstance.is_base;
        this.allowedDownloadMobile = onLineInstance.allowedDownloadMobile;
        this.allowedDownloadAuto = onLineInstance.allowedDownloadAuto;
        this.updateFrequency = onLineInstance.updateFrequency;
        this.previousAllowedDownloadMobile = onLineInstance.previousAllowedDownloadMobile;
        this.srcApkPath = onLineInstance.srcApkPath;
        this.srcApkPkgName = onLineInstance.srcApkPkgName;
        this.srcApkVersion = onLineInstance.srcApkVersion;
        this.pluginPath = onLineInstance.pluginPath;
        this.support_min_version = onLineInstance.support_min_version;
        this.is_deliver_startup = onLineInstance.is_deliver_startup;
        this.md5 = onLineInstance.md5;
        this.patch_url = onLineInstance.patch_url;
        this.patch_md5 = onLineInstance.patch_md5;
        this.patches = onLineInstance.patches;
        this.mergeBaseVer = onLineInstance.mergeBaseVer;
        this.priority = onLineInstance.priority;
        this.recoveryMode = onLineInstance.recoveryMode;
        this.fromSource = onLineInstance.fromSource;
        // Must run after the copy: the replayed transitions read fields such as packageName and
        // pluginPath, and updatePluginState needs plugin_refs-derived data and mPluginState.
        switchToCorrespondingState(onLineInstance);
    }

    /**
     * Stores the wrapped instance and replays its current state through this class's own switchTo
     * methods, so each replay is forwarded back into the wrapped instance with the same reason and
     * this wrapper gets the matching Rely* state. If the wrapped instance or its state is null,
     * the wrapper's state is left as it was. The instanceof checks run in the order written and
     * the first match wins.
     */
    private void switchToCorrespondingState(OnLineInstance onLineInstance) {
        this.mSelfInstance = onLineInstance;
        OnLineInstance observedInstance = this.mSelfInstance;
        // Unregisters the wrapped instance's observer only when one is set, and does so before any
        // state is replayed below.
        if (!(observedInstance == null || observedInstance.mPluginObserver == null)) {
            observedInstance.unRegisterPluginObserver();
        }
        OnLineInstance selfInstance = this.mSelfInstance;
        if (selfInstance != null) {
            BasePluginState basePluginState = selfInstance.mPluginState;
            if (basePluginState != null) {
                if (basePluginState instanceof UninstallFailedState) {
                    switchToUninstallFailedState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to uninstallFailedState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof DownloadingState) {
                    // Download-related states also pass the wrapped instance's download object, so
                    // the wrapper ends up sharing it.
                    switchToDownloadingState(basePluginState.mStateReason, selfInstance.mPluginDownloadObject);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to downloadingState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof DownloadPausedState) {
                    switchToDownloadPausedState(basePluginState.mStateReason, selfInstance.mPluginDownloadObject);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to downloadPausedState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof DownloadedState) {
                    // A downloaded wrapped instance does not make the wrapper downloaded directly:
                    // switchToDownloadedState runs updatePluginState, which checks the relied
                    // plugins first.
                    switchToDownloadedState(basePluginState.mStateReason, selfInstance.mPluginDownloadObject);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to downloadedState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof DownloadFailedState) {
                    switchToDownloadFailedState(basePluginState.mStateReason, selfInstance.mPluginDownloadObject);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to downloadFailState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof InstallingState) {
                    switchToInstallingState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to installingState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof InstalledState) {
                    // The same applies to installed: the wrapper becomes installed only if
                    // updatePluginState finds every relied plugin ready.
                    switchToInstalledState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to installedState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof InstallFailedState) {
                    switchToInstallFailedState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to installFailState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof UninstallingState) {
                    switchToUninstallingState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to uninstallIngState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof UninstalledState) {
                    switchToUninstalledState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to uninstalledState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof OriginalState) {
                    switchToOriginalState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to originalState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                } else if (basePluginState instanceof OffLineState) {
                    switchToOffLineState(basePluginState.mStateReason);
                    PluginLog.formatLog(TAG, "switchToCorrespondingState:%s switch to offlineState reason:%s", selfInstance.packageName, selfInstance.mPluginState.mStateReason);
                }
            }
        }
    }

    @Override
    public void switchToOffLineState(String reason) {
        // mSelfInstance is dereferenced here without a null check, so this transition expects a
        // wrapped instance to be present.
        this.mSelfInstance.switchToOffLineState(reason);
        PluginLog.formatLog(TAG, "switchToOffLineState:%s reason:%s", this.mSelfInstance.packageName, reason);
        // Goes offline at once, whatever the relied plugins are doing, and notifies the observer
        // on every call, unlike updatePluginState, which notifies only on a level change.
        this.mPluginState = new OffLineState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToOriginalState(String reason) {
        // This is the one transition that tolerates a null wrapped instance; the wrapper still
        // moves to its original state.
        OnLineInstance onLineInstance = this.mSelfInstance;
        if (onLineInstance != null) {
            onLineInstance.switchToOriginalState(reason);
            PluginLog.formatLog(TAG, "switchToOriginalState:%s reason:%s", this.mSelfInstance.packageName, reason);
        }
        // Uses RelyOriginalState, so later download checks also require each relied plugin to pass
        // canReliedUponDownload.
        this.mPluginState = new RelyOriginalState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToUninstalledState(String reason) {
        this.mSelfInstance.switchToUninstalledState(reason);
        PluginLog.formatLog(TAG, "switchToUninstalledState:%s reason:%s", this.mSelfInstance.packageName, reason);
        // Uses RelyOnUninstalledState so that a download from this state is refused while any
        // relied plugin cannot be downloaded.
        this.mPluginState = new RelyOnUninstalledState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToDownloadFailedState(String reason, PluginDownloadObject pluginDownloadObject) {
        this.mSelfInstance.switchToDownloadFailedState(reason, pluginDownloadObject);
        PluginLog.formatLog(TAG, "switchToDownloadFailedState:%s reason:%s", this.mSelfInstance.packageName, reason);
        // Takes over the download object so that the wrapper reports the same download as the
        // wrapped instance.
        this.mPluginDownloadObject = pluginDownloadObject;
        this.mPluginState = new DownloadFailedState(this, reason);
        // errorCode is read after the wrapped instance has switched, so the wrapper carries
        // whatever error code that transition left.
        this.errorCode = this.mSelfInstance.errorCode;
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToDownloadingState(String reason, PluginDownloadObject pluginDownloadObject) {
        this.mSelfInstance.switchToDownloadingState(reason, pluginDownloadObject);
        PluginLog.formatLog(TAG, "switchToDownloadingState:%s reason:%s", this.mSelfInstance.packageName, reason);
        this.mPluginDownloadObject = pluginDownloadObject;
        // Uses RelyDownloadingState, whose canDownload looks only at the relied plugins.
        this.mPluginState = new RelyDownloadingState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToDownloadPausedState(String reason, PluginDownloadObject pluginDownloadObject) {
        this.mSelfInstance.switchToDownloadPausedState(reason, pluginDownloadObject);
        // Unlike the other transitions, this log line does not record the reason.
        PluginLog.formatLog(TAG, "switchToDownloadPausedState:%s", this.mSelfInstance.packageName);
        this.mPluginDownloadObject = pluginDownloadObject;
        this.mPluginState = new DownloadPausedState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToDownloadedState(String reason, PluginDownloadObject pluginDownloadObject) {
        this.mSelfInstance.switchToDownloadedState(reason, pluginDownloadObject);
        PluginLog.formatLog(TAG, "switchToDownloadPausedState:%s reason:%s", this.mSelfInstance.packageName, reason);
        this.mPluginDownloadObject = pluginDownloadObject;
        // pluginPath is copied from the wrapped instance after it has switched, so the wrapper
        // points at the freshly downloaded file.
        this.pluginPath = this.mSelfInstance.pluginPath;
        // shouldInstall is false, so this path only recomputes state and never starts an install
        // itself; the observer hears of it only if the state level changes.
        updatePluginState(reason, false);
    }

    @Override
    public void switchToInstallingState(String reason) {
        this.mSelfInstance.switchToInstallingState(reason);
        PluginLog.formatLog(TAG, "switchToInstallingState:%s reason:%s", this.mSelfInstance.packageName, reason);
        this.mPluginState = new InstallingState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToInstallFailedState(String reason) {
        this.mSelfInstance.switchToInstallFailedState(reason);
        PluginLog.formatLog(TAG, "switchToInstallFailedState:%s reason:%s", this.mSelfInstance.packageName, reason);
        this.mPluginState = new InstallFailedState(this, reason);
        this.errorCode = this.mSelfInstance.errorCode;
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToInstalledState(String reason) {
        this.mSelfInstance.switchToInstalledState(reason);
        PluginLog.formatLog(TAG, "switchToInstalledState:%s reason:%s", this.mSelfInstance.packageName, reason);
        // The wrapper's state is recomputed rather than set: with the wrapped instance installed,
        // updatePluginState sets InstalledState only when every relied plugin passes
        // canReliedUponInstalled.
        updatePluginState(reason, false);
    }

    @Override
    public void switchToUninstallingState(String reason) {
        this.mSelfInstance.switchToUninstallingState(reason);
        PluginLog.formatLog(TAG, "switchToUninstallingState:%s reason:%s", this.mSelfInstance.packageName, reason);
        this.mPluginState = new UninstallingState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void switchToUninstallFailedState(String reason) {
        this.mSelfInstance.switchToUninstallFailedState(reason);
        PluginLog.formatLog(TAG, "switchToUninstallFailedState:%s reason:%s", this.mSelfInstance.packageName, reason);
        this.mPluginState = new UninstallFailedState(this, reason);
        PluginObserver pluginObserver = this.mPluginObserver;
        if (pluginObserver != null) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public void setAppProxy(AppProxy appProxy) {
        // Passes the same proxy to the wrapped instance, so both report to one AppProxy.
        super.setAppProxy(appProxy);
        OnLineInstance onLineInstance = this.mSelfInstance;
        if (onLineInstance != null) {
            onLineInstance.setAppProxy(appProxy);
        }
    }

    /**
     * Does nothing; relied plugins are collected in onPluginListChanged instead.
     */
    public void onPluginListFetched(boolean success, Map<String, CertainPlugin> map) {
    }

    /**
     * Splits plugin_refs on commas without trimming and looks each piece up in the map, so "a, b"
     * looks up "a" and " b". Matches are stored under the plugin's own package name. For example,
     * refs "a,b" with only "a" in the map add one entry, set found, and run updatePluginState with
     * shouldInstall true, which may start an install.
     */
    public void onPluginListChanged(Map<String, CertainPlugin> map) {
        String[] split = this.plugin_refs.split(",");
        boolean found = false;
        for (String ref : split) {
            CertainPlugin certainPlugin = map.get(ref);
            if (certainPlugin != null) {
                this.mReliedPlugins.put(certainPlugin.getPackageName(), certainPlugin);
                found = true;
            }
        }
        if (found) {
            // This log reads mSelfInstance.packageName without the null check that
            // onPluginStateChanged makes.
            PluginLog.formatLog(TAG, "onPluginListChanged : pluginPackage:%s", this.mSelfInstance.packageName);
            updatePluginState("onPluginListChanged", true);
        }
    }

    /**
     * Called when an observed plugin changes. It records the plugin only if its package name
     * equals one plugin_refs piece exactly, storing it under that ref. A change from a plugin not
     * in plugin_refs does nothing at all.
     */
    @Override
    public void onPluginStateChanged(OnLineInstance onLineInstance) {
        String[] split = this.plugin_refs.split(",");
        boolean found = false;
        for (String ref : split) {
            if (ref.equals(onLineInstance.packageName)) {
                // If plugin_refs repeats a name, the same entry is simply overwritten, so there
                // are no duplicates.
                this.mReliedPlugins.put(ref, onLineInstance.certainPlugin);
                found = true;
            }
        }
        if (found) {
            OnLineInstance selfInstance = this.mSelfInstance;
            if (selfInstance != null) {
                PluginLog.formatLog(TAG, "onPluginStateChanged : pluginPackage:%s", selfInstance.packageName);
            }
            updatePluginState("onPluginStateChanged", true);
        }
    }

    /**
     * Uses the same exact comma-split matching as onPluginStateChanged but records nothing; a null
     * packageName never matches, because the split pieces are never null.
     */
    public boolean careAbout(OnLineInstance onLineInstance) {
        for (String ref : Arrays.asList(this.plugin_refs.split(","))) {
            if (TextUtils.equals(ref, onLineInstance.packageName)) {
                return true;
            }
        }
        return false;
    }

    public void unRegisterSelf() {
        AppProxy appProxy = this.mAppProxy;
        if (appProxy != null) {
            // Only detaches when a proxy was set; otherwise there is nothing to undo.
            appProxy.unRegister(this);
        }
    }

    @Override
    public void combine(PluginLiteInfo pluginLiteInfo) {
        // Lets the superclass merge the installed-package info into this wrapper first, then
        // copies the resulting source-APK fields into the wrapped instance so that both agree.
        super.combine(pluginLiteInfo);
        OnLineInstance onLineInstance = this.mSelfInstance;
        onLineInstance.srcApkPath = this.srcApkPath;
        onLineInstance.srcApkPkgName = this.srcApkPkgName;
        onLineInstance.srcApkVersion = this.srcApkVersion;
    }

    /**
     * Recomputes the wrapper's state from the wrapped instance and the relied plugins.
     * basePluginState holds the state from before the change and is compared by level at the end.
     * The downloaded branch needs level at most 4 (or offline) with the wrapped instance
     * downloaded; the installed branch needs level at most 7 (or offline) with it installed. If
     * neither applies, the state is kept, but the install check still runs.
     */
    private void updatePluginState(String reason, boolean shouldInstall) {
        PluginLog.formatLog(TAG, "updatePluginState: reason:%s, shouldInstall:%s", reason, String.valueOf(shouldInstall));
        BasePluginState basePluginState = this.mPluginState;
        // mPluginState is dereferenced without a check, so a state must already be set before this
        // runs.
        if ((basePluginState.mStateLevel <= 4 || basePluginState instanceof OffLineState)
                && this.mSelfInstance.mPluginState instanceof DownloadedState) {
            if (PluginLog.isDebug()) {
                PluginLog.formatLog(TAG, "updatePluginState:mPluginState.mStateLevel:%d, mPluginState is offline:%s, mSelf is downloaded:%s", Integer.valueOf(this.mPluginState.mStateLevel), String.valueOf(this.mPluginState instanceof OffLineState), String.valueOf(this.mSelfInstance.mPluginState instanceof DownloadedState));
            }
            boolean allReliedReady = true;
            String failedReason = null;
            boolean reliedOffline = false;
            // Stops at the first relied-upon plugin that failed or is offline
            for (Map.Entry<String, CertainPlugin> entry : this.mReliedPlugins.entrySet()) {
                OnLineInstance displayedInstance = entry.getValue().getDisplayedInstance();
                // Ready plugins are skipped. A plugin that is neither ready, failed nor offline is
                // logged and the loop goes on, so a later failed or offline plugin can still
                // decide the outcome. HashMap order is unspecified, so with one failed and one
                // offline plugin either result may win.
                if (displayedInstance.mPluginState.canReliedUponDownloaded(reason)) {
                    PluginLog.debugLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", displayedInstance.packageName, displayedInstance.mPluginState.toString());
                    continue;
                }
                allReliedReady = false;
                BasePluginState reliedState = displayedInstance.mPluginState;
                if (reliedState instanceof DownloadFailedState) {
                    failedReason = "Relied upon " + displayedInstance.packageName + " download failed due to " + displayedInstance.mPluginState.mStateReason;
                    break;
                }
                if (reliedState instanceof OffLineState) {
                    reliedOffline = true;
                    break;
                }
                PluginLog.errorLog(TAG, "Relied upon " + displayedInstance.packageName + " not downloaded ready and with state " + displayedInstance.mPluginState.mStateLevel);
                PluginLog.debugLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", displayedInstance.packageName, displayedInstance.mPluginState.toString());
            }
            // Precedence: all ready, then download failed, then offline, then back online if the
            // wrapper was offline, else unchanged. An empty mReliedPlugins leaves allReliedReady
            // true, so the wrapper becomes RelyDownloadedState straight away.
            if (allReliedReady) {
                PluginLog.formatLog(TAG, "updatePluginState canReliedUpon is true, all plugins are downloaded", new Object[0]);
                this.mPluginState = new RelyDownloadedState(this, reason);
            } else if (!TextUtils.isEmpty(failedReason)) {
                PluginLog.formatLog(TAG, "updatePluginState reliedUponDownloadFailed:%s", failedReason);
                // The failure reason names the relied package and its own reason, for example
                // "Relied upon x download failed due to timeout".
                this.mPluginState = new DownloadFailedState(this, failedReason);
            } else if (reliedOffline) {
                PluginLog.formatLog(TAG, "updatePluginState: relied upon is offline", new Object[0]);
                this.mPluginState = new OffLineState(this, "relied upon is offline");
            } else if (this.mPluginState instanceof OffLineState) {
                PluginLog.formatLog(TAG, "updatePluginState: relied upon is back online", new Object[0]);
                this.mPluginState = new RelyOriginalState(this, "relied upon is back online");
            } else {
                PluginLog.errorLog(TAG, "updatePluginState: reliedUpon not ready");
            }
        } else if ((basePluginState.mStateLevel <= 7 || basePluginState instanceof OffLineState)
                && this.mSelfInstance.mPluginState instanceof InstalledState) {
            if (PluginLog.isDebug()) {
                PluginLog.formatLog(TAG, "updatePluginState: mPluginState.mStateLevel:%d, mPluginState is offline:%s, mSelf is installed:%s", Integer.valueOf(this.mPluginState.mStateLevel), String.valueOf(this.mPluginState instanceof OffLineState), String.valueOf(this.mSelfInstance.mPluginState instanceof InstalledState));
            }
            boolean allReliedReady = true;
            String failedReason = null;
            boolean reliedOffline = false;
            // Stops at the first relied-upon plugin that failed or is offline
            for (Map.Entry<String, CertainPlugin> entry : this.mReliedPlugins.entrySet()) {
                OnLineInstance displayedInstance = entry.getValue().getDisplayedInstance();
                // Same scan as above, but it uses the installed readiness check and treats
                // InstallFailedState as the failure that stops it.
                if (displayedInstance.mPluginState.canReliedUponInstalled(reason)) {
                    PluginLog.debugLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", displayedInstance.packageName, displayedInstance.mPluginState.toString());
                    continue;
                }
                allReliedReady = false;
                BasePluginState reliedState = displayedInstance.mPluginState;
                if (reliedState instanceof InstallFailedState) {
                    failedReason = "Relied upon " + displayedInstance.packageName + " install failed due to " + displayedInstance.mPluginState.mStateReason;
                    break;
                }
                if (reliedState instanceof OffLineState) {
                    reliedOffline = true;
                    break;
                }
                PluginLog.errorLog(TAG, "Relied upon " + displayedInstance.packageName + " not installed ready and with state " + displayedInstance.mPluginState.mStateLevel);
                PluginLog.debugLog(TAG, "updatePluginState reliedUpon pkg: %s, state: %s", displayedInstance.packageName, displayedInstance.mPluginState.toString());
            }
            if (allReliedReady) {
                PluginLog.formatLog(TAG, "updatePluginState canReliedUpon is true!", new Object[0]);
                // A plain InstalledState rather than a Rely* subclass, so the installed wrapper's
                // checks no longer consult the relied plugins.
                this.mPluginState = new InstalledState(this, reason);
            } else if (!TextUtils.isEmpty(failedReason)) {
                PluginLog.formatLog(TAG, "updatePluginState reliedUponInstallFailed:%s", failedReason);
                this.mPluginState = new InstallFailedState(this, failedReason);
            } else if (reliedOffline) {
                PluginLog.formatLog(TAG, "updatePluginState: relied upon is offline", new Object[0]);
                this.mPluginState = new OffLineState(this, "relied upon is offline");
            } else if (this.mPluginState instanceof OffLineState) {
                PluginLog.formatLog(TAG, "updatePluginState: relied upon is back online", new Object[0]);
                this.mPluginState = new RelyOriginalState(this, "relied upon is back online");
            } else {
                PluginLog.errorLog(TAG, "updatePluginState: reliedUpon not ready");
            }
        }
        if (PluginLog.isDebug()) {
            PluginLog.formatLog(TAG, "updatePluginState: mPluginState.canIntall:%s,reason:%s", String.valueOf(this.mPluginState.canInstall(reason)), reason);
        }
        // Installs only when the caller asked for it (the two relied-plugin callbacks pass true)
        // and the new state allows it; a missing proxy is logged, not raised.
        if (shouldInstall && this.mPluginState.canInstall(reason)) {
            AppProxy appProxy = this.mAppProxy;
            if (appProxy != null) {
                appProxy.installPlugin(this, reason);
            } else {
                PluginLog.errorLog(TAG, "updatePluginState, should install plugin but appProxy is null");
            }
        }
        PluginObserver pluginObserver = this.mPluginObserver;
        // Compares levels with the state captured at entry, so replacing one state with another at
        // the same level is not reported to the observer.
        if (pluginObserver != null && basePluginState.mStateLevel != this.mPluginState.mStateLevel) {
            pluginObserver.onPluginStateChanged(this);
        }
    }

    @Override
    public long getDownloadTotalBytes() {
        // Adds the displayed instance of each relied plugin to the wrapped instance's total; for
        // example, 10 MB of its own plus relied plugins of 5 MB and 3 MB gives 18 MB, so progress
        // covers the whole set.
        long downloadTotalBytes = this.mSelfInstance.getDownloadTotalBytes();
        for (Map.Entry<String, CertainPlugin> entry : this.mReliedPlugins.entrySet()) {
            downloadTotalBytes += entry.getValue().getDisplayedInstance().getDownloadTotalBytes();
        }
        return downloadTotalBytes;
    }

    @Override
    public long getDownloadedBytes() {
        // Summed over the same instances as getDownloadTotalBytes, so downloaded/total stays a
        // consistent ratio.
        long downloadedBytes = this.mSelfInstance.getDownloadedBytes();
        for (Map.Entry<String, CertainPlugin> entry : this.mReliedPlugins.entrySet()) {
            downloadedBytes += entry.getValue().getDisplayedInstance().getDownloadedBytes();
        }
        return downloadedBytes;
    }

    /**
     * Returns true as soon as a relied plugin's displayed instance is null or in OffLineState: a
     * null instance skips the inner check and falls through to return true. An empty map gives
     * false; a null state counts as online.
     */
    public boolean isReliedUponOffline() {
        for (Map.Entry<String, CertainPlugin> entry : this.mReliedPlugins.entrySet()) {
            OnLineInstance displayedInstance = entry.getValue().getDisplayedInstance();
            if (displayedInstance != null) {
                BasePluginState basePluginState = displayedInstance.mPluginState;
                if (basePluginState == null || !(basePluginState instanceof OffLineState)) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canOffLine(String reason) {
        // Whether the plugin may go offline is decided by the wrapped instance alone; the relied
        // plugins are not consulted.
        return this.mSelfInstance.canOffLine(reason);
    }

    @Override
    public boolean allowedDownloadNotUnderWifi(Context context, boolean enabled) {
        // The superclass computes the answer on this wrapper; afterwards this wrapper's
        // previousAllowedDownloadMobile is copied into the wrapped instance to keep the two in
        // step.
        boolean allowedDownloadNotUnderWifi = super.allowedDownloadNotUnderWifi(context, enabled);
        this.mSelfInstance.previousAllowedDownloadMobile = this.previousAllowedDownloadMobile;
        return allowedDownloadNotUnderWifi;
    }

    @Override
    public boolean isFromSdcard() {
        // SD-card origin is judged by the type of the wrapped instance, not of the wrapper.
        return this.mSelfInstance instanceof SdcardInstance;
    }

    @Override
    public OnLineInstance unloadSdcardInstance() {
        OnLineInstance onLineInstance = this.mSelfInstance;
        // Only an SD-card wrapped instance is unwrapped, to its inner online instance, with
        // pluginPath refreshed from it; otherwise nothing changes. The wrapper itself is returned
        // either way, so callers keep using it.
        if (onLineInstance instanceof SdcardInstance) {
            this.mSelfInstance = ((SdcardInstance) onLineInstance).mOnLineInstance;
            this.pluginPath = this.mSelfInstance.pluginPath;
        }
        return this;
    }

    @Override
    public OnLineInstance loadSdcardInstance(SdcardInstance sdcardInstance) {
        // Swaps in the SD-card instance and its path, keeping the relied plugins and the wrapper's
        // state as they are.
        this.mSelfInstance = sdcardInstance;
        this.pluginPath = sdcardInstance.pluginPath;
        return this;
    }

    @Override
    public OnLineInstance update(OnLineInstance onLineInstance) {
        OnLineInstance selfInstance = this.mSelfInstance;
        // The wrapped instance is updated first, then the superclass; each may return null. A
        // mismatch between the two is only logged.
        OnLineInstance selfUpdated = selfInstance.update(onLineInstance);
        OnLineInstance superUpdated = super.update(onLineInstance);
        if (selfUpdated != null && superUpdated == null) {
            PluginLog.errorLog(TAG, "RelyOnInstance update conflict, self not null, super null");
        } else if (selfUpdated == null && superUpdated != null) {
            PluginLog.errorLog(TAG, "RelyOnInstance update conflict, self null, super not null");
        }
        // The superclass result wins whenever it is non-null; the wrapped instance's result is the
        // fallback.
        if (superUpdated != null) {
            return superUpdated;
        }
        return selfUpdated;
    }

    @Override
    public String toString() {
        // Appends the wrapped instance's class name and state, so a log line shows both the
        // wrapper's state and the wrapped one.
        return super.toString() + ", mSelfInstance=" + this.mSelfInstance.getClass().getSimpleName() + ", " + this.mSelfInstance.mPluginState;
    }

    @Override
    public boolean isSupportMinVersion() {
        return this.mSelfInstance.isSupportMinVersion();
    }

    @Override
    protected QsonObject toQson(Class cls) {
        // Serializes the wrapped instance, passing RelyOnInstance.class instead of cls, then adds
        // the wrapper's own state under prefixed keys. A QSONException part-way through leaves the
        // earlier keys in place, and the object is still returned.
        QsonObject qson = this.mSelfInstance.toQson(RelyOnInstance.class);
        try {
            qson.put("RelyOnInstance.mPluginState.name", (Object) this.mPluginState.getName());
            qson.put("RelyOnInstance.mPluginState.class_name", (Object) this.mPluginState.getClass().getName());
            qson.put("RelyOnInstance.mPluginState.mStateReason", (Object) this.mPluginState.mStateReason);
            qson.putInt("RelyOnInstance.mPluginState.mStateLevel", this.mPluginState.mStateLevel);
        } catch (QSONException e) {
            e.printStackTrace();
        }
        return qson;
    }

    /**
     * Uninstalled state that also requires every relied plugin to allow a download.
     */
    private class RelyOnUninstalledState extends UninstalledState {
        public RelyOnUninstalledState(OnLineInstance onLineInstance, String reason) {
            super(onLineInstance, reason);
        }

        @Override
        public boolean canDownload(String reason) {
            // Relied plugins are checked before the inherited rule, so one that fails
            // canReliedUponDownload blocks the download even when the superclass would allow it;
            // with no relied plugins, the superclass decides alone.
            for (Map.Entry<String, CertainPlugin> entry : RelyOnInstance.this.mReliedPlugins.entrySet()) {
                OnLineInstance displayedInstance = entry.getValue().getDisplayedInstance();
                if (!displayedInstance.mPluginState.canReliedUponDownload(reason)) {
                    PluginLog.downloadLog("UninstalledState", "plugin %s RelyOnUninstalledState, has relied plugin %s offline, that can not be downloaded", this.mOnLineInstance.packageName, displayedInstance.packageName);
                    return false;
                }
            }
            return super.canDownload(reason);
        }
    }

    /**
     * Original state whose download check also requires every relied plugin to allow a download.
     */
    private class RelyOriginalState extends OriginalState {
        public RelyOriginalState(OnLineInstance onLineInstance, String reason) {
            super(onLineInstance, reason);
        }

        @Override
        public boolean canDownload(String reason) {
            // The inherited rule runs first, and the relied plugins are scanned only if it allows
            // the download; the first relied plugin that fails canReliedUponDownload turns the
            // result to false.
            boolean canDownload = super.canDownload(reason);
            if (canDownload) {
                Iterator<Map.Entry<String, CertainPlugin>> it = RelyOnInstance.this.mReliedPlugins.entrySet().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    OnLineInstance displayedInstance = it.next().getValue().getDisplayedInstance();
                    if (!displayedInstance.mPluginState.canReliedUponDownload(reason)) {
                        PluginLog.downloadLog("OriginalState", "plugin %s RelyOriginalState, has relied plugin %s offline, that can not be downloaded", this.mOnLineInstance.packageName, displayedInstance.packageName);
                        canDownload = false;
                        break;
                    }
                }
            }
            return canDownload;
        }
    }

    /**
     * Downloaded state that defers to the wrapped instance and then to the relied plugins before
     * reporting that an install may proceed.
     */
    private class RelyDownloadedState extends DownloadedState {
        public RelyDownloadedState(OnLineInstance onLineInstance, String reason) {
            super(onLineInstance, reason);
        }

        @Override
        public int canInstallExt(String reason) {
            BasePluginState basePluginState = RelyOnInstance.this.mSelfInstance.mPluginState;
            // Any result other than 1 from the wrapped instance's state is returned unchanged;
            // only a 1 goes on to the relied-plugin check below.
            int canInstallExt = basePluginState.canInstallExt(reason);
            if (canInstallExt != 1) {
                RelyOnInstance relyOnInstance = RelyOnInstance.this;
                // If the wrapped instance's state object changed during that call, the wrapper
                // replays the new state so that the two stay in step before the result is
                // returned.
                if (relyOnInstance.mSelfInstance.mPluginState != basePluginState) {
                    relyOnInstance.switchToCorrespondingState(relyOnInstance.mSelfInstance);
                }
                return canInstallExt;
            }
            for (Map.Entry<String, CertainPlugin> entry : RelyOnInstance.this.mReliedPlugins.entrySet()) {
                OnLineInstance displayedInstance = entry.getValue().getDisplayedInstance();
                // The first relied plugin that fails canReliedUponInstall makes the result 0; if
                // all pass, the wrapped instance's 1 is returned.
                if (!displayedInstance.mPluginState.canReliedUponInstall(reason)) {
                    PluginLog.installLog("DownloadedState", "plugin %s RelyDownloadedState, has relied plugin %s offline, that can not be installed", this.mOnLineInstance.packageName, displayedInstance.packageName);
                    return 0;
                }
            }
            return canInstallExt;
        }
    }

    /**
     * Downloading state whose canDownload looks only at the relied plugins.
     */
    private class RelyDownloadingState extends DownloadingState {
        public RelyDownloadingState(OnLineInstance onLineInstance, String reason) {
            super(onLineInstance, reason);
        }

        @Override
        public boolean canDownload(String reason) {
            // Returns true at the first relied plugin that is installed or can itself be
            // downloaded, and false when none qualifies or the map is empty; neither the inherited
            // rule nor the wrapped instance is consulted.
            Iterator<Map.Entry<String, CertainPlugin>> it = RelyOnInstance.this.mReliedPlugins.entrySet().iterator();
            while (it.hasNext()) {
                BasePluginState basePluginState = it.next().getValue().getDisplayedInstance().mPluginState;
                if (basePluginState instanceof InstalledState) {
                    return true;
                }
                if (basePluginState.canDownload(reason)) {
                    return true;
                }
            }
            return false;
        }
    }
}
