/*
 * Gates each read of a device or network identifier behind PrivacyPolicy.checkPolicy, using a
 * per-identifier record from PrivacyItems. When the check is not granted, the method returns the
 * value already stored in that record and makes no system call. Otherwise it tests the needed
 * permission and calls the telephony, Wi-Fi, network-interface or settings API. It then maps
 * failures and null to an empty string and writes the value, permission flag and timestamp back to
 * the record. Per-slot and per-interface reads keep one value per key through addExtra, while
 * plain reads use setValue. All public methods are static synchronized, so they run one at a time
 * on the class.
 */
package com.velreren.baselib.privacy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velreren.baselib.privacy.visit.IntVisitRecord;
import com.velreren.baselib.privacy.visit.StringVisitRecord;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PrivacyApi2 {
    /**
     * Returns the MEID for one SIM slot, stored in the record under the slot number as text, so
     * slot 1 is kept under "1".
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getMeidForSlot(final Context context, final int slotId) {
        StringVisitRecord record = PrivacyItems.getMeidIndex();
        String param = "" + slotId;
        // The slot key takes part in the check, so a key that the record's isParamAllowed accepts
        // forces a fresh read even when a stored value exists.
        final int checkResult = PrivacyPolicy.checkPolicy(record, param);
        record.setCheckResult(checkResult);
        // Results 2 and 4 end here with the stored per-slot value, with no permission check and no
        // system call.
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getExtraValue(param);
        }

        String deviceId = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                final int sdk_int = Build.VERSION.SDK_INT;
                // getMeid(int) exists only from API 26; below that deviceId stays empty, logCall
                // is skipped, and the empty value is still stored.
                if (sdk_int >= Build.VERSION_CODES.O) {
                    try {
                        deviceId = manager.getMeid(slotId);
                    } catch (Exception e) {
                        deviceId = "";
                    }
                    logCall(record, formatKeyValue("" + slotId, deviceId));
                }
            }
        }
        // The record receives a non-null string even when the platform returns null.
        deviceId = deviceId == null ? "" : deviceId;
        // Storing false here lets checkPolicy return 3 on a later call once the record's
        // permission is granted, or at once if the record names no permission, so a read made
        // without permission is retried instead of served from the record.
        record.setReadWithPermission(hasPermission);
        record.addExtra(param, deviceId);
        // The timestamp drives the expiry test in checkPolicy: the stored value is reused until
        // more than the cache duration has passed since this moment.
        record.setTimeStamp(System.currentTimeMillis());
        return record.getExtraValue(param);
    }

    /**
     * Returns the named interface's hardware address as upper-case hex pairs joined by colons; no
     * runtime permission is checked, and a SocketException from listing interfaces reaches the
     * caller after the check result was already set on the record.
     */
    public static synchronized String getMacAddressByInterface(String interfaceName) throws SocketException {
        StringVisitRecord record = PrivacyItems.getHardwareAddress();
        final int checkResult = PrivacyPolicy.checkPolicy(record, interfaceName);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getExtraValue(interfaceName);
        }

        String result = "";
        final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // The null test covers an absent enumeration, leaving the result empty.
        while (interfaces != null && interfaces.hasMoreElements()) {
            final NetworkInterface networkInterface = interfaces.nextElement();
            String name = networkInterface.getName();
            // Names are compared exactly; a null interfaceName never matches, so the result stays
            // empty.
            if (!TextUtils.isEmpty(name) && name.equals(interfaceName)) {
                byte[] mac = networkInterface.getHardwareAddress();
                // Interfaces whose address is null or zero bytes long are skipped and the search
                // goes on.
                if (mac != null && mac.length != 0) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte prints as two upper-case hex digits, and %X on a Byte uses its
                        // unsigned 8-bit value, so (byte) 0xAB gives "AB:". Bytes 00, 1A, AB build
                        // "00:1A:AB:".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        // Drops the trailing colon, turning "00:1A:AB:" into "00:1A:AB".
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    result = buf.toString();
                    // The first matching interface with an address wins.
                    break;
                }
            }
        }
        result = TextUtils.isEmpty(result) ? "" : result;
        // Logged even when no interface matched, so the call count includes empty results.
        logCall(record, formatKeyValue(interfaceName, result));
        // Set to true because no runtime permission gates this read, so the permission step in
        // checkPolicy does not force re-reads.
        record.setReadWithPermission(true);
        record.addExtra(interfaceName, result);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getExtraValue(interfaceName);
    }

    /**
     * Returns the subscriber ID for one slot by calling a getSubscriberId(int) method reflectively
     * on the runtime class of the TelephonyManager.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getSubscriberIdForSlot(final Context context, final int slotId) {
        StringVisitRecord record = PrivacyItems.getSubscriberIdIndex();
        String param = "" + slotId;
        final int checkResult = PrivacyPolicy.checkPolicy(record, param);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getExtraValue(param);
        }

        String deviceResult = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                try {
                    Class<?> clazz = Class.forName(manager.getClass().getName());
                    // getMethod finds public methods declared on the class or inherited, so an
                    // overload inherited from TelephonyManager is found too.
                    Method method = clazz.getMethod("getSubscriberId", int.class);
                    Object object = method.invoke(manager, slotId);
                    // A missing method, an invocation failure or a null return (toString on null)
                    // all land in the catch below and give an empty string.
                    deviceResult = object.toString();
                } catch (Exception e) {
                    deviceResult = "";
                }
                logCall(record, formatKeyValue("" + slotId, deviceResult));
            }
        }

        deviceResult = deviceResult == null ? "" : deviceResult;
        record.setReadWithPermission(hasPermission);
        record.addExtra(param, deviceResult);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getExtraValue(param);
    }


    /**
     * Per-slot device ID, read only on API 23 and above; older versions store an empty string.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getDeviceIdForSlot(final Context context, final int slotId) {
        StringVisitRecord record = PrivacyItems.getDeviceIdIndex();
        String param = "" + slotId;
        final int checkResult = PrivacyPolicy.checkPolicy(record, param);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getExtraValue(param);
        }

        String deviceId = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Build.VERSION_CODES.M = 23
                    try {
                        deviceId = tm.getDeviceId(slotId);
                    } catch (Exception e) {
                        deviceId = "";
                    }
                    logCall(record, formatKeyValue("" + slotId, deviceId));
                }
            }
        }

        deviceId = deviceId == null ? "" : deviceId;
        // The literal "unknown" in any letter case is stored as empty, so callers see one empty
        // form for an absent ID.
        if ("unknown".equalsIgnoreCase(deviceId)) {
            deviceId = "";
        }
        record.setReadWithPermission(hasPermission);
        record.addExtra(param, deviceId);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getExtraValue(param);
    }

    /**
     * Reads the single device ID with no API-level guard, keeping one value through setValue and
     * getValue instead of per-slot extras.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getDeviceId(final Context context) {
        StringVisitRecord visitRecord = PrivacyItems.getDeviceId();
        // A null key means the per-parameter rule in checkPolicy never applies; only the
        // permission and expiry rules can force a fresh read.
        final int checkResult = PrivacyPolicy.checkPolicy(visitRecord, null);
        visitRecord.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return visitRecord.getValue();
        }

        String deviceId = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    deviceId = tm.getDeviceId();
                } catch (Exception e) {
                    deviceId = "";
                }
                logCall(visitRecord, deviceId);
            }
        }

        deviceId = deviceId == null ? "" : deviceId;
        if ("unknown".equalsIgnoreCase(deviceId)) {
            deviceId = "";
        }
        visitRecord.setReadWithPermission(hasPermission);
        visitRecord.setValue(deviceId);
        visitRecord.setTimeStamp(System.currentTimeMillis());
        return visitRecord.getValue();
    }

    /**
     * Returns the device software version; the same check, permission, store and timestamp
     * sequence as the other plain reads.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getSoftwareVersion(final Context context) {
        StringVisitRecord visitRecord = PrivacyItems.getDeviceSoftwareVersion();
        final int checkResult = PrivacyPolicy.checkPolicy(visitRecord, null);
        visitRecord.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return visitRecord.getValue();
        }

        String deviceNo = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    deviceNo = tm.getDeviceSoftwareVersion();
                } catch (Exception e) {
                    deviceNo = "";
                }
                logCall(visitRecord, deviceNo);
            }
        }

        deviceNo = deviceNo == null ? "" : deviceNo;
        visitRecord.setReadWithPermission(hasPermission);
        visitRecord.setValue(deviceNo);
        visitRecord.setTimeStamp(System.currentTimeMillis());
        return visitRecord.getValue();
    }

    /**
     * IMEI through getImei, which is called only on API 26 and above; older versions store an
     * empty string without logging a call.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getImei(final Context context) {
        StringVisitRecord record = PrivacyItems.getImei();
        final int checkResult = PrivacyPolicy.checkPolicy(record, null);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getValue();
        }

        String imei = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        imei = tm.getImei();
                    } catch (Exception e) {
                        imei = "";
                    }
                    logCall(record, imei);
                }
            }
        }

        imei = imei == null ? "" : imei;
        record.setReadWithPermission(hasPermission);
        record.setValue(imei);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getValue();
    }

    /**
     * Per-slot IMEI on API 26 and above, stored under the slot number as text.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getImeiForSlot(final Context context, final int slotId) {
        StringVisitRecord record = PrivacyItems.getImeiIndex();
        String param = "" + slotId;
        final int checkResult = PrivacyPolicy.checkPolicy(record, param);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getExtraValue(param);
        }

        String imei = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        imei = manager.getImei(slotId);
                    } catch (Exception e) {
                        imei = "";
                    }
                    logCall(record, formatKeyValue("" + slotId, imei));
                }
            }
        }

        imei = imei == null ? "" : imei;
        record.setReadWithPermission(hasPermission);
        record.addExtra(param, imei);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getExtraValue(param);
    }

    @SuppressLint("MissingPermission")
    public static synchronized String getLine1Number(final Context context) {
        StringVisitRecord visitRecord = PrivacyItems.getLine1Number();
        final int checkResult = PrivacyPolicy.checkPolicy(visitRecord, null);
        visitRecord.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return visitRecord.getValue();
        }

        String lineNumber = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    lineNumber = tm.getLine1Number();
                } catch (Exception e) {
                    lineNumber = "";
                }
                logCall(visitRecord, lineNumber);
            }
        }

        lineNumber = lineNumber == null ? "" : lineNumber;
        visitRecord.setReadWithPermission(hasPermission);
        visitRecord.setValue(lineNumber);
        visitRecord.setTimeStamp(System.currentTimeMillis());
        return visitRecord.getValue();
    }

    /**
     * MEID through getMeid, called only on API 26 and above.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getMeid(final Context context) {
        StringVisitRecord record = PrivacyItems.getMeid();
        final int checkResult = PrivacyPolicy.checkPolicy(record, null);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getValue();
        }

        String imei = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        imei = tm.getMeid();
                    } catch (Exception e) {
                        imei = "";
                    }
                    logCall(record, imei);
                }
            }
        }

        imei = imei == null ? "" : imei;
        record.setReadWithPermission(hasPermission);
        record.setValue(imei);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getValue();
    }

    /**
     * Returns the network type constant, using -1 when the permission or manager is missing or the
     * call throws.
     */
    @SuppressLint("MissingPermission")
    public static synchronized int getNetworkType(final Context context) {
        IntVisitRecord visitRecord = PrivacyItems.getNetworkType();
        final int checkResult = PrivacyPolicy.checkPolicy(visitRecord, null);
        visitRecord.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return visitRecord.getValue();
        }

        int type = -1;
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    type = tm.getNetworkType();
                } catch (Exception e) {
                    type = -1;
                }
                // The raw type is logged before adjustment, so the log can show LTE while the
                // stored value is NR.
                logIntCall(visitRecord, "" + type);
            }
        }
        // Runs even without permission: adjustNetworkType changes only LTE values, so -1 passes
        // through while an LTE reading may become NR on API 29 and above.
        type = TelephonyUtils.adjustNetworkType(context, type);
        visitRecord.setReadWithPermission(hasPermission);
        visitRecord.setValue(type);
        visitRecord.setTimeStamp(System.currentTimeMillis());
        return visitRecord.getValue();
    }

    /**
     * Returns the SIM serial number, with a null or failed read stored as empty.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getSimSerialNumber(final Context context) {
        StringVisitRecord record = PrivacyItems.getSimSerialNumber();
        final int checkResult = PrivacyPolicy.checkPolicy(record, null);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getValue();
        }

        String simSerial = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    simSerial = tm.getSimSerialNumber();
                } catch (Exception e) {
                    simSerial = "";
                }
                logCall(record, simSerial);
            }
        }

        simSerial = simSerial == null ? "" : simSerial;
        record.setReadWithPermission(hasPermission);
        record.setValue(simSerial);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getValue();
    }

    /**
     * Returns the subscriber ID for the default subscription, with a null or failed read stored as
     * empty.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getSubscriberId(final Context context) {
        StringVisitRecord record = PrivacyItems.getSubscriberId();
        final int checkResult = PrivacyPolicy.checkPolicy(record, null);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getValue();
        }

        String svn = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    svn = tm.getSubscriberId();
                } catch (Exception e) {
                    svn = "";
                }
                logCall(record, svn);
            }
        }

        svn = svn == null ? "" : svn;
        record.setReadWithPermission(hasPermission);
        record.setValue(svn);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getValue();
    }

    /**
     * Returns the voice mail number, with a null or failed read stored as empty.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getVoiceMailNumber(final Context context) {
        StringVisitRecord record = PrivacyItems.getVoiceMailNumber();
        final int checkResult = PrivacyPolicy.checkPolicy(record, null);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getValue();
        }

        String voiceMail = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        if (hasPermission) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                try {
                    voiceMail = tm.getVoiceMailNumber();
                } catch (Exception e) {
                    voiceMail = "";
                }
                logCall(record, voiceMail);
            }
        }

        voiceMail = voiceMail == null ? "" : voiceMail;
        record.setReadWithPermission(hasPermission);
        record.setValue(voiceMail);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getValue();
    }

    /**
     * Gated on ACCESS_WIFI_STATE instead of READ_PHONE_STATE; the Wi-Fi service is taken from the
     * application context.
     */
    @SuppressLint("MissingPermission")
    public static synchronized String getWifiMacAddress(final Context context) {
        StringVisitRecord record = PrivacyItems.getWifiMacAddress();
        final int checkResult = PrivacyPolicy.checkPolicy(record, null);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getValue();
        }

        String wifiMac = "";
        final boolean hasPermission = TelephonyUtils.hasPermission(context.getApplicationContext(), Manifest.permission.ACCESS_WIFI_STATE);
        if (hasPermission) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo wifiInfo = wifi.getConnectionInfo();
                // A null connection info leaves the value empty, and logCall still runs.
                if (wifiInfo != null) {
                    wifiMac = wifiInfo.getMacAddress();
                }

                logCall(record, wifiMac);
            }
        }

        wifiMac = wifiMac == null ? "" : wifiMac;
        record.setReadWithPermission(hasPermission);
        record.setValue(wifiMac);
        record.setTimeStamp(System.currentTimeMillis());
        return record.getValue();
    }

    /**
     * Reads ANDROID_ID from secure settings without a permission check and updates the record only
     * when the value is non-empty.
     */
    public static synchronized String getAndroidId(final Context context) {
        StringVisitRecord record = PrivacyItems.getAndroidId();
        final int checkResult = PrivacyPolicy.checkPolicy(record, null);
        record.setCheckResult(checkResult);
        if (!PrivacyPolicy.isGrantedResult(checkResult)) {
            return record.getValue();
        }

        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (SecurityException e) {
            // A SecurityException is logged and treated as an empty value.
            ExceptionUtils.logException(e);
        }

        if (!TextUtils.isEmpty(androidId)) {
            logCall(record, androidId);
            // Set to true because this read needs no runtime permission, so the permission step in
            // checkPolicy does not force re-reads.
            record.setReadWithPermission(true);
            record.setValue(androidId);
            record.setTimeStamp(System.currentTimeMillis());
            return record.getValue();
        }

        // On an empty value the record keeps its old value and timestamp and the call count is not
        // incremented, so a later call runs the check against the unchanged state.
        logInvalidValue(record.getVisit());
        return "";
    }

    /**
     * Counts each system-API call on the record, then logs the visit name, running count, value
     * and calling thread only when DebugLog.isDebug() is true.
     */
    private static void logCall(StringVisitRecord record, String value) {
        record.incrementCallNumber();
        if (DebugLog.isDebug()) {
            DebugLog.log("PrivacyApi", "callSystemApi:", record.getVisit(),
                            " callNumber:", record.getCallNumber(), " value:", value,
                            "   " + Thread.currentThread());
        }
    }

    /**
     * Same as logCall, for records that hold an int.
     */
    private static void logIntCall(IntVisitRecord record, String value) {
        record.incrementCallNumber();
        if (DebugLog.isDebug()) {
            DebugLog.log("PrivacyApi", "callSystemApi:", record.getVisit(),
                            " callNumber:", record.getCallNumber(), " value:", value,
                            "   " + Thread.currentThread());
        }
    }

    /**
     * Joins a slot or interface key with its value for logging, so slot 0 and "abc" give "0=abc".
     */
    private static String formatKeyValue(String key, String value) {
        return key + "=" + value;
    }

    /**
     * Logs, in debug mode only, that a read produced no usable value.
     */
    private static void logInvalidValue(String methodName) {
        if (DebugLog.isDebug()) {
            DebugLog.log("PrivacyApi", "callInValidValue, methodName:", methodName);
        }
    }
}
