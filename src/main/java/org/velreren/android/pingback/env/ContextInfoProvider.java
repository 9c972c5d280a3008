/*
 * Answers, for a given Context, whether the provider is enabled and which session and device ids
 * to use.
 */
package org.velreren.android.pingback.env;

import android.content.Context;

public interface ContextInfoProvider {
    boolean isEnabled(Context context);

    String getSessionId(Context context);

    String getDeviceId(Context context);
}
