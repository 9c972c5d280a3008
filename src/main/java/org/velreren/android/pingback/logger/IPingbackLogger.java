/*
 * Logging contract with a format-string method per level, Throwable overloads for warnings and
 * exceptions, and a switchable debug flag.
 */
package org.velreren.android.pingback.logger;

public interface IPingbackLogger {
    void e(String format, Object... args);

    void w(String text, Throwable e);

    void w(String format, Object... args);

    void i(String format, Object... args);

    void v(String format, Object... args);

    void d(String format, Object... args);

    void logException(String text, Throwable e);

    void setDebug(boolean enable);

    boolean isDebug();
}
