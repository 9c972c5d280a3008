/*
 * Defines what a registered pingback manager offers: starting it, sending pingbacks, adding
 * interceptors, callbacks and appenders, setting extra parameters, and exposing its statistics
 * store and parameter context.
 */
package org.velreren.android.pingback;

import java.util.Map;

import org.velreren.android.pingback.appender.PingbackAppender;
import org.velreren.android.pingback.appender.ParamCache;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.interceptor.PingbackFilter;

public interface PingbackManager {

    @Deprecated
    void addAppender(PingbackAppender callback);

    @Deprecated
    PingbackAppender getCallback();

    void addCallback(PingbackProvider<Pingback> callback);

    ParamCache.ParamStore getStatistics();

    void start();

    void send(Pingback pingback);

    void addInterceptor(PingbackFilter interceptor);

    void setExtraParams(Map<String, String> extraParams);

    PingbackContext getPingbackContext();
}
