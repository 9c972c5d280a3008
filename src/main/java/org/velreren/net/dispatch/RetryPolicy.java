/*
 * Holds one request's timeouts and fallback flags across attempts. Each failed attempt goes
 * through retry(), which either returns after switching on one fallback mode or growing the
 * timeouts, or throws to end retrying. The checks run in a fixed order: hard cap, original URL,
 * SSL, network and HTTP/2, network type, server error, then backoff with a final default-timeout
 * chance. Callers read the getters and is* flags to shape the next attempt. Starting timeouts come
 * from the static defaults when those are positive, else 6000 ms.
 */
package org.velreren.net.dispatch;

import javax.net.ssl.SSLException;

import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.exception.HttpException;
import org.velreren.net.exception.ServerErrorException;
import org.velreren.net.toolbox.NetworkUtils;

/**
 * Default retry policy for requests.
 */
public class RetryPolicy {


    /**
     * Number of attempts made.
     */
    private int attemptCount;


    /**
     * retry() reads values 1 and 2 to choose fallbackLevel and resets it to 0 once used.
     */
    private int fallbackStage = 0;

    /**
     * Zero means no fallback; retry() raises it to 1 or 2 depending on fallbackStage.
     */
    private int fallbackLevel = 0;

    /**
     * One-shot: the first SSLException clears it and turns on sslFallback.
     */
    private boolean sslRetryAllowed = true;
    private boolean sslFallback = false;
    private boolean sslRetried = false;
    private boolean sslDowngrade = false;
    private boolean networkRetryPending = false;
    private boolean networkFallback = false;
    private boolean serverErrorRetryEnabled = false;
    private boolean defaultTimeoutFallback = false;
    private boolean connectionResetFallback = false;
    private boolean forcedFallback = false;
    /**
     * Counts server-error retries against the exception's getMaxRetryTime().
     */
    private int serverRetryCount = 0;

    private int connectTimeout;
    private int readTimeout;
    private int writeTimeout;

    /**
     * Set by retry() when the connection error type is 2, 4 or 5; retry() itself never reads it.
     */
    private boolean nonRetryable = false;

    /**
     * Each *Pending flag arms its fallback once; retry() clears it and sets the matching result
     * flag.
     */
    private boolean networkTypeFallbackPending = false;
    private boolean networkTypeFallback = false;
    private boolean h2FallbackPending = false;
    private boolean h2Fallback = false;

    //retry with origin url
    private boolean originalUrlRetry = true;

    // total number of retry calls, capped at 10
    private int retryCount = 0;

    /**
     * 由业务层指定的重试次数，默认为0
     */
    private int bizTimeout = 0;

    /**
     * Backoff multiplier applied to the timeouts on each retry.
     */
    private float backoffMultiplier = 0.5f;
    /**
     * Shared by every policy but read only in the constructor, so a change affects policies
     * created afterwards.
     */
    public static int defaultConnectTimeout;
    public static int defaultReadTimeout;
    public static int defaultWriteTimeout;

    /**
     * Constructs a new retry policy.
     */
    public RetryPolicy() {
        // A default of 0 or below yields 6000, e.g. 0 gives 6000 and 8000 gives 8000.
        connectTimeout = (defaultConnectTimeout > 0 ? defaultConnectTimeout
                : 6000);
        readTimeout = (defaultReadTimeout > 0 ? defaultReadTimeout
                : 6000);
        writeTimeout = (defaultWriteTimeout > 0 ? defaultWriteTimeout
                : 6000);
    }

    /**
     * Returns the current connection timeout.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getFallbackLevel() {
        return fallbackLevel;
    }

    /**
     * Returns the current read socket timeout.
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Returns the number of attempts made.
     */
    public int getAttemptCount() {
        return attemptCount;
    }

    /**
     * Return the current write socket timeout.
     */
    public int getWriteTimeout() {
        return writeTimeout;
    }

    /**
     * Return the biz timeout.
     */
    public int getBizTimeout() {
        return bizTimeout;
    }

    public void setSslRetryAllowed(boolean allow) {
        sslRetryAllowed = allow;
    }

    public boolean hasFallback() {
        return fallbackLevel > 0;
    }

    public boolean isSslDowngrade() {
        return sslDowngrade;
    }

    public boolean isNetworkFallback() {
        return networkFallback;
    }

    public boolean isSslRetried() {
        return defaultTimeoutFallback;
    }

    public boolean isH2Fallback() {
        return h2Fallback;
    }

    public boolean isNetworkTypeFallback() {
        return networkTypeFallback;
    }

    public boolean isForcedFallback() {
        return forcedFallback;
    }

    public boolean isOriginalUrlRetry() {
        return originalUrlRetry;
    }

    public boolean isDefaultTimeout() {
        // Each timeout counts as default if it equals its static default or 6000; after one
        // backoff step 6000 becomes 9000, so this turns false. sslRetried and h2Fallback are not
        // part of the test.
        return (connectTimeout == defaultConnectTimeout || connectTimeout == 6000) &&
                (readTimeout == defaultReadTimeout || readTimeout == 6000) &&
                (writeTimeout == defaultWriteTimeout || writeTimeout == 6000) &&
                (fallbackLevel == 0) && (!sslFallback) &&
                (!sslDowngrade) && (!networkFallback) &&
                (!defaultTimeoutFallback) &&
                (!nonRetryable) && (!networkTypeFallback) && (!forcedFallback);
    }

    public boolean isSslFallback() {
        return sslFallback;
    }

    public boolean isConnectionResetFallback() {
        return connectionResetFallback;
    }


