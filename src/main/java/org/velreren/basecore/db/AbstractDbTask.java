package org.velreren.basecore.db;

/**
 * One database job for DbTaskQueue: process() runs off the main thread, then the callback, if
 * any, is told the job finished.
 */
public abstract class AbstractDbTask implements Runnable {

    public interface CallBack {
        void onFinished(AbstractDbTask task);
    }

    private final CallBack callBack;

    public AbstractDbTask(CallBack callBack) {
        this.callBack = callBack;
    }

    protected abstract void process();

    @Override
    public final void run() {
        process();
        if (callBack != null) {
            callBack.onFinished(this);
        }
    }
}
