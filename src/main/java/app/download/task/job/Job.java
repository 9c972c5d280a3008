/*
 * Hooks that a polling Runnable calls to obtain, test, delay and finish one item.
 */
package app.download.task.job;

public interface Job<T> extends Runnable {

    boolean isReady(T item);

    long computeDelay(long timeout);

    boolean isDone(T item);

    T obtainItem();

    void onSkip(T item);

    void onComplete(T item);

    void onCancel(T item);

}
