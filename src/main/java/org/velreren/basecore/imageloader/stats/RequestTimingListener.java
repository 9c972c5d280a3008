/*
 * Times each phase of an OkHttp call, namely DNS, connect, TLS, request headers and body, and
 * response headers and body, by storing SystemClock.elapsedRealtime readings in one RequestTimings
 * object. Each phase's end callback computes its duration as end minus start. callEnd or
 * callFailed logs the whole record. Every callback except connectionAcquired returns at once when
 * debug logging is off. The timings object and the acquired connection are shared across
 * callbacks, so fields hold whatever the latest event on this instance wrote.
 */
package org.velreren.basecore.imageloader.stats;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.velreren.basecore.imageloader.ImageLoaderLog;

public class RequestTimingListener extends EventListener {

    /**
     * One record per listener instance; nothing here resets it, so later events overwrite earlier
     * values field by field.
     */
    private RequestTimings timings = new RequestTimings();
    private Connection connection;

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Stored even with debug off, because requestHeadersEnd reads it to fill in address and
        // protocol for pooled connections.
        this.connection = connection;
    }

    /**
     * A null protocol stays null, which requestHeadersEnd treats as "not yet known" and fills from
     * the connection.
     */
    private String protocolName(Protocol protocol) {
        return protocol != null ? protocol.toString() : null;
    }

    @Override
    public void callEnd(Call call) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // elapsedRealtime is monotonic, so wall-clock changes during a call do not skew durations.
        timings.callEndTime = SystemClock.elapsedRealtime();
        // Example: start at 1000 ms and end at 1350 ms gives a callDuration of 350 ms.
        timings.callDuration = timings.callEndTime - timings.callStartTime;
        ImageLoaderLog.debug("callEnd statistics: " + timings.toString());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.callEndTime = SystemClock.elapsedRealtime();
        timings.callDuration = timings.callEndTime - timings.callStartTime;
        ImageLoaderLog.debug("callFailed statistics: " + timings.toString());
        // The exception is logged after the statistics so the record appears even when the cause
        // is long.
        ImageLoaderLog.debug("callfailed: " + ioe);
    }

    @Override
    public void callStart(Call call) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // callUrl yields null rather than throwing when the call has no request or URL.
        timings.url = callUrl(call);
        timings.callStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // The protocol negotiated on this connect is recorded, so requestHeadersEnd leaves it
        // alone.
        timings.protocol = protocolName(protocol);
        timings.connectEndTime = SystemClock.elapsedRealtime();
        timings.connectDuration = timings.connectEndTime - timings.connectStartTime;
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // A failed attempt still closes the connect phase; if OkHttp retries, the next
        // connectStart overwrites the start time.
        timings.protocol = protocolName(protocol);
        timings.connectEndTime = SystemClock.elapsedRealtime();
        timings.connectDuration = timings.connectEndTime - timings.connectStartTime;
        ImageLoaderLog.debug("connectFailed: " + ioe);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.connectStartTime = SystemClock.elapsedRealtime();
        // An unresolved socket address has no InetAddress, so the remote address is only set when
        // one exists.
        if (inetSocketAddress != null && inetSocketAddress.getAddress() != null) {
            timings.remoteAddress = inetSocketAddress.getAddress().getHostAddress();
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.dnsEndTime = SystemClock.elapsedRealtime();
        // dnsDuration only becomes meaningful when dnsStart fired first for the same lookup.
        timings.dnsDuration = timings.dnsEndTime - timings.dnsStartTime;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.dnsStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // Only fires for requests that send a body, so for a plain GET these fields keep their
        // earlier values.
        timings.requestBodyEndTime = SystemClock.elapsedRealtime();
        timings.requestBodyDuration = timings.requestBodyEndTime - timings.requestBodyStartTime;
    }

    @Override
    public void requestBodyStart(Call call) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.requestBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.requestHeadersEndTime = SystemClock.elapsedRealtime();
        timings.requestHeadersDuration = timings.requestHeadersEndTime - timings.requestHeadersStartTime;

        // A pooled connection fires no connect events, so the address and protocol are read from
        // the connection this call is using, as connectionAcquired reported it.
        if (timings.remoteAddress == null) {
            // Depends on connectionAcquired having stored the connection before headers are
            // written.
            InetSocketAddress inetSocketAddress = connection.route()
                    .socketAddress();
            if (inetSocketAddress != null && inetSocketAddress.getAddress() != null) {
                timings.remoteAddress = inetSocketAddress.getAddress().getHostAddress();
            }
        }

        // Same fallback for the protocol when no connectEnd supplied one.
        if (timings.protocol == null) {
            Protocol protocol = connection.protocol();
            timings.protocol = protocolName(protocol);
        }

    }

    @Override
    public void requestHeadersStart(Call call) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.requestHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // Measures the time spent reading the body, not the time until the first byte.
        timings.responseBodyEndTime = SystemClock.elapsedRealtime();
        timings.responseBodyDuration = timings.responseBodyEndTime - timings.responseBodyStartTime;
    }

    @Override
    public void responseBodyStart(Call call) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.responseBodyStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // Duration from starting to read response headers until they are parsed.
        timings.responseHeadersEndTime = SystemClock.elapsedRealtime();
        timings.responseHeadersDuration = timings.responseHeadersEndTime - timings.responseHeadersStartTime;
    }

    @Override
    public void responseHeadersStart(Call call) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.responseHeadersStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        // TLS phase; plain HTTP connections fire neither secure callback, leaving these fields
        // untouched.
        timings.secureConnectEndTime = SystemClock.elapsedRealtime();
        timings.secureConnectDuration = timings.secureConnectEndTime - timings.secureConnectStartTime;
    }

    @Override
    public void secureConnectStart(Call call) {
        if(!ImageLoaderLog.debugEnabled) {
            return;
        }
        timings.secureConnectStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Checks each link of call.request().url() so a missing piece yields null, not an exception.
     */
    private String callUrl(Call call) {
        if (call == null || call.request() == null || call.request().url() == null) {
            return null;
        }
        return call.request().url().toString();
    }
}
