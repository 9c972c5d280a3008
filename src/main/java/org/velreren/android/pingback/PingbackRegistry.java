/*
 * Process-wide singleton holding the shared scheduler, the tracker and the two pingback databases.
 * The databases start null and are set only through their setters, so they must be set before a
 * PingbackManagerImpl is built, because it copies them once.
 */
package org.velreren.android.pingback;

import org.velreren.android.pingback.internal.PingbackTracker;
import org.velreren.android.pingback.internal.db.PingbackDataSource;

public class PingbackRegistry {
    /**
     * Volatile so double-checked locking in getInstance publishes a fully built registry.
     */
    private static volatile PingbackRegistry instance;

    private PingbackScheduler scheduler;

    private PingbackTracker pingbackStore;

    private PingbackDataSource cacheDb;

    /**
     * 用于保存配置为入库控制的pingback
     */
    private PingbackDataSource optDb;

    private PingbackRegistry() {
        // Creating the scheduler starts its background HandlerThread, so the first getInstance
        // call also starts that thread.
        scheduler = new PingbackScheduler();
        pingbackStore = PingbackTracker.getInstance();

        cacheDb = null;
        optDb = null;
    }

    /**
     * Returns the singleton registry.
     */
    public static PingbackRegistry getInstance() {
        if (instance == null) {
            synchronized (PingbackRegistry.class) {
                if (instance == null) {
                    instance = new PingbackRegistry();
                }
            }
        }
        return instance;
    }

    public PingbackDataSource getOptDb() {
        return optDb;
    }

    public PingbackDataSource getCacheDb() {
        return cacheDb;
    }

    public PingbackTracker getPingbackStore() {
        return pingbackStore;
    }

    public PingbackScheduler getScheduler() {
        return scheduler;
    }

    public void setOptDb(PingbackDataSource db) {
        optDb = db;
    }

    public void setCacheDb(PingbackDataSource db) {
        cacheDb = db;
    }

}
