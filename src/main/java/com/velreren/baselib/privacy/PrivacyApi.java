/*
 * Exposes static getters for device identifiers (Android ID, device ID, IMEI, SIM serial,
 * subscriber ID, Wi-Fi and interface MAC, network type), and each getter takes one of two paths.
 * When PrivacyPolicy.isAllowedInContext accepts the context, the value comes straight from
 * PrivacyApi2. Otherwise it is read through QiyiApiProvider.getStringValue under a "string/..."
 * key. Every getter first rejects a null context and then calls registerContentObserver. For a
 * context the policy does not allow, that method attaches one shared ContentObserver to the
 * provider URIs of 16 keys, using the static observerRegistered flag to avoid repeating the work.
 */
package com.velreren.baselib.privacy;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velreren.baselib.privacy.provider.QiyiApiProvider;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;

import java.net.SocketException;

public class PrivacyApi {
    /**
     * Set only after all 16 key URIs accepted the observer; while it stays false, each getter call
     * in a non-allowed context attempts registration again.
     */
    private static volatile boolean observerRegistered = false;
    /**
     * The single observer instance used for every key URI; each registration attempt unregisters
     * the old one and builds a replacement.
     */
    private static ContentObserver contentObserver;

    public static void setDelegate(PrivacyDelegate delegate) {
        PrivacyPolicy.setConfig(delegate);
    }

    /**
     * A null context yields "" without touching the provider; registration runs before the policy
     * check on every call.
     */
    public static String getPhoneAndId(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);
        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getAndroidId(context);
        }

        return (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhAndId");
    }

    public static String getDeviceId(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);
        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getDeviceId(context);
        }

        return (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhDevId");
    }

    public static String getImei(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getImei(context);
        }
        return (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhIme");
    }

    /**
     * Returns -1 for a null context, which is distinct from the 0 used when the provider value is
     * empty or unparseable.
     */
    public static int getNetworkType(Context context) {
        if (!checkContext(context)) {
            return -1;
        }

        registerContentObserver(context);

        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getNetworkType(context);
        }

        String result = (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhNetType");
        try {
            // Example: provider returns "13" gives 13; null or "" gives 0 without parsing; "4g"
            // throws NumberFormatException, which is logged, and 0 is returned.
            return !TextUtils.isEmpty(result) ? Integer.parseInt(result) : 0;
        } catch (Exception e) {
            ExceptionUtils.logException(e);
            return 0;
        }
    }

    public static String getSimSerialNumber(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getSimSerialNumber(context);
        }

        return (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhSimSerialNum");
    }

    public static String getSubscriberId(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getSubscriberId(context);
        }

        return (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhSubId");
    }

    public static String getWifiMacAddress(Context context) {
        if (!checkContext(context)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getWifiMacAddress(context);
        }

        return (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhWifiMac");
    }

    /**
     * Synchronized so concurrent getters cannot build two observers or interleave the unregister
     * and register steps on the shared static fields.
     */
    private static synchronized void registerContentObserver(Context context) {
        if (context == null) {
            DebugLog.logError("PrivacyApi", "registerContentObserver context is NULL");
            return;
        }
        // Contexts the policy allows read values directly through PrivacyApi2, so no observer is
        // registered for them.
        if (PrivacyPolicy.isAllowedInContext(context)) {
            DebugLog.logDebug("PrivacyApi", "main process or observer already registered");
            return;
        }

        if (observerRegistered) {
            DebugLog.logWarning("PrivacyApi", "has register for other process");
            return;
        }

        // Exactly 16 keys, matching the loop bound below; the MAC key is registered without the
        // interfaceName query that getInterfaceMacAddress appends, and observers are registered
        // with notifyForDescendants false.
        String[] keys = {"string/" + "getPhDevId", "string/" + "getDeviceIdIndex", "string/" + "getPhDevSoftwareVersion", "string/" + "getPhMac",
                "string/" + "getPhIme", "string/" + "getPhImeIndex", "string/" + "getPhLineNum", "string/" + "getPhMei", "string/" + "getPhMeiIndex",
                "string/" + "getPhNetType", "string/" + "getPhSimSerialNum", "string/" + "getPhSubId", "string/" + "getPhSubIdIndex",
                "string/" + "getPhVoiceMailNum", "string/" + "getPhWifiMac", "string/" + "getPhAndId"};

        ContentResolver contentResolver = context.getContentResolver();
        // Unregistering the previous observer first removes any partial registration left by an
        // earlier attempt that stopped short of 16.
        if (contentObserver != null && contentResolver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
        // Callbacks are delivered on the main thread through a Handler on the main Looper.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
            }
        };

        int index = 0;
        DebugLog.logDebug("PrivacyApi", "register content observer for other process");
        // A null resolver skips every key, leaving index at 0, so the flag stays false and the
        // next call tries again.
        for (int i = 0; i < 16; i++) {
            Uri uri = QiyiApiProvider.buildUri(context, keys[i]);
            if (contentResolver == null) {
                continue;
            }
            // A failure on one URI is logged and the loop continues, so a bad key only lowers the
            // count by one and blocks the flag.
            try {
                contentResolver.registerContentObserver(uri, false, contentObserver);
                index++;
            } catch (SecurityException e) {
                ExceptionUtils.logException(e);
            } catch (RuntimeException e) {
                ExceptionUtils.logException(e);
            }
        }

        // Only mark as registered when every key got an observer
        if (index == 16) {
            observerRegistered = true;
        }
    }

    public static boolean isAvailable() {
        return PrivacyPolicy.isLicensed();
    }

    /**
     * A null or empty interface name returns "" before any registration. Example: "wlan0" becomes
     * the provider key "string/getPhMac?interfaceName=wlan0".
     */
    public static String getInterfaceMacAddress(Context context, String interfaceName) throws SocketException {
        if (!checkContext(context)) {
            return "";
        }
        if (TextUtils.isEmpty(interfaceName)) {
            return "";
        }

        registerContentObserver(context);

        if (PrivacyPolicy.isAllowedInContext(context)) {
            return PrivacyApi2.getMacAddressByInterface(interfaceName);
        }

        return (String) QiyiApiProvider.getStringValue(context, "string/" + "getPhMac?" + "interfaceName=" + interfaceName);
    }

    private static boolean checkContext(Context context) {
        if (context == null) {
            DebugLog.logError("PrivacyApi", "check Context is NULL!");
            return false;
        }
        return true;
    }

    /**
     * Features 1 and 2 both map to 1 * 60 * 60 = 3600; any other value, including 0 or a negative,
     * gives 0.
     */
    public static long getCacheInterval(int feature) {
        if (feature == 1) {
            return 1 * 60 * 60L;
        } else if (feature == 2) {
            return 1 * 60 * 60L;
        } else {
            return 0L;
        }
    }
}
