package org.velreren.net.thread;

import java.util.concurrent.Executor;

/**
 * Lets the host give the network stack its own executors.
 */
public interface ExecutorProvider {

    /** The executor DNS lookups with a timeout run on; null: the resolver makes its own. */
    Executor getDnsExecutor();
}
