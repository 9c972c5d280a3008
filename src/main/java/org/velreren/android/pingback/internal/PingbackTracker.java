/*
 * A single process-wide tracker that passes each pingback lifecycle event to its observers in
 * registration order. The constructor registers QosMonitor, and this class has no method that adds
 * more. CopyOnWriteArrayList lets the loops run without a lock while the list changes.
 */
package org.velreren.android.pingback.internal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.observer.PingbackObserver;
import org.velreren.android.pingback.internal.qos.QosMonitor;

/**
 * Hands each step of a pingback (added, saved, handled, sent, failed, retried, discarded) on to
 * the observers; the QoS monitor is the one registered.
 */
public final class PingbackTracker {
    /**
     * volatile makes the double-checked locking in getInstance() publish a fully constructed
     * tracker.
     */
    private static volatile PingbackTracker instance;

    private final List<PingbackObserver> observers = new CopyOnWriteArrayList<>();

    private PingbackTracker() {
        observers.add(QosMonitor.getInstance());
    }

    public static PingbackTracker getInstance() {
        if (instance == null) {
            synchronized (PingbackTracker.class) {
                if (instance == null) {
                    instance = new PingbackTracker();
                }
            }
        }
        return instance;
    }

    public void start() {
        for (PingbackObserver o : observers) {
            o.start();
        }
    }

    public void recordAdded(Pingback pingback) {
        for (PingbackObserver o : observers) {
            o.onPingbackAdded(pingback);
        }
    }

    public void recordSaved(Pingback pingback, int count) {
        // Observers have no separate saved event, so a save is reported to them as a handling
        // event with the same count.
        onPingbackHandling(pingback, count);
    }

    public void onPingbackHandling(Pingback pingback, int count) {
        for (PingbackObserver o : observers) {
            o.onPingbackHandling(pingback, count);
        }
    }

    /** Called just before the pingbacks go to the sender. */
    public void track(List<Pingback> pingbacks) {
        for (PingbackObserver o : observers) {
            o.onBeforeSend(pingbacks);
        }
    }

    public void onSendSucceeded(List<Pingback> pingbacks) {
        for (PingbackObserver o : observers) {
            o.onSendSucceeded(pingbacks);
        }
    }

    public void onSendFailed(List<Pingback> pingbacks) {
        for (PingbackObserver o : observers) {
            o.onSendFailed(pingbacks);
        }
    }

    public void onPingbackDiscarded(Pingback pingback, int count) {
        for (PingbackObserver o : observers) {
            o.onPingbackDiscarded(pingback, count);
        }
    }

    public void onRetry(Pingback pingback, int count) {
        for (PingbackObserver o : observers) {
            o.onRetry(pingback, count);
        }
    }
}
