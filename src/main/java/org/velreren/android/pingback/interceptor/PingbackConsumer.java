/*
 * Callback that receives a pingback to consume and returns nothing.
 */
package org.velreren.android.pingback.interceptor;

import org.velreren.android.pingback.Pingback;

public interface PingbackConsumer {
    void consume(Pingback pingback);
}
