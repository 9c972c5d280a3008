/*
 * Polls one item until isDone holds or stop is called, then reports onComplete, or onCancel if the
 * job was stopped. An item that is not ready is skipped, or cancelled if the job is already
 * stopped. Unlike TimedJob there is no deadline.
 */
package app.download.task.job;

public abstract class ConditionalJob<T> implements Job<T> {
    private volatile boolean running;

    protected ConditionalJob() {
        this.running = true;
    }

    public void stop() {
        this.running = false;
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
        while (running && !isDone(item) && running) {
            try {
                // Delays are slept in 100 ms slices so that stop takes effect within about one
                // slice: 250 ms gives two slices, and under 100 ms gives none.
                long timestep = Math.max(computeDelay(getTimeout()), 0) / 100;
                int step = 0;
                while (running && step < timestep) {
                    Thread.sleep(100);
                    step += 1;
                }
            } catch (InterruptedException ie) {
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

    public long getTimeout() {
        return -1L;
    }
}
