/*
 * Static readers of device and locale facts for an upload report, each reading a Context, a system
 * service or Build fields at call time. The only kept state is a session id made once when the
 * class loads. Readers guarded by a permission check it first and also catch the SecurityException
 * the service may still throw. A missing service gives null or "" instead of an exception.
 */
package upload.piece;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The device facts an upload report carries, read from the system. Location and phone ids are read
 * only where the app holds the permission; otherwise they are empty.
 */
public class AppProxy {

    /**
     * Made once per class load, so every getSid call in the process returns the same value: the
     * UUID's 36-character text with its 4 hyphens removed, 32 hex characters.
     */
    private static final String SID = UUID.randomUUID().toString().replace("-", "");

    public static String encodeParam(String value) {
        // Null becomes "" rather than the text null; Uri.encode percent-escapes reserved
        // characters such as spaces and ampersands.
        return value == null ? "" : Uri.encode(value);
    }

    public static Location getLocation(Context context) {
        // Coarse permission is checked because only the network provider is read below.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Returns the cached fix of the network provider without asking for a new one, so the
            // result may be null or old.
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            // IllegalArgumentException is what getLastKnownLocation throws when the provider does
            // not exist on the device.
            return null;
        }
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits of screenLayout. Large and xlarge screens count as tablets;
        // small, normal and undefined do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isChineseLocale(Context context) {
        // Reads the process default locale, not the context's configuration. Any region counts, so
        // zh_TW and zh_CN both give true.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    /** This process's session id. */
    public static String getSid(Context context) {
        return SID;
    }

    /** The network's country code, e.g. "cn", "" when unknown. */
    public static String getCc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getNetworkCountryIso() == null ? "" : tm.getNetworkCountryIso();
    }

    /** The local date and time, e.g. "2026-12-14 17:30:00". */
    public static String getLdt() {
        // A new formatter each call, so callers never share one. Locale.US keeps the digits ASCII,
        // and the time is in the device's default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A SecurityException from the service is still turned into "" even when the
            // permission check above passed.
            return tm == null || tm.getDeviceId() == null ? "" : tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The SIM's operator code (MCC+MNC), "" without a SIM. */
    public static String getIsc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
    }

    /** The device's maker and model. */
    public static String getSm() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
