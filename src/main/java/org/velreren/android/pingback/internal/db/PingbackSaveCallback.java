/*
 * Callback that reports whether a list of pingbacks was saved, with a message when it failed.
 */
package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.Pingback;

public interface PingbackSaveCallback {
    void onSaveSuccess(List<Pingback> pingbacks);

    void onSaveFailure(List<Pingback> pingbacks, String message);
}
