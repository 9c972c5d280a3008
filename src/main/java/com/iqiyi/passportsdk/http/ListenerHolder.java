/*
 * Calls onEvent on one static listener when notified; does nothing while none is set.
 */
package com.iqiyi.passportsdk.http;

public class ListenerHolder {
    private static Listener listener;

    public static void notifyListener() {
        if (listener != null) {
            listener.onEvent();
        }
    }

    public interface Listener {
        void onEvent();
    }
}
