/*
 * Deprecated abstract appender base whose protected constructor limits creation to subclasses.
 */
package org.velreren.android.pingback.appender;

@Deprecated
public abstract class DeprecatedAppender implements PingbackAppender {
    protected DeprecatedAppender() {
    }
}
