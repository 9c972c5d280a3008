/*
 * Keeps one process-wide application Context and derives identity values from it: the device id
 * and an MD5 variant of it, the app's version name, the channel and grey-version keys from
 * GlobalConfig, the process name, main-process checks and the Android ID. Most lookups go through
 * ctx, which stores any non-null context it is given and falls back to the stored one on null.
 * Once any call has passed a context, later calls with null still work. Missing values come back
 * as empty strings rather than null.
 */
package org.velreren.context;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.List;

import org.velreren.context.config.GlobalConfig;

import app.deviceid.DeviceIdProvider;

/**
 * Holds the application context and answers the app-wide identity values: the device's id
 * (qiyiId, the app's DeviceIdProvider's), client version, channel key, process checks
 * and the device values the platform lets an app read.
 */
public class QyContext {

    /**
     * Volatile so a context set on one thread is seen on others; setAppContext stores the
     * application context in preference to the one passed.
     */
    private static volatile Context sAppContext;
    /**
     * Process-name cache, filled only when the running-process list contains this pid.
     */
    private static String sProcessName;

    public static void setAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * A non-null context is returned as given, not as its application context, after also becoming
     * the stored one.
     */
    private static Context ctx(Context context) {
        if (context != null) {
            setAppContext(context);
            return context;
        }
        return sAppContext;
    }

    /** The device's id: the app's own (DeviceIdProvider), which every SDK of the app sends for the device. */
    public static String getQiyiId(Context context) {
        Context c = ctx(context);
        // Empty string when no context was passed and none was stored before.
        return c == null ? "" : DeviceIdProvider.getDeviceId(c);
    }

    public static String getQiyiIdV2(Context context) {
        // Lowercase hex MD5 of the id followed by "v2"; if hashing fails, md5 returns that
        // concatenated text unhashed.
        return md5(getQiyiId(context) + "v2");
    }

    public static String getQiyiIdCompat(Context context) {
        return getQiyiId(context);
    }

    public static String getDeviceId(Context context) {
        return getQiyiId(context);
    }

    public static String getDeviceId() {
        return getQiyiId(sAppContext);
    }

    public static String getClientVersion(Context context) {
        Context c = ctx(context);
        if (c == null) {
            return "";
        }
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // versionName may be null in the package info, so it is mapped to an empty string like
            // a missing package.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The channel (export) key that PropertiesInitializer sets from qiyi.properties or the manifest. */
    public static String getAppChannelKey() {
        return GlobalConfig.exportKey == null ? "" : GlobalConfig.exportKey;
    }

    public static String getAppKey(Context context) {
        ctx(context);
        return getAppChannelKey();
    }

    public static String getGreyVersion() {
        return GlobalConfig.huiduVersion == null ? "" : GlobalConfig.huiduVersion;
    }

    public static String getCurrentProcessName(Context context) {
        // A cached name is returned even when the context passed belongs elsewhere.
        if (sProcessName != null) {
            return sProcessName;
        }
        Context c = ctx(context);
        if (c == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        // Either the service or its process list may be null; both skip straight to the
        // package-name fallback.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    sProcessName = info.processName;
                    return sProcessName;
                }
            }
        }
        // The fallback is not cached, so the process list is queried again on the next call, and
        // isMainProcess reports true for it.
        return c.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        Context c = ctx(context);
        // The main process carries the package name itself, so a process named like "com.x:push"
        // gives false here.
        return c != null && TextUtils.equals(getCurrentProcessName(c), c.getPackageName());
    }

    public static boolean isSubProcess(Context context) {
        Context c = ctx(context);
        // False with no context at all, so this is not always the negation of isMainProcess.
        return c != null && !isMainProcess(c);
    }

    public static String getAndroidId(Context context) {
        Context c = ctx(context);
        if (c == null) {
            return "";
        }
        // The platform may return null for this setting, which is mapped to an empty string.
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** IMEI, MAC, OAID and SSID are not readable by a normal app on current Android: empty. */
    public static String getImei(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getOaid(Context context) {
        return "";
    }

    public static String getSsid() {
        return "";
    }

    /** The value of the "m" parameter: the app's id. */
    public static String getQyContextMValue(Context context) {
        return getQiyiId(context);
    }

    /** A short description of the context: package, version and id. */
    public static String getQyContextInfo() {
        Context c = sAppContext;
        // Uses only the stored context, never a passed one; returns something like "com.x/1.2.3/"
        // followed by the id.
        return c == null ? "" : c.getPackageName() + "/" + getClientVersion(c) + "/" + getQiyiId(c);
    }

    public static String getQyContextValue() {
        return getQiyiId(sAppContext);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps negative bytes from printing as long hex; 16 digest
                // bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or charset, returns the input unchanged.
            return s;
        }
    }
}
