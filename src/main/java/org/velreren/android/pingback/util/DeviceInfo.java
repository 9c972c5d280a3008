/*
 * Gathers device and app identifiers for pingbacks through static getters, many of which turn a
 * null result into an empty string. The app context comes from ContextHolder rather than from
 * callers, and most lookups go through PrivacyApi or DeviceIdProvider. IMEI, Wi-Fi MAC, app
 * version and serial are cached in volatile fields. An empty value counts as not yet read, so a
 * denied or failed lookup is tried again on the next call. The IMEI and MAC getters return empty
 * above Android 9 (API 28) or while InternalConfig is disabled.
 */
package org.velreren.android.pingback.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.deviceid.DeviceIdProvider;
import com.velreren.baselib.privacy.PrivacyApi;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.internal.InternalConfig;
import org.velreren.android.pingback.internal.log.PingbackLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class DeviceInfo {
    private static final String TAG = "b";
    /**
     * Values that, when PrivacyApi reports them as the Wi-Fi MAC, make getWifiMac fall back to
     * scanning the network interfaces.
     */
    private final static ArrayList<String> INVALID_MACS = new ArrayList<>(2);

    static {
        INVALID_MACS.add("02:00:00:00:00:00");
        INVALID_MACS.add("0");
    }

    /**
     * These caches are shared by all threads. Volatile makes a written value visible, but no lock
     * is held, so two threads may both run a lookup and the last write stays.
     */
    private static volatile String cachedSerial = null;
    private static volatile String cachedWifiMac = null;
    private static volatile String cachedAppVersion = null;
    private static volatile String cachedImei = null;

    private DeviceInfo() {
    }

    /** Reads the values that don't change while the app runs, once. */
    public static void init(Context context) {
        // Fills cachedAppVersion so later calls skip the package manager; if ContextHolder has no
        // context yet, nothing is cached.
        getAppVersion();
    }

    /** The device id of the app's device-id provider. */
    public static String getDeviceIdentifier() {
        return getDeviceId(ContextHolder.getAppContext());
    }

    public static String getStringId() {
        return SessionManager.getDeviceKey();
    }

    public static long getNumericId() {
        return SessionManager.getCreateTime();
    }

    /**
     * Used by StringEncoder.encode; the result is whatever SessionManager.appendSessionSeq returns
     * for s.
     */
    public static String encodeValue(String s) {
        return SessionManager.appendSessionSeq(s);
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        // A null id from the provider becomes an empty string.
        String deviceId = DeviceIdProvider.getDeviceId(context);
        return deviceId != null ? deviceId : "";
    }

    public static String getCarrierInfo(Context ctx) {
        if (ctx == null) {
            return "";
        }
        // Returns the provider's iqid value, with null mapped to an empty string.
        String iqid = DeviceIdProvider.getIqid(ctx);
        return iqid != null ? iqid : "";
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getSimInfo(Context ctx) {
        if (ctx == null) {
            return "";
        }
        // Returns the provider's oaid, with null mapped to an empty string.
        String oaid = DeviceIdProvider.getOaid(ctx);
        return oaid != null ? oaid : "";
    }

    /**
     * 获取手机IMEI
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        // Above API 28 the lookup is skipped entirely and nothing is cached.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        if (!InternalConfig.isEnabled()) {
            return "";
        }
        // A cached empty string is not a hit, so while the permission is missing every call checks
        // it again.
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }

        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return "";
        }
        String temp = "";
        // Checks READ_PHONE_STATE for this process; without it, an empty string is stored and
        // returned.
        if (hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
            try {
                temp = PrivacyApi.getDeviceId(context);
            } catch (SecurityException e) {
                PingbackLogger.error(TAG, e);
            }
        }
        cachedImei = temp != null ? temp : "";
        return cachedImei;
    }

    /**
     * 获取手机WIFI MAC地址
     *
     * @return String
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifiMac() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        if (!InternalConfig.isEnabled()) {
            return "";
        }
        if (!TextUtils.isEmpty(cachedWifiMac)) {
            return cachedWifiMac;
        }

        String mac;
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return "";
        }

        mac = "";
        if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            try {
                mac = PrivacyApi.getWifiMacAddress(context);
            } catch (SecurityException e) {
                PingbackLogger.error(TAG, e);
            }
        }

        // The interface scan runs when PrivacyApi gives nothing or one of the INVALID_MACS values;
        // whatever the scan returns is not checked against that list.
        if (TextUtils.isEmpty(mac) || INVALID_MACS.contains(mac)) {
            mac = getMacAddress();
        }
        cachedWifiMac = (mac != null) ? mac : "";
        return cachedWifiMac;
    }

    public static String getDeviceName() {
        return getPhoneModel();
    }

    private static boolean hasPermission(Context cxt, String permission) {
        // Asks about this process's own pid and uid; a null context or empty permission name gives
        // false.
        return cxt != null && !TextUtils.isEmpty(permission) && cxt.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static String generateRandomId() {
        // s lies between 100,000,000,000 and just under 1,000,000,000,000. Since 36^7 is
        // 78,364,164,096 and 36^8 is 2,821,109,907,456, its base-36 form always has 8 digits.
        long s = (long) (Math.random() * 8.99999999999E11 + 1E11);
        long cur = System.currentTimeMillis();
        String frId1 = Long.toString(s, 36);
        String frId2 = Long.toString(cur + s, 36);
        // The sum of the current time and s comes first and s itself last, so the last 8
        // characters of the id are always s.
        String frId = frId2 + frId1;
        return frId.toLowerCase();
    }

    private static String getMacAddress() {
        // First try to get the MAC address from wlan0.
        // If nothing found, will use eth0
        try {
            // wlan0 is tried first, and eth0 only when wlan0 is absent or yields an empty MAC; any
            // socket or security failure ends in an empty string.
            String mac = getMacByInterface("wlan0");
            PingbackLogger.verbose(TAG, "getMacAddrByInterfaceName: wlan0", mac);
            if (TextUtils.isEmpty(mac)) {
                mac = getMacByInterface("eth0");
                PingbackLogger.verbose(TAG, "getMacAddrByInterfaceName: eth0", mac);
            }
            return mac;
        } catch (IOException | SecurityException e) {
            PingbackLogger.error(TAG, e);
        }
        return "";
    }

    private static String getMacByInterface(String interfaceName) throws SocketException {
        if (TextUtils.isEmpty(interfaceName)) {
            return "";
        }
        // Stops at the first interface with this exact name and returns PrivacyApi's reading for
        // it, which may be empty; if no name matches, the result is an empty string.
        Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
        while (nifs.hasMoreElements()) {
            NetworkInterface nif = nifs.nextElement();
            String name = nif.getName();
            if (!TextUtils.isEmpty(name) && name.equals(interfaceName)) {
                Context context = ContextHolder.getAppContext();
                return PrivacyApi.getInterfaceMacAddress(context, name);
            }
        }
        return "";
    }

    @SuppressLint("PrivateApi")
    public static String getMarketName() {
        String defValue = "";
        String value = defValue;
        try {
            @SuppressWarnings("rawtypes")
            Class buildExClass = Class.forName("android.os.SystemProperties");
            @SuppressWarnings("unchecked")
            Method m = buildExClass.getDeclaredMethod("get", String.class, String.class);
            value = (String) m.invoke(buildExClass, "ro.product.marketname", defValue);
            if (TextUtils.isEmpty(value)) {
                // When ro.product.marketname is empty, ro.product.model is read instead.
                value = (String) m.invoke(buildExClass, "ro.product.model", defValue);
            }
        } catch (InvocationTargetException e) {
            PingbackLogger.error("getXiaoMiDeviceName", e);
        } catch (NoSuchMethodException e) {
            PingbackLogger.error("getXiaoMiDeviceName", e);
        } catch (IllegalAccessException e) {
            PingbackLogger.error("getXiaoMiDeviceName", e);
        } catch (ClassNotFoundException e) {
            PingbackLogger.error("getXiaoMiDeviceName", e);
        }
        return value;
    }

    public static String getPhoneModel() {
        String phoneModel = android.os.Build.MODEL;
        // Build.MODEL is preferred; only an empty model triggers the reflective property lookup.
        return TextUtils.isEmpty(phoneModel) ? getMarketName() : phoneModel;
    }

    public static String getAppVersion() {
        if (!TextUtils.isEmpty(cachedAppVersion)) {
            return cachedAppVersion;
        }
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    // A null versionName is stored and returned as null; because it tests as
                    // empty, the next call looks it up again.
                    cachedAppVersion = packageInfo.versionName;
                    return packageInfo.versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            PingbackLogger.error(TAG, e);
        }
        return "";
    }

    @SuppressLint("HardwareIds")
    public static String getSerialNumber() {
        if (!TextUtils.isEmpty(cachedSerial)) {
            return cachedSerial;
        }
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            return "";
        }
        try {
            // A SecurityException and a null result both become an empty string, which is cached
            // but retried on the next call.
            cachedSerial = PrivacyApi.getPhoneAndId(context);
        } catch (SecurityException e) {
            cachedSerial = "";
        }
        if (cachedSerial == null) {
            cachedSerial = "";
        }
        return cachedSerial;
    }
}
