/*
 * Client side of the global variable provider. It fetches the session bundle through the
 * provider's "get_de" call and tells observers of the provider URI that the session changed.
 * Failures are reported and logged rather than thrown.
 */
package org.velreren.android.pingback.internal.global;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;

public class GlobalVariableHelper {

    private static final String TAG_GV = "PingbackManager.GlobalVariables";

    /**
     * Returns null when the context has no content resolver or the call throws; otherwise returns
     * whatever the provider gives back for "get_de".
     */
    public static Bundle fetchVariables(Context context) {
        try {
            if (context.getContentResolver() == null) {
                return null;
            }

            // get uri
            Uri contentUri = GlobalVariableProvider.getContentUri(context);

            // get variables
            return context.getContentResolver().call(contentUri, "get_de", null, null);
        } catch (Throwable t) {
            CrashReporter.report(TAG_GV, t);
            PingbackLogger.error(TAG_GV, t.getMessage());
        }

        return null;
    }

    public static void notifySessionUpdate(Context context) {
        PingbackLogger.info(TAG_GV, "Notifying session updates.");
        ContentResolver resolver = context.getContentResolver();

        // get uri
        Uri contentUri = GlobalVariableProvider.getContentUri(context);

        try {
            resolver.notifyChange(contentUri, null);
        } catch (Throwable t) {
            CrashReporter.report(TAG_GV, t);
            PingbackLogger.error(TAG_GV, t.getMessage());
        }
    }
}
