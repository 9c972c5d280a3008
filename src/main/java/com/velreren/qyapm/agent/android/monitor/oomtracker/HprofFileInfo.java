/*
 * Recovers patch id, process name and dump time from a heap-dump file name split on underscores;
 * any name that does not split into exactly four parts keeps the defaults.
 */
package com.velreren.qyapm.agent.android.monitor.oomtracker;

public class HprofFileInfo {
    public String patchId = "";
    public String processName = "unknown";
    public long dumpTime = 0;

    public static HprofFileInfo parseFileName(String fileName) {
        HprofFileInfo info = new HprofFileInfo();
        final String[] splitList = fileName.split("_");
        // Example: "p1_main_12345_x.hprof" gives patch id p1, process main and dump time 12345,
        // and the fourth part is ignored; a process name with an underscore changes the part count
        // and falls back to the defaults.
        if (splitList.length == 4) {
            info.patchId = splitList[0];
            info.processName = splitList[1];
            try {
                info.dumpTime = Long.parseLong(splitList[2]);
            } catch (NumberFormatException e) {
                // A non-numeric time leaves dumpTime at 0 but keeps the patch id and process name
                // already parsed.
                info.dumpTime = 0;
            }
        }
        return info;
    }
}
