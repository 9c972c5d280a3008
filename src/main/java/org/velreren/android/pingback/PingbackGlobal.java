package org.velreren.android.pingback;

import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.util.DeviceInfo;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;

/**
 * The class holds some global necessary information.
 */
public class PingbackGlobal {
    private static final String TAG = "PingbackManager";

    private PingbackGlobal() {
        //no instance
    }

    /**
     * Default identifier for {@link PingbackManager}.
     */
    private static String defaultBizKey;
    /**
     * Where pingbacks go ("/act", "/qos", ... are appended). Set by setBaseUrl, else the app's
     * setting "api.base.url" (a system property) plus "/v5/alt", else the built-in host.
     */
    private static volatile String baseUrl;
    /**
     * Checker used to initialize the {@link PingbackManager} when it is not initialized yet.
     */
    private static PingbackChecker checker;
    /**
     * Marks if Pingback is initialized.
     */
    private static volatile boolean initialized = false;

    /**
     * The first non-null key wins. A different key later, including null, is reported and ignored.
     * Setting the same key again is accepted.
     */
    public static void setDefaultBizKey(String defaultBizKey) {
        if (PingbackGlobal.defaultBizKey != null && !PingbackGlobal.defaultBizKey.equals(defaultBizKey)) {
            CrashReporter.report(TAG, new UnsupportedOperationException("DefaultBizKey already set! " + PingbackGlobal.defaultBizKey));
            return;
        }
        PingbackGlobal.defaultBizKey = defaultBizKey;
    }

    /**
     * Initializes the {@link PingbackManager} with checker if it is not initialized yet.
     */
    public static void initChecker() {
        if (checker == null) {
            return;
        }
        // initialized is read without the lock and re-read inside it. check() runs outside the
        // lock, so two threads that both see it uninitialized can both call it.
        if (!initialized) {
            boolean dirty;
            synchronized (PingbackGlobal.class) {
                dirty = !initialized;
            }
            if (dirty) {
                PingbackLogger.info(TAG, "Initializing with checker.");
                checker.check();
            }
        }
    }

    public static void setBaseUrl(String url) {
        if (url != null && !url.isEmpty()) {
            baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    public static String getBaseUrl() {
        if (baseUrl != null) {
            return baseUrl;
        }
        String host = System.getProperty("api.base.url");
        if (host != null && !host.isEmpty()) {
            return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + "/v5/alt";
        }
        return "http://msg.example/v5/alt";
    }

    public static String getDeviceId() {
        return DeviceInfo.getDeviceIdentifier();
    }

    /**
     * Never returns null. When nothing is registered under the default key, the empty placeholder
     * is returned.
     */
    static PingbackManager getManager() {
        return PingbackManagerFactory.getManagerOrEmpty(getBizKey());
    }

    /**
     * Get default biz key.
     *
     * @return Must NOT be null.
     */
    public static String getBizKey() {
        // Falls back to "default", so the key is never null.
        return defaultBizKey == null ? "default" : defaultBizKey;
    }

    public static PingbackContext getPingbackContext() {
        return getManager().getPingbackContext();
    }

    public static String getDeviceIdentifier() {
        return DeviceInfo.getDeviceIdentifier();
    }

    public static boolean hasManager() {
        // Goes through getManager, which runs the checker first.
        return null != PingbackManagerFactory.getManager(getBizKey());
    }

    /**
     * Idempotent. Only the first call logs.
     */
    static void markInitialized() {
        synchronized (PingbackGlobal.class) {
            if (!initialized) {
                PingbackLogger.info(TAG, "Initialized");
                initialized = true;
            }
        }
    }

    public static void start() {
        getManager().start();
    }

    /**
     * Test whether manager is initialized, try to initialize using checker firstly if not.
     *
     * @return True if the manager is initialized.
     */
    public static boolean checkInitialized() {
        // The checker runs first. The result is true only if a manager is then registered under
        // the default key. Otherwise the failure is reported and logged.
        initChecker();
        if (!hasManager()) {
            CrashReporter.report(TAG, new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!"));
            PingbackLogger.error(TAG, new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!"));
            return false;
        }
        return true;
    }
}
