package org.velreren.basecore.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database tasks one after another on a single background thread, in the order submitted.
 */
public class DbTaskQueue {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DbTaskQueue");
        thread.setDaemon(true);
        return thread;
    });

    public static void submit(AbstractDbTask task) {
        if (task != null) {
            EXECUTOR.execute(task);
        }
    }
}
