/*
 * Wraps a CountDownLatch sized to the number of tasks, so a caller can block until each task has
 * counted down, with an optional timeout. It can also scan the tasks for one still in state 0 that
 * tryStart does not accept. toString renders the tasks' states for debugging.
 */
package org.velreren.basecore.taskmanager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.velreren.basecore.taskmanager.utils.ExceptionLogger;

class TaskLatch {
    private int count;
    private CountDownLatch latch;
    private Task[] tasks;

    TaskLatch(Task[] tasks) {
        // A null array gives a count of 0. The latch then starts open, so isDone is true and await
        // returns at once.
        count = (tasks == null ? 0 : tasks.length);
        latch = new CountDownLatch(count);
        this.tasks = tasks;
    }

    /**
     * Index 0 is never examined. The method returns the first index from 1 upward whose state is 0
     * and whose tryStart(2) returns a negative value, and returns -1 when the count is 1 or less.
     */
    int findFirstPending() {
        if (count > 1) {
            for (int i = 1; i < count; i++) {
                if (tasks[i].state == 0 && tasks[i].tryStart(2) < 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    boolean isDone() {
        return latch.getCount() == 0;
    }

    @Override
    public String toString() {
        if (count > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            for (int i = 0; i < count; i++) {
                Task task = tasks[i];
                sb.append(task.state).append(' ');
            }
            return sb.append(']').append(System.identityHashCode(this)).toString();
        } else if (count == 1) {
            return tasks[0].state + " " + System.identityHashCode(this);
        } else {
            return " []" + System.identityHashCode(this);
        }
    }

    /**
     * A negative timeout waits without limit; otherwise it waits that many milliseconds and
     * returns quietly on expiry. An interruption is logged and the method returns.
     */
    void await(int timeout) {
        try {
            if (timeout < 0) {
                latch.await();
            } else {
                latch.await(timeout, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * taskState is not used. Each call lowers the count by one, and calls after it reaches zero
     * have no effect.
     */
    void countDown(int taskState) {
        latch.countDown();
    }
}
