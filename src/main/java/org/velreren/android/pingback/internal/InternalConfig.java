package org.velreren.android.pingback.internal;

import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.env.ContextInfoProvider;

/**
 * Whether device identifiers may be read: asks the ContextInfoProvider set at initialisation; with
 * none set, they may.
 */
public final class InternalConfig {
    private static volatile ContextInfoProvider provider;

    private InternalConfig() {
    }

    public static void setContextInfoProvider(ContextInfoProvider p) {
        provider = p;
    }

    public static boolean isEnabled() {
        ContextInfoProvider p = provider;
        return p == null || p.isEnabled(ContextHolder.getAppContext());
    }
}