    public boolean isNonRetryable() {
        return nonRetryable;
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptsLeft() {
        // retry() increments attemptCount before calling this, so bizTimeout 0 gives no backoff
        // retries and bizTimeout 2 allows two.
        return attemptCount <= bizTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setFallbackLevel(int fallbackLevel) {
        this.fallbackLevel = fallbackLevel;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void setBizTimeout(int timeout) {
        bizTimeout = timeout;
    }

    public void setForcedFallback(boolean value) {
        forcedFallback = value;
    }

    public void setServerErrorRetry(boolean value) {
        serverErrorRetryEnabled = value;
    }

    public void setNonRetryable(boolean value) {
        nonRetryable = value;
    }

    public void setSslDowngrade(boolean value) {
        sslDowngrade = value;
    }

    public void setNetworkFallback(boolean value) {
        networkFallback = value;
    }


    public void setH2Fallback(boolean flag) {
        h2Fallback = flag;
    }

    public void setSslFallback(boolean flag) {
        sslFallback = flag;
    }

    public void setNetworkTypeFallback(boolean flag) {
        networkTypeFallback = flag;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeout.
     *
     * @param error The error code of the last attempt.
     */
    public void retry(Request request, HttpException error) throws HttpException {
        // Hard cap: the tenth call throws no matter what else is pending; debug builds wrap the
        // error in a RuntimeException instead of rethrowing it.
        if (++retryCount >= 10) {
            if (NetLog.DEBUG) {
                throw new RuntimeException("Too many retry for " + request.getUrl() + ", biz set time = " + getBizTimeout(), error);
            } else {
                throw error;
            }
        }

        // The first step retries once with the original URL, without counting an attempt or
        // changing any timeout.
        if (originalUrlRetry && request.isUrlReplaced()) {
            originalUrlRetry = false;
            request.setUrlReplaced(false);
            request.setHostReplaced(false);
            request.addMarker("retry with original url.");
            return;
        }

        if (error.getCause() != null) {
            // The first SSLException turns on sslFallback; a later one downgrades only when
            // sslFallback and sslRetried are both set, and otherwise falls through to the later
            // checks.
            if (error.getCause() instanceof SSLException) {
                if (sslRetryAllowed) {
                    sslRetryAllowed = false;
                    sslFallback = true;
                    return;
                } else if (sslFallback && sslRetried) {
                    sslFallback = false;
                    sslRetried = false;
                    sslDowngrade = true;
                    return;
                }
            } else if (NetworkUtils.isNetworkException(error.getCause())) {
                if (networkRetryPending) {
                    networkRetryPending = false;
                    networkFallback = true;
                    return;
                } else if (h2FallbackPending && request.getConnectionInfo() != null && "h2".equals(request.getConnectionInfo().protocol)) {
                    h2FallbackPending = false;
                    h2Fallback = true;
                    request.setProtocolPolicy(1);
                    return;
                }
            }

            // Reached when the earlier network branch did not return, so stage 2 beats the
            // network-type fallback, which also needs connection info.
            if (NetworkUtils.isNetworkException(error.getCause())) {
                if (fallbackStage == 2) {
                    fallbackStage = 0;
                    fallbackLevel = 2;
                    return;
                } else if (networkTypeFallbackPending) {
                    if (request.getConnectionInfo() != null) {
                        networkTypeFallbackPending = false;
                        networkTypeFallback = true;
                        return;
                    }
                }
            }

        }

        // Server errors skip backoff: while serverRetryCount is below the exception's maximum (a
        // maximum of 2 allows two such retries), timeouts reset to 6000 and forcedFallback is set;
        // hasAttemptsLeft is not consulted on this path.
        if (error instanceof ServerErrorException) {
            if (serverErrorRetryEnabled &&
                    (((ServerErrorException) error).getMaxRetryTime() > serverRetryCount)) {
                forcedFallback = true;
                serverRetryCount++;
                connectTimeout = 6000;
                readTimeout = 6000;
                writeTimeout = 6000;
                attemptCount++;
                return;
            } else {
                // server error, drop directly
                throw error;
            }
        }

        attemptCount++;
        // With multiplier 0.5 the timeouts grow 6000, 9000, 13500; the compound assignment
        // truncates the float result back to int.
        connectTimeout += (connectTimeout * backoffMultiplier);
        readTimeout += (readTimeout * backoffMultiplier);
        writeTimeout += (writeTimeout * backoffMultiplier);

        if (hasAttemptsLeft()) {
            // has attempts remaining, first check whether is in fallback phase 1.
            if (fallbackStage == 1 && NetworkUtils.isNetworkException(error.getCause())) {
                fallbackStage = 0;
                fallbackLevel = 1;
            } else if (request.getConnectionInfo() != null
                    && (request.getConnectionInfo().errorType == 2 || request.getConnectionInfo().errorType == 5 || request.getConnectionInfo().errorType == 4)) {
                nonRetryable = true;
            }
        } else if (fallbackStage == 0 && serverErrorRetryEnabled
                && ((error.getCause() != null && NetworkUtils.isNetworkException(error.getCause()))
                || (error.getNetworkResponse() != null && !(error instanceof ServerErrorException)
                && error.getNetworkResponse().statusCode >= 400))) {
            // no attempts remaining, fall back to the default timeouts.
            defaultTimeoutFallback = true;
            // Once attempts run out there is one last chance, only with stage 0, server-error
            // retry enabled, and either a network cause or a non-server-error status of 400 or
            // more; clearing the flag keeps it from happening twice.
            serverErrorRetryEnabled = false;
            connectTimeout = 6000;
            readTimeout = 6000;
            writeTimeout = 6000;
        } else {
            // Any other case ends retrying by rethrowing the original error.
            throw error;
        }
    }


}
