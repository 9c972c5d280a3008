/*
 * Polls one item like ConditionalJob but also leaves the loop once the time spent polling exceeds
 * timeout milliseconds, and still reports onComplete in that case unless the job was stopped.
 * elapsed carries over between runs, so a second run resumes counting from it, and computeDelay
 * receives the elapsed time.
 */
package app.download.task.job;

public abstract class TimedJob<T> implements Job<T> {
    private long timeout;
    private long elapsed;
    private volatile boolean running;

    protected TimedJob(long timeout) {
        // A zero or negative timeout becomes 1 ms.
        this.timeout = Math.max(timeout, 1);
        this.elapsed = 0;
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    public long getElapsed() {
        return elapsed;
    }

    public boolean isRunning() {
        return running;
    }

    public final void run() {
        T item = obtainItem();
        if (!isReady(item)) {
            if (!running) {
                onCancel(item);
            } else {
                onSkip(item);
            }
            return;
        }
        // Subtracting the previous elapsed time from the start makes the new measurement continue
        // from it.
        long begin = System.currentTimeMillis() - elapsed;
        // Example with timeout 1000 and a 400 ms delay: isDone is checked at about 0, 400 and 800
        // ms. At 1200 the elapsed check fails first, so the loop ends without checking isDone
        // again.
        while (running && elapsed <= timeout && !isDone(item) && running) {
            try {
                long timestep = Math.max(computeDelay(getElapsed()), 0) / 100;
                int step = 0;
                while (running && step < timestep) {
                    Thread.sleep(100);
                    step += 1;
                }
                elapsed = System.currentTimeMillis() - begin;
            } catch (InterruptedException ie) {
                // Restores the interrupt flag and stops the job, which is then cancelled.
                Thread.currentThread().interrupt();
                running = false;
            }
        }
        if (running) {
            onComplete(item);
        } else {
            onCancel(item);
        }
    }
}
