package app.deviceid.util.error;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Reports a failure of the device-id library to the log.
 */
public class ErrorReporter {

    public static void report(Throwable throwable, String tag) {
        DebugLog.e("DeviceId", tag, ": ", throwable);
    }
}
