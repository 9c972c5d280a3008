/*
 * Declares a single isEnabled query for objects that can be switched on or off.
 */
package org.velreren.android.pingback.filter;

public interface Switchable {
    boolean isEnabled();
}
