/*
 * Groups the instances of one plugin package, across versions and sources, in a synchronized list.
 * add keeps that list sorted ascending by OnLineInstance.compareTo, with fromSource breaking ties,
 * so the last element is treated as the highest version. from builds a group holding one instance
 * parsed from a JSON-like object. The selection methods scan from the end down to pick the
 * instance to display, download or install, gated on the highest instance's state level and on
 * isSupportMinVersion. replaceOnlineInstance swaps an entry in place and detaches the old one.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.velreren.pluginlibrary.utils.CpuAbiUtils;
import org.velreren.pluginlibrary.utils.PluginLog;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;

/**
 * manage the same plugin packageName which are diff on plugin version
 */
public class CertainPlugin implements Serializable {
    public final static String PLUGIN_SOURCE_ASSETS = "assets";
    public final static String PLUGIN_SOURCE_SDCARD = "sdcard";
    public final static String PLUGIN_SOURCE_NETWORK = "network";

    private String packageName = null;
    private Boolean is64Bit = false;
    //true is online
    private Boolean isFromNetwork = true;
    /**
     * Only add re-sorts and sets the back-reference. addAll sets neither, and set only rebinds, so
     * entries placed through them keep their positions. Index loops and iteration hold the list's
     * lock, as the synchronized wrapper requires.
     */
    public final List<OnLineInstance> mCertainInstances = Collections.synchronizedList(new OrderedArrayList());
    private boolean canBeReused;

    public CertainPlugin(String packageName) {
        this.packageName = packageName;
        this.is64Bit = CpuAbiUtils.is64Bit();
        this.isFromNetwork = true;
        this.canBeReused = false;
    }

    /**
     * Shares the same instance objects with the source group. Because addAll neither sorts nor
     * reassigns certainPlugin, those instances still point at the source group, and isFromNetwork
     * is reset to true.
     */
    public CertainPlugin(CertainPlugin certainPlugin) {
        this.packageName = certainPlugin.getPackageName();
        this.is64Bit = certainPlugin.getIs64Bit();
        this.isFromNetwork = true;
        this.canBeReused = false;
        this.mCertainInstances.addAll(certainPlugin.mCertainInstances);
    }

    public CertainPlugin(String packageName, Boolean isFromNetwork) {
        this.packageName = packageName;
        this.is64Bit = CpuAbiUtils.is64Bit();
        this.isFromNetwork = true;
        this.isFromNetwork = isFromNetwork;
        this.canBeReused = false;
    }

    public CertainPlugin(CertainPlugin certainPlugin, Boolean isFromNetwork) {
        this.packageName = certainPlugin.getPackageName();
        this.is64Bit = certainPlugin.getIs64Bit();
        this.isFromNetwork = isFromNetwork;
        this.canBeReused = false;
        this.mCertainInstances.addAll(certainPlugin.mCertainInstances);
    }

    /**
     * Returns null for a null object or an empty pak_name. A non-JSON object makes JsonWrapper
     * throw, and a null sourceType makes the String switch throw NullPointerException. An unknown
     * sourceType yields a group with no instances, and a non-empty plugin_refs wraps the instance
     * in RelyOnInstance.
     */
    public static CertainPlugin from(Object obj, String sourceType) {
        if (obj == null) {
            return null;
        }
        OnLineInstance ins = null;
        JsonWrapper json = new JsonWrapper(obj);
        String packageName = json.getString("pak_name");
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        CertainPlugin cp = new CertainPlugin(packageName);
        // fromSource breaks ties between instances of the same version
        switch (sourceType) {
            case CertainPlugin.PLUGIN_SOURCE_ASSETS:
                ins = new BuiltInInstance(cp, obj);
                // For equal versions the comparator orders assets (2) before sdcard (3) before
                // network (4). A network instance therefore sorts last and counts as highest.
                ins.fromSource = 2;
                break;

            case CertainPlugin.PLUGIN_SOURCE_SDCARD:
                ins = new SdcardInstance(cp, obj);
                ins.fromSource = 3;
                break;
            case CertainPlugin.PLUGIN_SOURCE_NETWORK:
                ins = new OnLineInstance(cp, obj);
                ins.fromSource = 4;
                break;
            default:
                break;
        }
        if (ins != null) {
            if (!TextUtils.isEmpty(ins.plugin_refs)) {
                ins = new RelyOnInstance(cp, ins);
            }
            cp.mCertainInstances.add(ins);
        }
        return cp;
    }

