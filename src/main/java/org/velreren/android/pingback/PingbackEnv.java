/*
 * Holds the per-manager state a pingback manager needs: the app context, its business key, the
 * parameter context with a SchemaLoader built from it, an interceptor list, a statistics store and
 * an optional appender. A null context or parameter context is reported and logged but not
 * rejected. With a null parameter context no SchemaLoader is created, so getParamHolder returns
 * null. withCallback and addInterceptor return the same instance so calls can be chained.
 */
package org.velreren.android.pingback;

import android.content.Context;

import java.util.ArrayList;

import org.velreren.android.pingback.appender.PingbackAppender;
import org.velreren.android.pingback.appender.ParamCache;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackConsumer;
import org.velreren.android.pingback.interceptor.PingbackFilter;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.schema.SchemaLoader;
import org.velreren.android.pingback.internal.utils.CrashReporter;

class PingbackEnv {
    private static final String TAG = "PingbackManager.PingbackEnv";

    private Context context;
    private SchemaLoader paramHolder;
    private String bizKey;
    private PingbackConsumer dispatcher;

    public PingbackConsumer getDispatcher() {
        return dispatcher;
    }

    private ParamCache.ParamStore statistics;
    /**
     * Kept in insertion order. getInterceptors hands out this same list rather than a copy.
     */
    private ArrayList<PingbackFilter> interceptors;

    private PingbackAppender callback;

    private PingbackContext pingbackContext;

    PingbackEnv(Context context, String bizKey, PingbackContext pingbackContext) {
        this.context = context;
        this.pingbackContext = pingbackContext;
        this.bizKey = bizKey;
        // Construction continues after reporting, so code using this environment must cope with a
        // null context.
        if (null == context) {
            CrashReporter.report(TAG, new PingbackRuntimeException("NULL context detected!"));
            PingbackLogger.error(TAG, new PingbackRuntimeException("NULL context detected!"));
        }
        if (pingbackContext == null) {
            CrashReporter.report(TAG, new PingbackRuntimeException("NULL ParameterDelegate detected!"));
            PingbackLogger.error(TAG, new PingbackRuntimeException("NULL pingbackContext detected!"));
        } else {
            paramHolder = new SchemaLoader(pingbackContext);
        }
        // Created even when the inputs are null, so getInterceptors and getStatistics never return
        // null.
        interceptors = new ArrayList<>(5);
        statistics = new ParamCache.ParamStore();
    }

    public PingbackEnv withCallback(PingbackAppender pingbackCallback) {
        callback = pingbackCallback;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public ParamCache.ParamStore getStatistics() {
        return statistics;
    }

    ArrayList<PingbackFilter> getInterceptors() {
        return interceptors;
    }

    @Deprecated
    public PingbackAppender getCallback() {
        return callback;
    }

    public PingbackContext getPingbackContext() {
        return pingbackContext;
    }

    public SchemaLoader getParamHolder() {
        return paramHolder;
    }

    PingbackEnv addInterceptor(PingbackFilter interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
        return this;
    }

    public String getBizKey() {
        return bizKey;
    }
}
