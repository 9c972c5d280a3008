/*
 * Decides whether the current process is the app's main one. It finds this pid in the
 * running-process list and compares that entry's process name with the package name, so a
 * secondary process named like "package:suffix" gives false.
 */
package org.velreren.android.pingback.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public final class PackageUtils {
    private PackageUtils() {
    }

    /** True when this process's name is the package name (or can't be told). */
    public static boolean isMainProcess(Context context) {
        // A null context gives false. Failing to list the processes, or not finding this pid,
        // gives true instead.
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
