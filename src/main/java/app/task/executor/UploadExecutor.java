package app.task.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload tasks' threads: at most three uploads run at once.
 */
public class UploadExecutor {
    private static final UploadExecutor INSTANCE = new UploadExecutor();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static UploadExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
