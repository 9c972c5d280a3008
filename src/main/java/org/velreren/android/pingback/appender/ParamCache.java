/*
 * Holds process-wide parameters that apply copies onto a pingback through one default ParamStore.
 * The store keeps plain values and on-demand ValueSupplier values behind a read-write lock, so
 * many threads can append at once while putAll takes exclusive access. Keys the pingback already
 * has are never overwritten.
 */
package org.velreren.android.pingback.appender;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.velreren.android.pingback.Pingback;

public class ParamCache {
    private static final ParamStore defaultStore = new ParamStore();

    public static void apply(Pingback pingback) {
        defaultStore.appendTo(pingback);
    }

    public static class ParamStore {
        private final Map<String, String> params;
        /**
         * Each supplier is called on every appendTo, so its value can differ from one pingback to
         * the next.
         */
        private final Map<String, ValueSupplier> lazyParams;

        private final ReentrantReadWriteLock lock;

        public ParamStore() {
            this.params = new HashMap<>();
            this.lazyParams = new HashMap<>(2);
            this.lock = new ReentrantReadWriteLock();
        }

        public void putAll(Map<String, String> params) {
            // Null or empty input returns before the write lock is taken; a repeated key replaces
            // the earlier value.
            if (params == null || params.isEmpty()) return;
            lock.writeLock().lock();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    this.params.put(entry.getKey(), entry.getValue());
                }
            }
            finally {
                lock.writeLock().unlock();
            }
        }

        public void appendTo(Pingback pingback) {
            // Emptiness is checked without the lock, so nothing is locked when the store holds no
            // entries.
            if (params.isEmpty() && lazyParams.isEmpty()) return;

            lock.readLock().lock();
            try {
                if (!params.isEmpty()) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        pingback.addParamIfNotContains(entry.getKey(), entry.getValue());
                    }
                }

                // Suppliers run while the read lock is held, so a slow supplier delays any putAll
                // waiting for the write lock.
                if (!lazyParams.isEmpty()) {
                    for (Map.Entry<String, ValueSupplier> entry : lazyParams.entrySet()) {
                        pingback.addParamIfNotContains(entry.getKey(), entry.getValue().get());
                    }
                }
            }
            finally {
                lock.readLock().unlock();
            }
        }
    }
}
