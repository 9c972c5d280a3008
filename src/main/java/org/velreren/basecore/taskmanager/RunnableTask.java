/*
 * Adapts a plain Runnable into a Task whose execute just runs it on the calling thread.
 */
package org.velreren.basecore.taskmanager;

public class RunnableTask extends Task {

    Runnable runnable;

    public RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void execute() {
        runnable.run();
    }

}
