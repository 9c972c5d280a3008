/*
 * Checks, before an intent is sent, whether any activity would answer it.
 */
package com.velreren.baselib.utils.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Intent helpers.
 */
public class IntentUtils {

    /** Whether some activity answers the intent. */
    public static boolean canResolve(Context context, Intent intent) {
        // With MATCH_DEFAULT_ONLY, only activities that accept the DEFAULT category count. A null
        // context or intent gives false.
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
