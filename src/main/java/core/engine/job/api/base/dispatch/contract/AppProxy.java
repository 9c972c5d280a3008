package core.engine.job.api.base.dispatch.contract;

/**
 * The scheduling contract of a task queue: whether it may start one more task now, and whether it
 * runs none. TaskStrategy adds ordering and per-type filtering to it.
 */
public interface AppProxy<B> {
    /** The running tasks have reached the queue's limit (and the queue is enabled). */
    boolean isReadyToStart();

    /** No task runs. */
    boolean isIdle();

    /** No further task may start now. */
    boolean isBusy();
}
