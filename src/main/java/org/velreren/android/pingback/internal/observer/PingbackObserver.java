/*
 * Listener for each stage of a pingback's life: added, handled, before sending, sent or failed,
 * retried or discarded, with start to begin and getName naming it.
 */
package org.velreren.android.pingback.internal.observer;

import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * Told by the tracker of each step a pingback goes through.
 */
public interface PingbackObserver {
    void start();

    void onPingbackAdded(Pingback pingback);

    void onPingbackHandling(Pingback pingback, int count);

    void onBeforeSend(List<Pingback> pingbacks);

    void onSendSucceeded(List<Pingback> pingbacks);

    void onSendFailed(List<Pingback> pingbacks);

    void onPingbackDiscarded(Pingback pingback, int count);

    void onRetry(Pingback pingback, int count);

    String getName();
}
