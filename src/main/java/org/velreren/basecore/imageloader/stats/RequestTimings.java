/*
 * Holds one request's url, protocol, remote address and the start, end and duration times of each
 * phase as plain public fields, and prints a one-line summary of the durations.
 */
package org.velreren.basecore.imageloader.stats;

/**
 * The phase times of one image request, in elapsedRealtime milliseconds, and where it went.
 */
public class RequestTimings {
    public String url;
    public String protocol;
    public String remoteAddress;

    public long callStartTime;
    public long callEndTime;
    /**
     * Durations are not derived from the start and end fields here; whoever fills this object sets
     * them as well, and toString prints only these.
     */
    public long callDuration;
    public long dnsStartTime;
    public long dnsEndTime;
    public long dnsDuration;
    public long connectStartTime;
    public long connectEndTime;
    public long connectDuration;
    public long secureConnectStartTime;
    public long secureConnectEndTime;
    public long secureConnectDuration;
    public long requestHeadersStartTime;
    public long requestHeadersEndTime;
    public long requestHeadersDuration;
    public long requestBodyStartTime;
    public long requestBodyEndTime;
    public long requestBodyDuration;
    public long responseHeadersStartTime;
    public long responseHeadersEndTime;
    public long responseHeadersDuration;
    public long responseBodyStartTime;
    public long responseBodyEndTime;
    public long responseBodyDuration;

    @Override
    public String toString() {
        // Unset fields print as 0ms, and a null url, protocol or address prints as null.
        return "url=" + url + ", protocol=" + protocol + ", remoteAddress=" + remoteAddress
                + ", call=" + callDuration + "ms, dns=" + dnsDuration + "ms, connect=" + connectDuration
                + "ms, secureConnect=" + secureConnectDuration + "ms, requestHeaders=" + requestHeadersDuration
                + "ms, requestBody=" + requestBodyDuration + "ms, responseHeaders=" + responseHeadersDuration
                + "ms, responseBody=" + responseBodyDuration + "ms";
    }
}
