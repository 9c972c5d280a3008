/*
 * Keeps an idle HTTP/2 connection to the host returned by HttpDnsHelper.getHost() alive after
 * okhttp releases it. connectionReleased schedules message 1 on a dedicated HandlerThread after
 * one interval. HeartbeatHandler then sends TCP urgent-data probes each interval, switching to an
 * HTTP keepalive request (message 2) when a probe fails, the connection is unhealthy, or less than
 * one interval of budget remains. connectionAcquired cancels the pending probe and resets the
 * budget, and resets the count unless the path is /keepalive. Counters are atomic because listener
 * callbacks and handleMessage run on different threads.
 */
package org.velreren.net.stack.listener;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Protocol;
import okhttp3.internal.connection.RealConnection;

import org.velreren.net.NetLog;
import org.velreren.net.Request;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.exception.HttpException;
import org.velreren.net.stack.httpdns.HttpDnsHelper;

public class GatewayHeartbeatListener extends EventListener {
    /**
     * Defaults used when the constructor gets non-positive values; interval and count are only
     * replaced together.
     */
    private int heartbeatIntervalMs = 80000;
    private int maxHeartbeats = 3;
    private int maxIdleMs = 290000;
    private HandlerThread handlerThread = new HandlerThread("NetGateway");
    private HeartbeatHandler heartbeatHandler;

    public GatewayHeartbeatListener(int heartbeatIntervalMs, int maxHeartbeats, int maxIdleMs) {
        // The thread must be started before getLooper(), which otherwise returns null instead of
        // the looper the handler needs.
        handlerThread.start();
        if (heartbeatIntervalMs > 0 && maxHeartbeats > 0) {
            this.heartbeatIntervalMs = heartbeatIntervalMs;
            this.maxHeartbeats = maxHeartbeats;
        }
        if (maxIdleMs > 0) {
            this.maxIdleMs = maxIdleMs;
        }
        heartbeatHandler = new HeartbeatHandler(
                handlerThread.getLooper(), this.heartbeatIntervalMs,
                this.maxHeartbeats, this.maxIdleMs);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Only HTTP/2 connections to that host take part; other hosts and protocols are ignored.
        if (connection.route().address().url().host().equals(HttpDnsHelper.getHost())
                && connection.protocol().equals(Protocol.HTTP_2)) {
            // The connection is in use again, so the pending what=1 probe is cancelled; a queued
            // what=2 message is not removed here.
            heartbeatHandler.removeMessages(1);
            if (!"/keepalive".equals(call.request().url().encodedPath())) {
                // 当前不是心跳请求，重置心跳Count数
                heartbeatHandler.resetHeartbeatCount();
            }
            // The budget restarts on every acquisition, including keepalive requests, while the
            // count keeps running for those.
            heartbeatHandler.resetRemainingBudget();
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        if (connection.route().address().url().host().equals(HttpDnsHelper.getHost())
                && connection.protocol().equals(Protocol.HTTP_2)
                && heartbeatIntervalMs > 0 && maxHeartbeats > 0) {
            // 释放当前连接，启动心跳流程。
            heartbeatHandler.removeMessages(1);
            // The connection rides in msg.obj so the handler probes that same socket; the
            // removeMessages above leaves only this one scheduled round.
            heartbeatHandler.sendMessageDelayed(
                    Message.obtain(heartbeatHandler, 1, connection), heartbeatIntervalMs);
        }
    }

    public static class HeartbeatListenerFactory implements EventListener.Factory {
        public GatewayHeartbeatListener listener;

        public HeartbeatListenerFactory(GatewayHeartbeatListener listener) {
            this.listener = listener;
        }

        @Override
        public EventListener create(Call call) {
            // The same listener instance serves every call, so all calls share one handler, one
            // count and one budget.
            return listener;
        }
    }

    public interface HeartbeatCallback {
        /**
         * Called synchronously on the handler thread by sendTcpHeartbeat, reporting whether the
         * urgent byte was written.
         */
        void onHeartbeatResult(boolean success);
    }

    public static class HeartbeatHandler extends Handler {
        /**
         * Reset from okhttp call threads in connectionAcquired while handleMessage updates it on
         * the NetGateway thread.
         */
        private AtomicInteger heartbeatCount = null;
        private int intervalMs = 80000;
        private int maxHeartbeats = 3;
        private int totalBudgetMs = 290000;
        /**
         * Set while an HTTP keepalive is in flight, so a new one is not started until its response
         * or error arrives.
         */
        private AtomicBoolean httpKeepAlivePending = new AtomicBoolean(false);
        private AtomicInteger remainingBudgetMs = null;

        public HeartbeatHandler(
                Looper looper, int intervalMs, int maxHeartbeats, int totalBudgetMs) {
            super(looper);
            this.heartbeatCount = new AtomicInteger(0);
            this.intervalMs = intervalMs;
            this.maxHeartbeats = maxHeartbeats;
            this.totalBudgetMs = totalBudgetMs;
            this.remainingBudgetMs = new AtomicInteger(totalBudgetMs);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 优先发送TCP心跳，失败时改发HTTP心跳
                    if (heartbeatCount.get() < maxHeartbeats) {
                        RealConnection connection = (RealConnection) msg.obj;
                        // The count rises before the health check, so an unhealthy connection that
                        // falls back to HTTP still uses one attempt.
                        heartbeatCount.incrementAndGet();
                        NetLog.d("start to send heart beat %d time", heartbeatCount.get());
                        if (connection.isHealthy(false)) {
                            remainingBudgetMs.addAndGet(-intervalMs);
                            sendTcpHeartbeat(connection, new HeartbeatCallback() {
                                @Override
                                public void onHeartbeatResult(boolean success) {
                                    if (success) {
                                        NetLog.d("send tcp heart beat successfully.");
                                        // Take interval 100000, limit 3 and budget 290000. The
                                        // first probe leaves 190000 and reschedules. The second
                                        // leaves 90000, under one interval, so an HTTP heartbeat
                                        // is queued 90000 ms later as the third count, landing
                                        // exactly at the 290 s budget. With the defaults
                                        // 80000/3/290000, the third probe leaves 50000, but the
                                        // count is already 3, so the chain stops.
                                        if (remainingBudgetMs.get() < intervalMs
                                                && remainingBudgetMs.get() > 0
                                                && heartbeatCount.get() < maxHeartbeats) {
                                            // 剩余时间不足一个间隔，在剩余时间后发送HTTP心跳
                                            sendMessageDelayed(
                                                    Message.obtain(
                                                            HeartbeatHandler.this,
                                                            2, Boolean.valueOf(true)),
                                                    remainingBudgetMs.get());
                                        } else if (heartbeatCount.get() < maxHeartbeats) {
                                            // Cleared first, so a single what=1 message is queued
                                            // for the next round.
                                            removeMessages(1);
                                            sendMessageDelayed(Message.obtain(HeartbeatHandler.this,
                                                            1, connection), intervalMs);
                                        } else {
                                            // 心跳次数到达上限
                                            NetLog.d(
                                                    "Already heart beat %d times, stop send message.",
                                                    heartbeatCount.get());
                                        }
                                    } else {
                                        NetLog.d("send tcp heart beat failed.");
                                        // A failed TCP probe falls back to an HTTP keepalive
                                        // immediately, with false so the count is not raised
                                        // again.
                                        Message.obtain(HeartbeatHandler.this,
                                                2, Boolean.valueOf(false)).sendToTarget();
                                    }
                                }
                            });
                        } else {
                            NetLog.d("gateway connection unhealthy.");
                            Message.obtain(this, 2, Boolean.valueOf(false)).sendToTarget();
                        }
                    } else {
                        NetLog.d("Already heart beat %d times, stop.", heartbeatCount.get());
                    }
                    break;
                }
                case 2: {
                    // true marks the delayed HTTP heartbeat scheduled after a TCP success, which
                    // needs its own count; the false path was already counted in what=1.
                    if (((Boolean) msg.obj).booleanValue()) {
                        // TCP心跳成功后调度的HTTP心跳，计入心跳次数
                        heartbeatCount.incrementAndGet();
                        NetLog.d("start to send heart beat %d time", heartbeatCount.get());
                    }
                    // No new what=1 message is scheduled here; another round starts only from
                    // connectionReleased.
                    sendHttpKeepAlive();
                    break;
                }
                default:
                    NetLog.d("unknown message %d", msg.what);
                    break;
            }
        }

