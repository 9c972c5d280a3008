/*
 * Holds one request's metrics in public, mutable fields, filled by setters and by on... methods
 * that stamp SystemClock.elapsedRealtime (milliseconds since boot). The request, prepared and
 * attempt-start values are absolute stamps. An attempt's duration is computed only in
 * onAttemptEnd, against the latest onAttemptStart, so each attempt needs its start call first.
 */
package org.velreren.net.stat;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.velreren.net.dispatch.RetryPolicy;

/**
 * What the executor records of a request's attempts: times, URL, retries and network level.
 */
public class RequestMetrics {
    public long requestStart;
    public long prepared;
    public long attemptStart;
    public long requestTime;
    public long nanoTime;
    public Object tag;
    public String module;
    public String source;
    public String url;
    public boolean initialFallback;
    public boolean fallback;
    public int retryCount;
    public int netLevel;
    public int realNetLevel;
    public int connectTimeout;
    public int readTimeout;
    /** One line per finished attempt: sequence, attempt and whether it succeeded. */
    public final List<String> attempts = new ArrayList<>();

    public void onRequestStart() {
        requestStart = SystemClock.elapsedRealtime();
    }

    public void onPrepared() {
        prepared = SystemClock.elapsedRealtime();
    }

    public void onAttemptStart() {
        attemptStart = SystemClock.elapsedRealtime();
    }

    /**
     * Only the attempt number is kept, as retryCount, which overwrites any value from
     * setRetryCount. The sequence number is not stored.
     */
    public void onAttempt(int sequence, int attempt) {
        retryCount = attempt;
    }

    public void onAttemptEnd(int sequence, int attempt, boolean success) {
        // Example: sequence 2, attempt 1, success, ending 350 ms after onAttemptStart, gives
        // "2:1:true:350". If onAttemptStart never ran, attemptStart is 0 and the figure is the
        // whole time since boot.
        attempts.add(sequence + ":" + attempt + ":" + success + ":" + (SystemClock.elapsedRealtime() - attemptStart));
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setInitialFallback(boolean initialFallback) {
        this.initialFallback = initialFallback;
    }

    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * Copies the policy's connect and read timeouts. A null policy leaves the earlier values in
     * place, and the attempt number is not recorded.
     */
    public void setRetryPolicy(RetryPolicy policy, int attempt) {
        if (policy != null) {
            connectTimeout = policy.getConnectTimeout();
            readTimeout = policy.getReadTimeout();
        }
    }

    /**
     * Only the latest level is kept, and the attempt argument is not stored. The same holds for
     * setRealNetLevel.
     */
    public void setNetLevel(int attempt, int netLevel) {
        this.netLevel = netLevel;
    }

    public void setRealNetLevel(int attempt, int realNetLevel) {
        this.realNetLevel = realNetLevel;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public void setNanoTime(long nanoTime) {
        this.nanoTime = nanoTime;
    }
}
