/*
 * Decides whether a plugin version may be used, checking it against an optional gray version and a
 * per-package minimum from versionMap, and lists fixed system package names.
 */
package org.velreren.video.module.plugin.policy;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.velreren.pluginlibrary.utils.PluginLog;

public class PluginLocalPolicy {
    private static final String THE = "PluginLocalPolicy";
    // 插件包名 -> 最低支持版本
    private static Map<String, String> versionMap = new HashMap<String, String>();
    private static Set<String> systemPackages = new HashSet<String>();

    static {
        systemPackages.add("android.app.fw");
    }

    public static boolean isSupported(String pluginName, String pluginVer, String pluginGrayVer) {
        // A missing name or version always means unsupported.
        if (TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(pluginVer)) {

            PluginLog.log(THE, "pkgName is null or version is null");
            return false;
        }

        boolean allowedFlag = true;
        // 插件版本低于给定的灰度版本时不支持
        if (!TextUtils.isEmpty(pluginGrayVer)){
            int result = PluginVersionComparator.compareVersions(pluginVer, pluginGrayVer);
            // A plugin equal to the gray version passes; for example 2.1 against 2.0.5 passes,
            // while 2.0 fails.
            allowedFlag = !(result < 0);
        }

        String minVersion = versionMap.get(pluginName);
        // With a minimum on record both checks must pass, and the log line below is skipped.
        if (versionMap.containsKey(pluginName)) {
            boolean versionCheck = PluginVersionComparator.compareVersions(pluginVer, minVersion) >= 0;
            return allowedFlag && versionCheck;
        }

        PluginLog.formatLog(THE, "Plugin : %s, version : %s, is supported or not : %b", pluginName, pluginVer, allowedFlag);
        return allowedFlag;
    }

    public static boolean isSystemPackage(String pkgName) {
        // Exact, case-sensitive match against the set filled in the static block.
        return systemPackages.contains(pkgName);
    }


}