        private void sendHttpKeepAlive() {
            // Skips while an earlier keepalive has not answered, so repeated triggers don't stack
            // requests.
            if (httpKeepAlivePending.get()) {
                return;
            }
            NetLog.d("send http heart beat");
            httpKeepAlivePending.set(true);
            Request.Builder<String> builder = new Request.Builder<String>();
            builder.url(HttpDnsHelper.getKeepAliveUrl());
            builder.autoAddParams(false);
            builder.protocolPolicy(1);
            // With caching disabled, the keepalive cannot be answered from a local cache.
            builder.disableCache();
            // Both outcomes only clear the pending flag; neither feeds back into the count or the
            // budget.
            builder.build(String.class).sendRequest(new ResponseListener<String>() {
                @Override
                public void onSuccess(String response) {
                    httpKeepAlivePending.set(false);
                    NetLog.d("send http keep alive successfully.");
                }

                @Override
                public void onError(HttpException exception) {
                    httpKeepAlivePending.set(false);
                    NetLog.d("send http keep alive failed.");
                }
            });
        }

        public void resetHeartbeatCount() {
            heartbeatCount.set(0);
        }

        public void resetRemainingBudget() {
            remainingBudgetMs.set(totalBudgetMs);
        }

        private void sendTcpHeartbeat(RealConnection connection, HeartbeatCallback callback) {
            // If the raw socket is missing or not connected, the callback is not invoked, so no
            // follow-up message is scheduled and the chain ends.
            Socket socket = connection.getRawSocket();
            if (socket != null && socket.isConnected()) {
                try {
                    // SO_KEEPALIVE is switched on as well, so the operating system's TCP keepalive
                    // also runs on this socket.
                    if (!socket.getKeepAlive()) {
                        socket.setKeepAlive(true);
                    }
                    // Sends one byte of TCP urgent data; success only means the write did not
                    // throw, not that the peer answered.
                    socket.sendUrgentData(255);
                    if (callback != null) {
                        callback.onHeartbeatResult(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onHeartbeatResult(false);
                    }
                }
            }
        }
    }
}
