/*
 * Holds a static Executor that IqidManager uses whenever it is non-null.
 */
package org.velreren.video.v2.net;

import java.util.concurrent.Executor;

public class NetExecutorHolder {

    private static Executor executor;

    public static Executor getExecutor() {
        return executor;
    }
}
