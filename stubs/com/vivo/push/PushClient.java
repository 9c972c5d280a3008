package com.vivo.push;

import android.content.Context;

/**
 * Stand-in for the vivo push client (vendor SDK, a host; no registry serves it). The stand-in
 * device is no vivo phone, so isSupport() is false and turning push on has no effect.
 */
public class PushClient {
    private static PushClient instance;
    private boolean on;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush() {
        on = isSupport();
    }

    public void turnOffPush() {
        on = false;
    }
}
