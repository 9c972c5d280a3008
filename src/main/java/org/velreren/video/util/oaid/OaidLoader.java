/*
 * Initializes the JLibrary entry point once per process unless OaidConfig disables it, and returns
 * whether it is ready.
 */
package org.velreren.video.util.oaid;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;

public class OaidLoader {
    private static volatile boolean hasInitialized = false;

    public static boolean loadEntry(Context context) {
        if (OaidConfig.disabled) {
            return false;
        }
        if (hasInitialized) {
            return true;
        }
        try {
            JLibrary.InitEntry(context);
            // This is set only after success, so a call that throws leaves it false and a later
            // call retries.
            hasInitialized = true;
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

}
