/*
 * Lazily creates one shared single-thread executor, so tasks submitted through it run one at a
 * time, in submission order, on a daemon thread named DeviceId.
 */
package app.deviceid.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker thread of the device-id library.
 */
public class ThreadPoolProvider {

    private static volatile ExecutorService sExecutor;

    public static ExecutorService getExecutor() {
        // Double-checked locking; the volatile field makes the created executor visible to threads
        // that skip the lock.
        if (sExecutor == null) {
            synchronized (ThreadPoolProvider.class) {
                if (sExecutor == null) {
                    sExecutor = Executors.newSingleThreadExecutor(r -> {
                        Thread t = new Thread(r, "DeviceId");
                        // Daemon, so a pending task does not keep the process alive.
                        t.setDaemon(true);
                        return t;
                    });
                }
            }
        }
        return sExecutor;
    }
}
