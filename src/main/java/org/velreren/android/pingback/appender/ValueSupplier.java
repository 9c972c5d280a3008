/*
 * Supplies a string on demand; ParamStore calls it for parameters computed at append time.
 */
package org.velreren.android.pingback.appender;

public interface ValueSupplier {
    String get();
}
