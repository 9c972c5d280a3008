/*
 * Holds one shared Handler bound to the main looper. post queues a runnable to run later on the
 * main thread, after the runnables already posted there.
 */
package app.upload.task.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the upload callbacks on the main thread.
 */
public class MainThreadExecutor {
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
