/*
 * Settings for one report: chained setters, the sampling and system-error checks that
 * classification reads, message building, and the throwable.
 */
package org.velreren.android.bizexception;

public interface ExceptionConfig {

    ExceptionConfig setLimits(int max, int ratio);

    ExceptionConfig setThrowable(Throwable throwable, boolean systemError);

    ExceptionConfig setKey(String key);

    ExceptionConfig setCategory(String category);

    ExceptionConfig setTag(String tag);

    ExceptionConfig setMaxRetry(int maxRetry);

    boolean isSystemError();

    boolean shouldReport();

    String build();

    Throwable getThrowable();
}
