/*
 * Abstract source of the Executor that work is run on, supplied by a subclass.
 */
package org.velreren.android.pingback.executor;

import java.util.concurrent.Executor;

public abstract class ExecutorProvider {
    public abstract Executor getExecutor();
}
