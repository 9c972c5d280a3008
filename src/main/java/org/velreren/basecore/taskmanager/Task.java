package org.velreren.basecore.taskmanager;

import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.basecore.taskmanager.utils.ExceptionLogger;

/**
 * A unit of work for TaskManager: execute does the work. state is 0 while waiting, then the
 * state it was started with, and DONE once finished.
 */
public abstract class Task extends BaseTask {
    static final int DONE = 3;
    volatile int state;
    private final AtomicInteger startState = new AtomicInteger();
    private TaskResultCallback listener;
    boolean inOrder;

    public Task() {
        super();
    }

    public Task(String name) {
        super(name);
    }

    public abstract void execute();

    void setListener(TaskResultCallback listener, boolean inOrder) {
        this.listener = listener;
        this.inOrder = inOrder;
    }

    /**
     * Claims a waiting task: -1 when this call moved it from 0 to newState, otherwise the state it
     * already had.
     */
    int tryStart(int newState) {
        if (startState.compareAndSet(0, newState)) {
            state = newState;
            return -1;
        }
        return startState.get();
    }

    /**
     * Runs the task once, after taking over its predecessor's data; returns this task.
     */
    @Override
    Task process(Task predecessor, int index) {
        tryStart(1);
        mergeData(predecessor);
        try {
            execute();
        } catch (Throwable t) {
            ExceptionLogger.log(t);
        }
        state = DONE;
        // execute returns no value, so the listener hears of the finished task with no data.
        if (listener != null) {
            listener.onResult(this, null);
        }
        return this;
    }

    public interface TaskResultCallback {
        void onResult(Task task, Object data);
    }
}
