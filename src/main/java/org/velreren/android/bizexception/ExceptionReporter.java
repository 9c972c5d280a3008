package org.velreren.android.bizexception;

/**
 * The host's sink for business exceptions.
 */
public interface ExceptionReporter {

    void report(Throwable throwable, String bizMessage);
}
