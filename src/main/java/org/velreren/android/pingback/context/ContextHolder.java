/*
 * Holds a single process-wide Context that the pingback context classes return from getContext().
 */
package org.velreren.android.pingback.context;

import android.annotation.SuppressLint;
import android.content.Context;

public final class ContextHolder {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setAppContext(Context context) {
        // Stores the application context rather than the one passed in, so an Activity given here
        // is not retained; null clears the holder.
        appContext = context != null ? context.getApplicationContext() : null;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
