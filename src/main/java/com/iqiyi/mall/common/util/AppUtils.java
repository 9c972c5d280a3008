/*
 * Process-wide app helpers. onCreate stores the Application in a static field and hands it to two
 * libraries. The other methods find the process name, read package info, or post work to the main
 * thread.
 */
package com.iqiyi.mall.common.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;

public class AppUtils {
    /**
     * The Application, set by onCreate.
     */
    public static Context applicationContext;
    /**
     * Bound to the main looper when the class loads, so runOnUIThread can be called from any
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Must run before anything reads applicationContext, which stays null until then.
     */
    public static void onCreate(Application application) {
        applicationContext = application;
        org.velreren.basecore.app.AppHolder.application = application;
        com.velreren.qyapm.agent.config.AgentConfig.setContext(application); // the APM agent's stores and services read it
    }

    public static String getProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        // Before Android P there is no API for the process name, so it comes from the kernel's
        // command line for this process.
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buf = new byte[256];
            int len = 0;
            int b;
            // The `> 0` test stops at the first NUL byte (the end of the name) and at end of
            // stream (-1). The name is cut off at 256 bytes.
            while ((b = in.read()) > 0 && len < buf.length) {
                buf[len++] = (byte) b;
            }
            return new String(buf, 0, len);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isMainProcess(Context context) {
        // A null process name gives false. A secondary process such as "pkg:push" does not equal
        // the package name, so it is not the main one.
        return context.getPackageName().equals(getProcessName());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name, not null, when the package is not found.
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void runOnUIThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
