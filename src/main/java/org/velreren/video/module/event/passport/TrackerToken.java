/*
 * Constructor accepts an int and discards it; the class holds no state.
 */
package org.velreren.video.module.event.passport;

public class TrackerToken {
    public TrackerToken(int factory) {
    }
}
