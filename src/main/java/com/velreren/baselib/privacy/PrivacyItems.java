/*
 * Builds one visit record per device identifier eagerly at class load, keeps each in a static
 * volatile field, and hands out that same instance from its getter. Fifteen are StringVisitRecord;
 * network type alone is an IntVisitRecord. Each record is created with a name, a permission
 * string, a boolean flag, an integer and a final value of the record's type.
 */
package com.velreren.baselib.privacy;

import com.velreren.baselib.privacy.visit.IntVisitRecord;
import com.velreren.baselib.privacy.visit.StringVisitRecord;

public class PrivacyItems {
    /**
     * The boolean is true only for the records whose names end in Index, plus hardwareAddress; the
     * integer is 1 for the first five records, 2 for wifiMacAddress through androidId, and 3 for
     * networkType.
     */
    private static volatile StringVisitRecord deviceIdRecord = new StringVisitRecord("deviceId",
            "android.permission.READ_PHONE_STATE",false, 1,"");

    /**
     * Identical to deviceIdRecord apart from its name and the true flag; the other Index records
     * pair with their base record in the same way.
     */
    private static volatile StringVisitRecord deviceIdIndexRecord = new StringVisitRecord("deviceIdIndex",
            "android.permission.READ_PHONE_STATE", true, 1, "");

    private static volatile StringVisitRecord subscriberIdRecord = new StringVisitRecord("subscriberId",
            "android.permission.READ_PHONE_STATE", false, 1, "");

    private static volatile StringVisitRecord subscriberIdIndexRecord = new StringVisitRecord("subscriberIdIndex",
            "android.permission.READ_PHONE_STATE", true, 1, "");

    /**
     * One of two records with an empty permission string, the other being androidIdRecord.
     */
    private static volatile StringVisitRecord hardwareAddressRecord = new StringVisitRecord("hardwareAddress",
            "", true, 1, "");

    /**
     * The only string record whose final argument is not empty, and the first to use the integer
     * 2.
     */
    private static volatile StringVisitRecord wifiMacAddressRecord = new StringVisitRecord("wifiMacAddress",
            "android.permission.ACCESS_WIFI_STATE", false, 2, "02:00:00:00:00:00");

    private static volatile StringVisitRecord imeiRecord = new StringVisitRecord("imei",
            "android.permission.READ_PHONE_STATE", false, 2, "");

    private static volatile StringVisitRecord imeiIndexRecord = new StringVisitRecord("imeiIndex",
            "android.permission.READ_PHONE_STATE", true, 2, "");

    private static volatile StringVisitRecord deviceSoftwareVersionRecord = new StringVisitRecord("deviceSoftwareVersion",
            "android.permission.READ_PHONE_STATE", false, 2, "");

    private static volatile StringVisitRecord line1NumberRecord = new StringVisitRecord("line1Number",
            "android.permission.READ_PHONE_STATE", false, 2, "");

    private static volatile StringVisitRecord meidRecord = new StringVisitRecord("meid",
            "android.permission.READ_PHONE_STATE", false, 2, "");

    private static volatile StringVisitRecord meidIndexRecord = new StringVisitRecord("meidIndex",
            "android.permission.READ_PHONE_STATE", true, 2, "");

    private static volatile StringVisitRecord simSerialNumberRecord = new StringVisitRecord("simSerialNumber",
            "android.permission.READ_PHONE_STATE", false, 2, "");

    private static volatile StringVisitRecord voiceMailNumberRecord = new StringVisitRecord("voiceMailNumber",
            "android.permission.READ_PHONE_STATE", false, 2, "");

    private static volatile StringVisitRecord androidIdRecord = new StringVisitRecord("androidId",
            "", false, 2, "");

    /**
     * Uses an int final value of 0 instead of a string, together with the integer 3 that no other
     * record uses.
     */
    private static volatile IntVisitRecord networkTypeRecord = new IntVisitRecord("networkType",
            "android.permission.READ_PHONE_STATE", false, 3, 0);

    /**
     * Each getter returns the field itself, so every caller receives the same shared record
     * instance.
     */
    public static StringVisitRecord getAndroidId() {
        return androidIdRecord;
    }

    public static StringVisitRecord getDeviceId() {
        return deviceIdRecord;
    }

    public static StringVisitRecord getDeviceIdIndex() {
        return deviceIdIndexRecord;
    }

    public static StringVisitRecord getDeviceSoftwareVersion() {
        return deviceSoftwareVersionRecord;
    }

    public static StringVisitRecord getHardwareAddress() {
        return hardwareAddressRecord;
    }

    public static StringVisitRecord getImei() {
        return imeiRecord;
    }

    public static StringVisitRecord getImeiIndex() {
        return imeiIndexRecord;
    }

    public static StringVisitRecord getLine1Number() {
        return line1NumberRecord;
    }

    public static StringVisitRecord getMeid() {
        return meidRecord;
    }

    public static StringVisitRecord getMeidIndex() {
        return meidIndexRecord;
    }

    public static IntVisitRecord getNetworkType() {
        return networkTypeRecord;
    }

    public static StringVisitRecord getSimSerialNumber() {
        return simSerialNumberRecord;
    }

    public static StringVisitRecord getSubscriberId() {
        return subscriberIdRecord;
    }

    public static StringVisitRecord getSubscriberIdIndex() {
        return subscriberIdIndexRecord;
    }

    public static StringVisitRecord getVoiceMailNumber() {
        return voiceMailNumberRecord;
    }

    public static StringVisitRecord getWifiMacAddress() {
        return wifiMacAddressRecord;
    }
}
