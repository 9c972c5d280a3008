package app.deviceid.util.report;

import android.content.Context;

import app.deviceid.DeviceIdProvider;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Logs the ids the device has, once they are warm.
 */
public class IdReporter {

    public static void report(Context context) {
        DebugLog.d("DeviceId", "ids: deviceId=", DeviceIdProvider.getStoredDeviceId(context),
                " oaid=", DeviceIdProvider.getOaid(context));
    }
}
