/*
 * Records which connection, remote address and host a call used, then reports the outcome to
 * DnsManager's address cache: status 1 from callFailed, 2 from callSuccess. On failure it can also
 * stop a healthy HTTP/2 connection from taking new streams, depending on the two constructor
 * flags. Host and address must be captured by connectStart or requestHeadersStart before the call
 * ends, otherwise nothing is reported.
 */
package org.velreren.net.stack.listener;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.QYConnUtils;
import okhttp3.RealCall;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

import org.velreren.net.NetLog;
import org.velreren.net.dns.DnsManager;

/**
 * callFailed如果是由于StreamResetException或者SocketTimeoutException，释放当前连接。
 */
public class ConnectionReleaseListener extends EventListener {
    private boolean releaseOnTimeout = false;
    private boolean releaseOnStreamReset = false;
    /**
     * Overwritten by each event, so these fields hold whatever the latest connectStart,
     * requestHeadersStart or connectFailed saw.
     */
    private RealConnection connection = null;
    private InetAddress address = null;
    private String host = null;

    public ConnectionReleaseListener(boolean releaseOnStreamReset, boolean releaseOnTimeout) {
        this.releaseOnStreamReset = releaseOnStreamReset;
        this.releaseOnTimeout = releaseOnTimeout;
    }

    // 将健康的多路复用连接标记为不再承载新的流
    private void releaseConnection(Call call) {
        // Only multiplexed connections that still pass the non-extensive health check are flagged;
        // setting noNewStreams keeps new streams off this connection.
        if (connection != null
                && connection.isMultiplexed()
                && connection.isHealthy(false)) {
            connection.noNewStreams = true;
        }
    }

    @Override
    public void callFailed(Call call, IOException ioException) {
        // 超时或流被取消时，释放当前连接
        if (releaseOnTimeout && ioException instanceof SocketTimeoutException) {
            NetLog.d("release h2 on SocketTimeoutException");
            releaseConnection(call);
        } else if (releaseOnStreamReset
                && ioException instanceof StreamResetException
                && ((StreamResetException) ioException).errorCode == ErrorCode.CANCEL) {
            // A stream reset counts only with error code CANCEL; resets with other codes leave the
            // connection as it is.
            NetLog.d("release h2 on StreamResetException");
            releaseConnection(call);
        }
        // Reported whether or not the exception matched either release condition.
        reportStatus(1);
    }

    @Override
    public void callSuccess(Call call) {
        reportStatus(2);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
                              IOException ioException) {
        // The failed target replaces the stored address while host keeps its earlier value, so the
        // failure report names this IP. An unresolved socket address yields null and suppresses
        // the report.
        address = inetSocketAddress.getAddress();
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connection = QYConnUtils.getConnection((RealCall) call);
        if (connection != null) {
            address = inetSocketAddress.getAddress();
            host = QYConnUtils.getHostName(connection);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        connection = QYConnUtils.getConnection((RealCall) call);
        if (connection != null) {
            // A pooled connection reused without a new connect never triggers connectStart, so
            // address and host are taken from the connection here.
            address = connection.getConnectionAddress();
            host = QYConnUtils.getHostName(connection);
        }
    }

    private void reportStatus(int status) {
        if (!TextUtils.isEmpty(host) && address != null) {
            DnsManager.getInstance().cacheAddress(host, address, status);
        }
    }
}
