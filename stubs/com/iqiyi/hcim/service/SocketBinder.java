package com.iqiyi.hcim.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM SDK's socket (not in this project; the IM server is a host). There is no
 * server: send() fails unless a host is attached, and frames the host delivers go to the callbacks.
 */
public enum SocketBinder {
    INSTANCE;

    public interface Callback {
        void onDataReceived(byte[] data, long[] timestamp);

        void onSocketClosed();

        void onSocketClosedOnError(Throwable error);

        void onSocketConnected();

        int getBiz();
    }

    /** The other end of the link: what the app sends goes here. */
    public interface Host {
        void onSend(byte[] data);
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private volatile Host host;

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public boolean isConnected() {
        return host != null;
    }

    public boolean send(byte[] data) {
        Host h = host;
        if (h == null) {
            return false;
        }
        h.onSend(data);
        return true;
    }

    public void attach(Host host) {
        this.host = host;
        for (Callback callback : callbacks) {
            callback.onSocketConnected();
        }
    }

    public void deliver(byte[] data) {
        for (Callback callback : callbacks) {
            callback.onDataReceived(data, new long[]{System.currentTimeMillis()});
        }
    }
}