    class OrderedArrayList extends ArrayList<OnLineInstance> {
        @Override
        public boolean addAll(Collection<? extends OnLineInstance> c) {
            return super.addAll(c);
        }

        @Override
        public boolean add(OnLineInstance object) {
            // The back-reference is set before sorting. The whole list is re-sorted on every add,
            // and a compareTo tie falls back to fromSource: 2 minus 4 gives -2, which puts the
            // built-in instance first.
            boolean ret = super.add(object);
            object.certainPlugin = CertainPlugin.this;
            Collections.sort(this, new Comparator<OnLineInstance>() {
                @Override
                public int compare(OnLineInstance o1, OnLineInstance o2) {
                    int rs = o1.compareTo(o2);
                    return  rs == 0 ? o1.fromSource - o2.fromSource : rs;
                }
            });
            return ret;
        }

        @Override
        public OnLineInstance set(int index, OnLineInstance object) {
            OnLineInstance bean = super.set(index, object);
            object.certainPlugin = CertainPlugin.this;
            return bean;
        }
    }

    public OnLineInstance getDisplayedInstance() {
        return getDisplayedInstance(InstanceType.installedRet);
    }

    public OnLineInstance getDisplayedInstanceNew() {
        return getDisplayedInstance(InstanceType.canInstallRet);
    }

    private enum InstanceType {
        installedRet,
        canInstallRet,
        highestVersion
    }

    /**
     * If the list is empty or the highest state level is 7 or more, the scan is skipped and only
     * the highest-version fallback is left. The loop never stops at a match, so each candidate
     * ends as the qualifying instance with the lowest index.
     */
    public OnLineInstance getDisplayedInstance(InstanceType preferFlag) {
        OnLineInstance installedRet = null;
        OnLineInstance canInstallRet = null;
        OnLineInstance highestVersion = getHighestVersionInstance();
        if (highestVersion == null || highestVersion.mPluginState.mStateLevel >= 7) {
        } else {
            synchronized (mCertainInstances) {
                for (int i = mCertainInstances.size() - 1; i >= 0; i--) {
                    OnLineInstance instance = mCertainInstances.get(i);
                    if (instance != null && instance.isSupportMinVersion()) {
                        if (instance.mPluginState instanceof InstalledState) {
                            installedRet = instance;
                        } else if (isPluginCanBeInstalled(instance)) {
                            canInstallRet = instance;
                        }
                    }
                }
            }
        }
        // The cases fall through on purpose. With installed v1 and installable v2, installedRet
        // returns v1, while canInstallRet returns v2 because v1 compares below v2. If the
        // installable entry is not newer, control falls on to the highest version, and null comes
        // back only when the list is empty.
        switch (preferFlag) {
            case installedRet:
                if (installedRet != null) {
                    return installedRet;
                }
            case canInstallRet:
                if (installedRet != null && canInstallRet != null) {
                    if (installedRet.compareTo(canInstallRet) < 0) {
                        return canInstallRet;
                    }
                }
                if (installedRet == null && canInstallRet != null) {
                    return canInstallRet;
                }
            case highestVersion:
                if (highestVersion != null) {
                    return highestVersion;
                }
                break;
        }
        return null;
    }

    public OnLineInstance getNeedToDownloadInstance(String tag) {
        OnLineInstance highestVersionInstance = getHighestVersionInstance();
        if (highestVersionInstance != null) {
            if (highestVersionInstance.mPluginState.canDownload(tag) && highestVersionInstance.isSupportMinVersion()) {
                return highestVersionInstance;
            }
        }
        return null;
    }

