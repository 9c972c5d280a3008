package org.velreren.video.router.utils;

/**
 * Runs the router's background work on the host's pool, or on a new thread when none is set.
 */
public class ThreadUtils {

    public interface IThreadPool {
        void execute(Runnable runnable, String name);
    }

    private static volatile IThreadPool sThreadPool;

    public static void setThreadPool(IThreadPool threadPool) {
        sThreadPool = threadPool;
    }

    public static void execute(Runnable runnable, String name) {
        IThreadPool pool = sThreadPool;
        if (pool != null) {
            pool.execute(runnable, name);
        } else {
            new Thread(runnable, name).start();
        }
    }
}
