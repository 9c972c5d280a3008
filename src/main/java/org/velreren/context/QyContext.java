package org.velreren.context;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

import org.velreren.context.config.GlobalConfig;

/**
 * Holds the application context and answers the app-wide identity values: the app's own id
 * (qiyiId, kept in the app's preferences once made), client version, channel key, process checks
 * and the device values the platform lets an app read.
 */
public class QyContext {

    private static final String PREFS = "qy_context";
    private static final String KEY_QIYI_ID = "qiyi_id";

    private static volatile Context sAppContext;
    private static String sQiyiId;
    private static String sProcessName;

    public static void setAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    private static Context ctx(Context context) {
        if (context != null) {
            setAppContext(context);
            return context;
        }
        return sAppContext;
    }

    /** The app's own device id: made once from the android id (or a random id) and kept. */
    public static synchronized String getQiyiId(Context context) {
        if (!TextUtils.isEmpty(sQiyiId)) {
            return sQiyiId;
        }
        Context c = ctx(context);
        if (c == null) {
            return "";
        }
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_QIYI_ID, "");
        if (TextUtils.isEmpty(id)) {
            String seed = getAndroidId(c);
            id = md5(TextUtils.isEmpty(seed) ? UUID.randomUUID().toString() : seed + c.getPackageName());
            sp.edit().putString(KEY_QIYI_ID, id).apply();
        }
        sQiyiId = id;
        return id;
    }

    public static String getQiyiIdV2(Context context) {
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
        if (sProcessName != null) {
            return sProcessName;
        }
        Context c = ctx(context);
        if (c == null) {
            return "";
        }
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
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
        return c.getPackageName();
    }

    public static boolean isMainProcess(Context context) {
        Context c = ctx(context);
        return c != null && TextUtils.equals(getCurrentProcessName(c), c.getPackageName());
    }

    public static boolean isSubProcess(Context context) {
        Context c = ctx(context);
        return c != null && !isMainProcess(c);
    }

    public static String getAndroidId(Context context) {
        Context c = ctx(context);
        if (c == null) {
            return "";
        }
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
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return s;
        }
    }
}
