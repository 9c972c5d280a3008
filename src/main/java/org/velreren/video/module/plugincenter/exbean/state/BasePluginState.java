package org.velreren.video.module.plugincenter.exbean.state;

import org.velreren.video.module.plugincenter.exbean.OnLineInstance;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Where a plugin instance stands in its life (downloaded, installed ...) and what it may do next.
 * Levels order the states: 0 original, 1 downloading, 2 download paused, 3 download failed,
 * 4 downloaded, 5 installing, 6 install failed, 7 installed, 8 uninstalling, 9 uninstall failed,
 * 10 uninstalled, 11 offline.
 */
public abstract class BasePluginState implements Serializable {
    private static final long serialVersionUID = 1L;

    public final transient OnLineInstance mOnLineInstance;
    public final String name;
    public final int mStateLevel;
    public String mStateReason;
    public long mTime = System.currentTimeMillis();

    protected BasePluginState(OnLineInstance onLineInstance, String reason, String name, int level) {
        this.mOnLineInstance = onLineInstance;
        this.mStateReason = reason;
        this.name = name;
        this.mStateLevel = level;
    }

    /**
     * The state of that class name (one of this package's), or null when there is no such state.
     */
    public static BasePluginState create(OnLineInstance onLineInstance, String className, String reason) {
        if (className == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            if (!BasePluginState.class.isAssignableFrom(clazz)) {
                return null;
            }
            Constructor<?> constructor = clazz.getConstructor(OnLineInstance.class, String.class);
            return (BasePluginState) constructor.newInstance(onLineInstance, reason);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    /** Whether the plugin's file may be downloaded (again) now. */
    public boolean canDownload(String reason) {
        return false;
    }

    /** Whether the downloaded plugin may be installed now. */
    public boolean canInstall(String reason) {
        return false;
    }

    /** canInstall as a code: 1 it may be installed, 0 not. */
    public int canInstallExt(String reason) {
        return canInstall(reason) ? 1 : 0;
    }

    /** Whether a plugin that relies on this one may start downloading (not while this is offline). */
    public boolean canReliedUponDownload(String reason) {
        return true;
    }

    /** Whether this plugin's file is there for a plugin that relies on it. */
    public boolean canReliedUponDownloaded(String reason) {
        return false;
    }

    /** Whether a plugin that relies on this one may be installed (this one is or can be). */
    public boolean canReliedUponInstall(String reason) {
        return false;
    }

    /** Whether this plugin is installed for a plugin that relies on it. */
    public boolean canReliedUponInstalled(String reason) {
        return false;
    }

    /** A state an install starts from or runs in. */
    public boolean isInstallStatus() {
        return false;
    }

    /** Whether the state, read back from the cache, still holds (a running job does not outlive the process). */
    public boolean onRestore() {
        return true;
    }

    @Override
    public String toString() {
        return name + "{level=" + mStateLevel + ", reason=" + mStateReason + "}";
    }
}
