package org.velreren.pluginlibrary.pm;

/**
 * What the plugin library knows of one plugin package: where it is, its versions, and its
 * install state ("installed" or "uninstall").
 */
public class PluginLiteInfo {
    public String id;
    public String packageName;
    public String pluginPath;
    public String pluginVersion;
    public String pluginGrayVersion;
    public String srcApkPath;
    public String srcApkPkgName;
    public String srcApkVersion;
    public String installStatus;
    public int deliverStartup;
    public String pluginRefs;
    public boolean enableRecovery;

    @Override
    public String toString() {
        return "PluginLiteInfo{" + packageName + " " + pluginVersion + " " + installStatus + " " + pluginPath + "}";
    }
}
