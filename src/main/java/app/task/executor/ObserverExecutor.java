package app.task.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread that delivers upload state to observers, in the order it was posted.
 */
public class ObserverExecutor {
    private static final ObserverExecutor INSTANCE = new ObserverExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ObserverExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
