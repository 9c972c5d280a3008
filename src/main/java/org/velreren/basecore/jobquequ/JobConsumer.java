/*
 * Runs worker threads that loop on callback.nextJob until callback.isRunning turns false. The
 * consumer's monitor guards workers and busy, which wakeUp and the workers' idle exits read and
 * change. While a job runs it is kept in runningJobs, at its own thread priority when one is set.
 */
package org.velreren.basecore.jobquequ;

import android.os.Process;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Worker threads that take jobs through the callback and run them. minThreads workers stay,
 * up to maxConcurrent run when jobs are ready; extra workers end after an idle wait. A failed
 * job is re-added until it has run retryCount times, then removed.
 */
public class JobConsumer {
    private static final int KEEP_ALIVE_SECONDS = 15;
    private final JobManagerConfig config;
    private final JobConsumerCallback callback;
    private final ConcurrentHashMap<Long, JobHolder> runningJobs = new ConcurrentHashMap<Long, JobHolder>();
    private int workers;
    private int busy;

    public JobConsumer(JobManagerConfig config, JobConsumerCallback callback) {
        this.config = config;
        this.callback = callback;
        synchronized (this) {
            for (int i = 0; i < config.getMinThreads(); i++) {
                startWorker();
            }
        }
    }

    /**
     * Starts one more worker when more jobs are ready than idle workers can take.
     */
    public void wakeUp() {
        // Read before the monitor is taken, so the callback is not called while the consumer is
        // locked.
        int ready = callback.countReadyJobs();
        synchronized (this) {
            // With 2 workers, 1 busy and 3 ready jobs, 3 > 1, so a third worker starts if
            // maxConcurrent allows it.
            if (workers < config.getMaxConcurrent() && ready > workers - busy) {
                startWorker();
            }
        }
    }

    public boolean isJobRunning(long id, boolean persistent) {
        return runningJobs.containsKey(id);
    }

    private void startWorker() {
        workers++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, config.getName() + "-" + getClass().getSimpleName() + "-" + workers).start();
    }

    private void work() {
        while (callback.isRunning()) {
            // Waits up to 15 seconds; null means no job came in that time.
            JobHolder holder = callback.nextJob(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
            if (holder == null) {
                synchronized (this) {
                    // Only workers above minThreads exit when idle; the rest keep waiting.
                    if (workers > config.getMinThreads()) {
                        workers--;
                        return;
                    }
                }
                continue;
            }
            synchronized (this) {
                busy++;
            }
            try {
                runJob(holder);
            } finally {
                synchronized (this) {
                    busy--;
                }
            }
        }
        // Reached once the callback stops running; every exiting worker lowers the count,
        // including the minimum ones.
        synchronized (this) {
            workers--;
        }
    }

    private void runJob(JobHolder holder) {
        BaseJob job = holder.getBaseJob();
        runningJobs.put(holder.getId(), holder);
        // The worker's own priority is saved and restored so that a job's priority does not carry
        // over to the next job; a priority of 0 leaves it untouched.
        int workerPriority = Process.getThreadPriority(Process.myTid());
        if (job.getThreadPriority() != 0) {
            Process.setThreadPriority(job.getThreadPriority());
        }
        boolean done;
        try {
            holder.runCount++;
            done = job.safeRun();
        } finally {
            runningJobs.remove(holder.getId());
            if (job.getThreadPriority() != 0) {
                Process.setThreadPriority(workerPriority);
            }
        }
        // runCount rises before each run. With retryCount 3, a job that always fails runs three
        // times: it is re-added after runs 1 and 2 and removed after run 3. onComplete follows
        // removal whether the job succeeded or not.
        if (!done && holder.runCount < config.getRetryCount()) {
            callback.reAdd(holder);
        } else {
            callback.remove(holder);
            job.onComplete();
        }
    }

    public interface JobConsumerCallback {
        void reAdd(JobHolder holder);

        void remove(JobHolder holder);

        boolean isRunning();

        JobHolder nextJob(int waitTime, TimeUnit timeUnit);

        int countReadyJobs();
    }
}
