package org.velreren.android.pingback;

/**
 * Runs before the first use of the pingback library to set it up when the host has not yet.
 */
public interface PingbackChecker {

    void check();
}
