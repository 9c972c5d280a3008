/*
 * Starts an activity from the application context and returns false instead of throwing when there
 * is no context, no intent or no matching activity.
 */
package org.velreren.context.utils;

import android.content.Context;
import android.content.Intent;

import org.velreren.context.QyContext;

/**
 * Starts an intent's activity from the application context.
 */
public class IntentDispatcher {

    public static boolean dispatch(Intent intent) {
        Context context = QyContext.getAppContext();
        if (context == null || intent == null
                || intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        // An application context is not an activity, so startActivity needs a new task; the flag
        // is added to the caller's own intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
