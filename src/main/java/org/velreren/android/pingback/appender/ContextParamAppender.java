/*
 * Base for appenders that need the application Context and the manager's PingbackContext. The
 * final append runs the global init check, fetches both and passes them to the subclass's
 * appendParams only when both are non-null. When either is missing it reports a
 * PingbackRuntimeException through CrashReporter and returns false without touching the pingback.
 */
package org.velreren.android.pingback.appender;

import android.content.Context;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.PingbackGlobal;
import org.velreren.android.pingback.context.ContextHolder;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;

/**
 * 需要环境数据如Context/时间等的参数附加实现
 */
public abstract class ContextParamAppender implements PingbackAppender {

    @Override
    public final boolean append(Pingback pingback) {
        PingbackGlobal.initChecker();
        Context context = ContextHolder.getAppContext();
        if (context == null) {
            RuntimeException e = new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!");
            CrashReporter.report("PingbackManager", e);
            // Logs a second, separately built exception alongside the one sent to CrashReporter.
            PingbackLogger.error("PingbackManager", new PingbackRuntimeException("PingbackManager has NOT bean INITIALIZED!"));
            return false;
        }

        PingbackContext delegate = pingback.myManager().getPingbackContext();
        if (delegate == null) {
            RuntimeException e = new PingbackRuntimeException("ParameterDelegate is null, PingbackManager may NOT bean INITIALIZED!");
            CrashReporter.report("PingbackManager", e);
            return false;
        }

        return appendParams(pingback, context, delegate);
    }

    /**
     * Subclasses receive a non-null context and appContext, and their return value becomes
     * append's result.
     */
    protected abstract boolean appendParams(Pingback pingback, Context context, PingbackContext appContext);
}
