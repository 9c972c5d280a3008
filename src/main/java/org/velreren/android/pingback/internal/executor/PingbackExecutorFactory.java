/*
 * Builds and holds the shared thread pools for pingback work: database writes, sending,
 * scheduling, high-priority work, processing and miscellaneous tasks. Each getter creates its pool
 * lazily under double-checked locking on the class, so the first caller pays the construction cost
 * and later callers read the volatile field without locking. When a pool's bounded queue is full,
 * its handler reroutes rejected PingbackTasks to the database pool through
 * PingbackExecutorUtil.savePingback, with whitelisted pingbacks going to a separate store. When
 * the database pool itself rejects, the pingbacks are reported as dropped instead. The data
 * sources should be set before rejections can occur, since savePingback skips a pingback whose
 * source is null.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.executor.ExecutorProvider;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.executor.PingbackThreadPoolExecutor.ExecutorConfig;
import org.velreren.android.pingback.internal.file.MmkvPingbackStore;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;
import org.velreren.android.pingback.internal.utils.DroppedPingbackReporter;
import org.velreren.android.pingback.util.WhitelistChecker;

class PingbackExecutorFactory {

    private static volatile ThreadPoolExecutor databaseExecutor;
    private static volatile ThreadPoolExecutor senderExecutor;
    private static volatile ThreadPoolExecutor schedulerExecutor;
    private static volatile ThreadPoolExecutor highPriorityExecutor;
    private static volatile ThreadPoolExecutor processExecutor;
    private static volatile Executor miscExecutor;

    /**
     * Optional source for the misc executor; when it is null, or yields null, getMiscExecutor
     * builds its own pool.
     */
    private static ExecutorProvider executorProvider;
    /**
     * Destination for rejected non-whitelisted pingbacks; savePingback ignores a null source, so
     * such pingbacks are not kept until this is set.
     */
    private static PingbackDataSource databaseDataSource;
    /**
     * Destination for rejected whitelisted pingbacks; an MmkvPingbackStore is created on first
     * need when nothing was set.
     */
    private static PingbackDataSource rejectedDataSource;

    /**
     * Cached CPU-based thread count, -1 until computeCoreThreadCount first runs; the database,
     * sender and process configs all read it.
     */
    private static int coreThreadCount = -1;

    // 被拒绝的 pingback 保存到数据源
    private static final RejectedExecutionHandler saveRejectedHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            PingbackLogger.verbose("PingbackManager.PingbackExecutorFactory", "Rejected: saving rejected pingbacks.");

            // A plain Runnable carries no pingbacks to keep, so it is dropped here without any
            // report.
            if (!(r instanceof PingbackTask)) {
                return;
            }

            PingbackTask task = (PingbackTask) r;

            List<Pingback> pingbacks = task.getPingbacks();
            if (pingbacks != null && !pingbacks.isEmpty()) {
                for (Pingback pingback : pingbacks) {
                    // 是白名单请求，单独处理
                    if (WhitelistChecker.isInWhitelist(pingback)) {
                        if (rejectedDataSource == null) {
                            rejectedDataSource = new MmkvPingbackStore();
                        }
                        PingbackExecutorUtil.savePingback(pingback, rejectedDataSource);
                    } else {
                        PingbackExecutorUtil.savePingback(pingback, databaseDataSource);
                    }
                }
            }
        }
    };

    // 拒绝 pingback 处理，不对 pingback 进行预处理，直接写入 DB
    private static final RejectedExecutionHandler saveRejectedNoPreprocessHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            PingbackLogger.verbose("PingbackManager.PingbackExecutorFactory", "Rejected: saving rejected pingbacks (without preprocess).");

            if (!(r instanceof PingbackTask)) {
                return;
            }

            PingbackTask task = (PingbackTask) r;

            List<Pingback> pingbacks = task.getPingbacks();
            if (pingbacks != null && !pingbacks.isEmpty()) {
                for (Pingback pingback : pingbacks) {
                    // 先添加自动参数
                    pingback.addAutoParameters();

                    // 是白名单请求，单独处理
                    if (WhitelistChecker.isInWhitelist(pingback)) {
                        if (rejectedDataSource == null) {
                            rejectedDataSource = new MmkvPingbackStore();
                        }
                        PingbackExecutorUtil.savePingback(pingback, rejectedDataSource);
                    } else {
                        PingbackExecutorUtil.savePingback(pingback, databaseDataSource);
                    }
                }
            }
        }
    };

    private static ExecutorConfig buildDatabaseConfig() {
        // 计算 CPU 核心数量
        computeCoreThreadCount();

        ExecutorConfig config = new ExecutorConfig();
        config.setCorePoolSize(coreThreadCount);
        // Threads beyond the core count start only once the 10000-slot queue is full; for example,
        // on an 8-core device core is 4 and at most 6 threads run.
        config.setMaximumPoolSize(coreThreadCount + 2);
        config.setKeepAlive(30, TimeUnit.SECONDS);
        config.setThreadNamePrefix("PbDb");
        config.setQueueCapacity(10000);

        // 在 DB 丢失时上报错误
        config.setRejectedHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                // The exception only gives the reports a cause and a stack trace; it is never
                // thrown, so the caller of execute continues normally.
                RejectedExecutionException reason = new RejectedExecutionException();
                String message = "";

                if (r instanceof PingbackTask) {
                    StringBuilder sb = new StringBuilder();
                    PingbackTask task = (PingbackTask) r;

                    List<Pingback> pingbacks = task.getPingbacks();
                    if (pingbacks != null) {
                        sb.append("Pingback lost ").append(pingbacks.size());
                    }

                    message = sb.toString();

                    // Rejected database work is not retried, because a retry would resubmit to
                    // this same full pool; the loss is reported instead, with a message such as
                    // "Pingback lost 3" for a three-item task.
                    DroppedPingbackReporter.report(
                            "PM_PingbackDropped", message, reason, true, 100);
                }

                // Reached on every rejection, including plain Runnables, whose message stays
                // empty.
                CrashReporter.report("PingbackManager.PingbackExecutorFactory",
                        new PingbackRuntimeException(
                                message, reason));
            }
        });

        return config;
    }

    private static ExecutorConfig buildHighPriorityConfig() {
        ExecutorConfig config = new ExecutorConfig();
        // With no core threads and a maximum of one, a single worker starts when work arrives and
        // exits after 30 idle seconds, so tasks here run one at a time in submission order.
        config.setCorePoolSize(0);
        config.setMaximumPoolSize(1);
        config.setKeepAlive(30, TimeUnit.SECONDS);
        config.setThreadNamePrefix("PbHigh");
        config.setAllowCoreThreadTimeOut(true);
        config.setQueueCapacity(3000);
        config.setRejectedHandler(saveRejectedHandler);

        return config;
    }

    private static ExecutorConfig buildMiscConfig() {
        ExecutorConfig config = new ExecutorConfig();
        // Two fixed threads, built only when no ExecutorProvider supplies the misc executor.
        config.setCorePoolSize(2);
        config.setMaximumPoolSize(2);
        config.setKeepAlive(30, TimeUnit.SECONDS);
        config.setThreadNamePrefix("PbMisc");
        config.setQueueCapacity(3000);
        config.setRejectedHandler(saveRejectedHandler);

        return config;
    }

    private static ExecutorConfig buildProcessConfig() {
        // 计算 CPU 核心数量
        computeCoreThreadCount();

        ExecutorConfig config = new ExecutorConfig();
        config.setCorePoolSize(2);
        // Core stays at 2 while the maximum follows the clamped CPU count, so on a 2-core device
        // both are 2 and the pool never grows. On larger devices it grows past core only once the
        // 3000-slot queue is full.
        config.setMaximumPoolSize(coreThreadCount);
        config.setKeepAlive(30, TimeUnit.SECONDS);
        config.setThreadNamePrefix("PbProcess");
        config.setQueueCapacity(3000);
        // 被拒绝的 pingback 补充自动参数后直接写入 DB
        config.setRejectedHandler(saveRejectedNoPreprocessHandler);

        return config;
    }

    private static ExecutorConfig buildSchedulerConfig() {
        ExecutorConfig config = new ExecutorConfig();
        // A single thread makes scheduled tasks run in submission order.
        config.setCorePoolSize(1);
        config.setMaximumPoolSize(1);
        config.setKeepAlive(30, TimeUnit.SECONDS);
        config.setThreadNamePrefix("PbScheduler");
        config.setQueueCapacity(3000);
        config.setRejectedHandler(saveRejectedHandler);

        return config;
    }

    private static ExecutorConfig buildSenderConfig() {
        // 计算 CPU 核心数量
        computeCoreThreadCount();

        ExecutorConfig config = new ExecutorConfig();
        config.setCorePoolSize(coreThreadCount);
        config.setMaximumPoolSize(coreThreadCount + 2);
        config.setKeepAlive(30, TimeUnit.SECONDS);
        config.setThreadNamePrefix("PbSender");
        config.setQueueCapacity(3000);
        config.setRejectedHandler(saveRejectedHandler);

        return config;
    }

    private PingbackExecutorFactory() {
    }

    static Executor getMiscExecutor() {
        // Double-checked locking: the volatile read skips the lock once the field is set, and the
        // second check inside the lock stops two racing callers from each building a pool.
        if (miscExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (miscExecutor == null) {
                    if (PingbackExecutorFactory.executorProvider != null) {
                        // The provider's executor is used as it is, so its own queue, threads and
                        // rejection policy apply instead of buildMiscConfig's.
                        miscExecutor = PingbackExecutorFactory.executorProvider.getExecutor();
                    }

                    if (miscExecutor == null) {
                        miscExecutor = new PingbackThreadPoolExecutor(buildMiscConfig());
                    }
                }
            }
        }

        return miscExecutor;
    }

    static ThreadPoolExecutor getProcessExecutor() {
        if (processExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (processExecutor == null) {
                    processExecutor = new PingbackThreadPoolExecutor(buildProcessConfig());
                }
            }
        }

        return processExecutor;
    }

    static ThreadPoolExecutor getSchedulerExecutor() {
        if (schedulerExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (schedulerExecutor == null) {
                    schedulerExecutor = new PingbackThreadPoolExecutor(buildSchedulerConfig());
                }
            }
        }

        return schedulerExecutor;
    }

    static ThreadPoolExecutor getSenderExecutor() {
        if (senderExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (senderExecutor == null) {
                    senderExecutor = new PingbackThreadPoolExecutor(buildSenderConfig());
                }
            }
        }

        return senderExecutor;
    }

        static ThreadPoolExecutor getHighPriorityExecutor() {
            if (highPriorityExecutor == null) {
                synchronized (PingbackExecutorFactory.class) {
                    if (highPriorityExecutor == null) {
                        highPriorityExecutor = new PingbackThreadPoolExecutor(buildHighPriorityConfig());
                    }
                }
            }

        return highPriorityExecutor;
    }

    public static void setDatabaseDataSource(PingbackDataSource dataSource) {
        PingbackExecutorFactory.databaseDataSource = dataSource;
    }

    public static void setRejectedDataSource(PingbackDataSource dataSource) {
        PingbackExecutorFactory.rejectedDataSource = dataSource;
    }


    static ThreadPoolExecutor getDatabaseExecutor() {
        if (databaseExecutor == null) {
            synchronized (PingbackExecutorFactory.class) {
                if (databaseExecutor == null) {
                    databaseExecutor = new PingbackThreadPoolExecutor(buildDatabaseConfig());
                }
            }
        }

        return databaseExecutor;
    }

    private static void computeCoreThreadCount() {
        // Computed once; later calls see the cached positive value and return at once. The count
        // is clamped to 2..4: one core gives 2, three give 3, eight give 4.
        if (coreThreadCount <= 0) {
            int cpuCores = Runtime.getRuntime().availableProcessors();
            if (cpuCores < 2) {
                cpuCores = 2;
            } else if (cpuCores > 4) {
                cpuCores = 4;
            }
            coreThreadCount = cpuCores;
        }
    }
}
