/*
 * Receives the outcome of sending a batch: the pingbacks sent, plus the exception on failure.
 */
package org.velreren.android.pingback.internal.sender;

import java.util.List;

import org.velreren.android.pingback.Pingback;

public interface PingbackSendCallback {
    void onSendSuccess(List<Pingback> sentPingbacks);

    void onSendFailure(List<Pingback> sentPingbacks, Exception e);
}
