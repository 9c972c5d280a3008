package org.velreren.context.executor;

/**
 * Gives {@link ContextHelper} the worker that runs context tasks.
 */
public interface ContextProvider {

    ContextWorker getWorker();
}
