/*
 * Keeps the registry of managers by business key in a concurrent map. Every lookup first gives the
 * global checker a chance to initialise. An empty key is reported and yields null, and
 * getManagerOrEmpty replaces a missing manager with a shared no-op instance. createManager builds
 * the implementation, attaches the appender and stores it, replacing any manager already under
 * that key. The no-op manager reports every use and returns neutral values instead of throwing.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.text.TextUtils;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.pingback.appender.AppenderRegistry;
import org.velreren.android.pingback.appender.PingbackAppender;
import org.velreren.android.pingback.appender.ParamCache;
import org.velreren.android.pingback.context.DelegatingPingbackContext;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackFilter;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;

/**
 * A utility for {@link PingbackManager} obtaining
 */
public class PingbackManagerFactory {
    private static final String TAG = "PingbackManager.PingbackManagerFactory";

    /**
     * Concurrent, so lookups from any thread need no extra locking while build registers managers.
     */
    private static final ConcurrentHashMap<String, PingbackManager> managers = new ConcurrentHashMap<>();

    static boolean containsBizKey(String bizKey) {
        // Empty keys are never registered, so they count as absent.
        return !TextUtils.isEmpty(bizKey) && managers.containsKey(bizKey);
    }

    public static PingbackManager getManager(String bizKey) {
        // Runs on every lookup, so the checker can create a manager before the map is read.
        PingbackGlobal.initChecker();
        if (TextUtils.isEmpty(bizKey)) {
            CrashReporter.report(TAG,
                    new PingbackRuntimeException("Null biz key for PingbackManager!!!"));
            return null;
        }
        return managers.get(bizKey);
    }

    /**
     * Obtains instance of {@link PingbackManager} for the given bizKey.
     * If not found, an placeholder {@link EmptyPingbackManager} will be returned.
     *
     * @param bizKey Business key of {@link PingbackManager}
     * @return {@link PingbackManager} if found, otherwise an {@link EmptyPingbackManager}.
     */
    public static PingbackManager getManagerOrEmpty(String bizKey) {
        PingbackManager manager = getManager(bizKey);
        if (manager == null) {
            // Logs the requested key next to the registered ones. When logging is on, a new
            // exception is logged as well, and its stack trace shows the caller.
            PingbackLogger.warn(TAG, "Getting empty instance, requiring bizKey: ", bizKey, ", Available keys: ", ((AbstractMap) managers).keySet());
            if (PingbackLogger.isEnabled()) {
                PingbackLogger.info(TAG, new RuntimeException());
            }
            return EmptyPingbackManager.getInstance();
        }
        return manager;
    }

    /**
     * Creates a {@link PingbackManager} with the bizKey and registers it, replacing any existing one.
     *
     * @return The created manager, or null if the bizKey is empty.
     */
    static PingbackManager createManager(String bizKey, Context context, PingbackContext pingbackContext, PingbackAppender appender) {
        if (TextUtils.isEmpty(bizKey)) {
            return null;
        }
        PingbackManager manager = new PingbackManagerImpl(context, bizKey, pingbackContext);
        // The appender is attached before the put, so any thread that finds the manager in the map
        // finds it with the appender already set.
        manager.addAppender(appender);
        // put overwrites an existing entry. build avoids that by checking containsBizKey first.
        managers.put(bizKey, manager);
        return manager;
    }

    /**
     * No-op implementation, only used as default instance for unavailable manager.
     */
    private static class EmptyPingbackManager implements PingbackManager {
        private static volatile EmptyPingbackManager instance;

        public static EmptyPingbackManager getInstance() {
            // Double-checked lazy creation. Because instance is volatile, a thread that sees it
            // non-null also sees it fully constructed.
            if (instance == null) {
                synchronized (EmptyPingbackManager.class) {
                    if (instance == null) {
                        instance = new EmptyPingbackManager();
                    }
                }
            }
            // Reported on every call, not only on creation, so each fallback lookup is recorded.
            CrashReporter.report(TAG,
                    new PingbackRuntimeException("Getting an EMPTY PingbackManager!"));
            return instance;

        }

        private void reportEmptyUsage() {
            CrashReporter.report(TAG,
                    new PingbackRuntimeException("EmptyPingbackManager used."));
            PingbackLogger.error(TAG, new PingbackRuntimeException("EmptyPingbackManager used."));
        }

        @Override
        public void addCallback(PingbackProvider<Pingback> callback) {
            reportEmptyUsage();
        }

        @Override
        public PingbackAppender getCallback() {
            reportEmptyUsage();
            // Returns the globally registered appender instead of one held by this manager.
            return AppenderRegistry.getAppender();
        }

        @Override
        public ParamCache.ParamStore getStatistics() {
            // Returns null, so callers that end up with the empty manager must handle a missing
            // statistics store.
            reportEmptyUsage();
            return null;
        }

        @Override
        public void start() {
            reportEmptyUsage();
        }

        @Override
        public void send(Pingback pingback) {
            reportEmptyUsage();
        }

        @Override
        public void addInterceptor(PingbackFilter interceptor) {
            reportEmptyUsage();
        }

        @Override
        public void addAppender(PingbackAppender callback) {
            reportEmptyUsage();
        }

        @Override
        public PingbackContext getPingbackContext() {
            reportEmptyUsage();
            // Returns a shared default context rather than null.
            return DelegatingPingbackContext.DEFAULT_CONTEXT;
        }

        @Override
        public void setExtraParams(Map<String, String> params) {
            reportEmptyUsage();

        }
    }
}
