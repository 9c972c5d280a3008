package app.deviceid.util;

import android.content.Context;
import android.provider.Settings;

/**
 * The hardware identifiers the device id is made from. Android no longer lets an app read IMEI,
 * MAC address, serial or CUID, so those are empty and count as invalid values.
 */
public class DeviceSupport {

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getSerial(Context context) {
        return "";
    }

    public static String getSerialNumber() {
        return "";
    }

    public static String getCuid(Context context) {
        return "";
    }

    /** Whether the device has the system's open-device-id (OAID) service: none here. */
    public static boolean isOpenIdSupported() {
        return false;
    }
}
