/*
 * Runnable base that carries the pingbacks a task works on, so rejection handlers can read them
 * back through getPingbacks; the single-pingback constructor wraps its argument in an immutable
 * one-element list, or stores null.
 */
package org.velreren.android.pingback.internal.executor;

import java.util.Collections;
import java.util.List;

import org.velreren.android.pingback.Pingback;

public abstract class PingbackTask implements Runnable {
    protected final List<Pingback> pingbacks;

    public PingbackTask(List<Pingback> pingbacks) {
        this.pingbacks = pingbacks;
    }

    public List<Pingback> getPingbacks() {
        return pingbacks;
    }

    public PingbackTask(Pingback pingback) {
        if (pingback != null) {
            this.pingbacks = Collections.singletonList(pingback);
        } else {
            this.pingbacks = null;
        }
    }
}