    /**
     * Runs only while the highest entry's level is 0 to 6. Scanning from the top, the first
     * qualifying SdcardInstance wins at once; otherwise the highest qualifying entry is kept. With
     * [sdcard v1, online v2], both installable, sdcard v1 is returned.
     */
    public OnLineInstance getNeedToInstallInstance(String tag) {
        OnLineInstance target = null;
        if (canInstall()) {
            synchronized (mCertainInstances) {
                for (int i = mCertainInstances.size() - 1; i >= 0; i--) {
                    OnLineInstance instance = mCertainInstances.get(i);
                    if (instance.mPluginState.canInstall(tag)
                            && instance.isSupportMinVersion()) {
                        if (instance instanceof SdcardInstance) {
                            target = instance;
                            break;
                        } else {
                            if (target == null) {
                                target = instance;
                            }
                        }
                    }
                }
            }
        }
        return target;
    }

    /**
     * False for an empty list, a null state, or any level outside 0 to 6. Level 7 and above
     * matches the cutoff in getDisplayedInstance.
     */
    private boolean canInstall() {
        OnLineInstance instance = getHighestVersionInstance();
        if (instance != null && instance.mPluginState != null) {
            int level = instance.mPluginState.mStateLevel;
            return (level == 0
                    || level == 1
                    || level == 2
                    || level == 3
                    || level == 4
                    || level == 5
                    || level == 6);
        }
        return false;
    }

    private boolean isPluginCanBeInstalled(OnLineInstance instance) {
        if (!instance.mPluginState.isInstallStatus()) {
            return false;
        }
        return instance.mPluginState.canInstall("manually install") || instance.mPluginState.canInstall("download completed");
    }

    /**
     * Fills an empty name lazily from the lowest-index instance and keeps it from then on.
     */
    public String getPackageName() {
        if (TextUtils.isEmpty(packageName) && mCertainInstances.size() > 0) {
            packageName = mCertainInstances.get(0).packageName;
        }
        return packageName;
    }

    public boolean containsBuildinInstance() {
        synchronized (mCertainInstances) {
            for (OnLineInstance instance : mCertainInstances) {
                if (instance instanceof BuiltInInstance) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getSize() {
        return mCertainInstances.size();
    }

    /**
     * Relies on the sorted order, so the last element counts as the highest version.
     */
    public OnLineInstance getHighestVersionInstance() {
        synchronized (mCertainInstances) {
            if (mCertainInstances.isEmpty()) {
                return null;
            } else {
                return mCertainInstances.get(mCertainInstances.size() - 1);
            }
        }
    }

    public String getSupportMinVersion() {
        OnLineInstance instance = getHighestVersionInstance();
        return instance != null ? instance.support_min_version : "";
    }

    /**
     * Unlike getDisplayedInstance, this returns early, so it yields the highest-index installed
     * instance that supports the minimum version.
     */
    public OnLineInstance getInstalledInstance() {
        OnLineInstance instance;
        synchronized (mCertainInstances) {
            for (int i = mCertainInstances.size() - 1; i >= 0; i--) {
                instance = mCertainInstances.get(i);
                if (instance.mPluginState instanceof InstalledState
                        && instance.isSupportMinVersion()) {
                    return instance;
                }
            }
        }
        return null;
    }

    public boolean isInstalled() {
        return getInstalledInstance() != null;
    }

    @Override
    public String toString() {
        return "CertainPlugin{" +
                "mCertainInstances=" + mCertainInstances +
                '}';
    }

    public Boolean getIs64Bit() {
        return is64Bit;
    }

    public Boolean isFromNetwork() {
        return isFromNetwork;
    }

    /**
     * indexOf matches by equals. The replacement takes the same index without re-sorting, and the
     * old instance loses its observer and, if it is a RelyOnInstance, its own registration. A
     * missing entry throws only in debug logging mode and is otherwise ignored.
     */
    public void replaceOnlineInstance(OnLineInstance beforeBean, OnLineInstance afterBean) {
        int index = mCertainInstances.indexOf(beforeBean);
        if (index >= 0) {
            OnLineInstance old = mCertainInstances.set(index, afterBean);
            if (old != null) {
                old.unRegisterPluginObserver();
                if (old instanceof RelyOnInstance) {
                    ((RelyOnInstance) old).unRegisterSelf();
                }
            }
        } else {
            if (PluginLog.isDebug()) {
                throw new RuntimeException("replaceOnlineInstance: mCertainInstances has no instance of 'before' ");
            }
        }
    }

    public boolean isCanBeReused() {
        return canBeReused;
    }

    void setCanBeReused(boolean canBeReused) {
        this.canBeReused = canBeReused;
    }
}
