/*
 * Answers which of the app's processes the code runs in, and whether a named process is alive. The
 * current process name is looked up first in the ActivityManager list of running processes, then
 * in /proc/<pid>/cmdline. The first non-empty answer is kept in a static cache that every later
 * name check reads.
 */
package com.iqiyi.cable.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * 系统常用类
 */
public class ProcessUtils {

    /**
     * 判断当前进程是否为process的进程
     *
     * @param context 上下文
     * @param process process名
     * @return true - yes
     */
    public static boolean isCurrentProcess(Context context, String process) {
        // An empty or null name means the main process. A name starting with ":" is a
        // private-process suffix, so with package "a.b" the name ":push" is compared against
        // "a.b:push". Any other name must match the full process name.
        if (TextUtils.isEmpty(process)) {
            return isMainProcess(context);
        } else if (process.startsWith(":")) {
            return (context.getPackageName() + process).equals(getProcessName(context));
        } else {
            return process.equals(getProcessName(context));
        }
    }

    /**
     * 判断name是否为当前应用的包名
     * @param context 上下文
     * @param name 包名
     * @return true - yes
     */
    public static boolean isPackageName(Context context, String name) {
        return TextUtils.equals(name, context.getPackageName());
    }

    /**
     * 判断当前进程是否为主进程
     *
     * @param context 上下文
     * @return true - yes
     */
    public static boolean isMainProcess(Context context) {
        // True only when the current process name equals the package name; if no name can be found
        // the result is false.
        return TextUtils.equals(getProcessName(context), context.getPackageName());
    }

    /**
     * 获取当前进程名
     *
     * @param context context
     * @return 当前进程名
     */
    private static String findProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // 优先利用activityManager来判断
        int myPid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
                // Only the entry whose pid matches this process and that carries a name is
                // accepted.
                if (proInfo.pid == myPid
                        && !TextUtils.isEmpty(proInfo.processName)) {
                    return proInfo.processName;
                }
            }
        }

        // 否则用/proc/[pid]/cmdline去读取
        String processName = readProcessCmdline(myPid);
        // The cmdline result counts only if it contains the package name; otherwise null is
        // returned.
        if (!TextUtils.isEmpty(processName) && processName.contains(context.getPackageName())) {
            return processName;
        }
        return null;
    }

    /**
     * 判断是否正在运行
     *
     * @param context     上下文
     * @param processName 进程名称
     * @return true - yes
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
                    // TextUtils.equals tolerates null on either side, so a null processName
                    // matches only an entry with a null name.
                    if (TextUtils.equals(appProcess.processName, processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static String cachedProcessName;

    public static String getProcessName(Context context) {
        // Only a non-empty result is cached, so after a failed lookup null is returned and the
        // next call searches again.
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        String result = findProcessName(context);
        if (!TextUtils.isEmpty(result)) {
            cachedProcessName = result;
            return result;
        }
        return null;
    }
    private static String readProcessCmdline(int myPid) {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + myPid + "/cmdline"));
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim removes characters at or below a space, which includes the NUL bytes that
                // end the cmdline text.
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            CableLog.error("Process", "getProcessName read is fail. exception=%s", e);
        } finally {
            // The reader is closed on every path. A failure while closing is only logged, and the
            // value already chosen in try or after the catch is still returned.
            try {
                if (cmdlineReader != null) {
                    cmdlineReader.close();
                }
            } catch (IOException e) {
                CableLog.error("Process", "getProcessName close is fail. exception=%s", e);
            }
        }
        return null;
    }

}
