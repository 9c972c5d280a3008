/*
 * Fallback parameter source used when the app has not supplied its own. The model, fingerprint,
 * unique id, page URL, qyidV2 and master key getters report a crash and return an empty string;
 * other values come from MutablePingbackContext. Callers reach the one shared instance through
 * getInstance. Its fallbackUsed flag stops the dropped-pingback report from repeating once it has
 * been sent.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;
import org.velreren.android.pingback.internal.utils.DroppedPingbackReporter;

/**
 * Fallback {@link ParameterDelegate} used when no PingbackContext has been set; it reports its use.
 */
public final class DefaultPingbackContext extends MutablePingbackContext {

    private static final ParameterDelegate INSTANCE = new DefaultPingbackContext();

    private DefaultPingbackContext() {}

    public static ParameterDelegate getInstance() { return INSTANCE; }

    // Ensures the uninitialized context is reported only once.
    private boolean fallbackUsed = false;

    /**
     * Reports the crash on every call but the dropped-pingback event only the first time; the
     * empty string it returns becomes the caller's parameter value.
     */
    private String warnUninitialized() {
        CrashReporter.report("PingbackManager", new IllegalArgumentException("PingbackContext is NOT SET!"));
        if (!fallbackUsed) {
            DroppedPingbackReporter.report("PM_PingbackContext_Uninitialized", "Default PingbackContext is used.", 100);
            fallbackUsed = true;
        }
        return "";
    }

    @Override
    public String model() {
        return warnUninitialized();
    }

    @Override
    public String deviceFingerprint() {
        return warnUninitialized();
    }

    @Override
    public String uniqueId() {
        return warnUninitialized();
    }

    @Override
    public String pageUrl() {
        return warnUninitialized();
    }

    @Override
    public String qyidV2() {
        return warnUninitialized();
    }

    @Override
    public String masterKey() {
        return warnUninitialized();
    }

    @Override
    public Context getContext() {
        // Sends the report only when the logger is disabled. With logging on, getContext stays
        // silent, while the other getters still report.
        if (!PingbackLogger.isEnabled() && !fallbackUsed) {
            DroppedPingbackReporter.report("PM_PingbackContext_Uninitialized", "Default PingbackContext is used.", 100);
            fallbackUsed = true;
        }

        return ContextHolder.getAppContext();
    }
}
