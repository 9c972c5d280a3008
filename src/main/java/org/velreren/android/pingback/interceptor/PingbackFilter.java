package org.velreren.android.pingback.interceptor;

import org.velreren.android.pingback.Pingback;

/**
 * A filter applied to Pingbacks.
 */
public interface PingbackFilter {
    /**
     * @param pingback pingback to be validated
     */
    boolean accept(Pingback pingback);
}
