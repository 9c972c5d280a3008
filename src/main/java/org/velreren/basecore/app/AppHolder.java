package org.velreren.basecore.app;

import android.app.Application;

/**
 * Hold application context of process
 */
public class AppHolder{
    /**
     * Null until some code assigns it; reads and writes are unsynchronized.
     */
    public static Application application;
}
