/*
 * Holds folder-name constants for the lib and oat directories, each ending with the platform file
 * separator.
 */
package org.velreren.pluginlibrary.paths;

import java.io.File;

public class PluginPaths {
    public static final String LIB_DIR = "lib" + File.separator;//lib目录文件夹名称
    public static final String OAT_DIR = "oat" + File.separator;//oat目录文件夹名称
}
