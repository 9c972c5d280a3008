package com.iqiyi.hcim.service;

import com.iqiyi.hcim.entity.SignalMessage;

/**
 * Stand-in for the IM SDK's binder (not in this project): holds the app's signal callback.
 */
public class IMBinder {
    public interface SignalCallback {
        void onSignalReceive(SignalMessage message);
    }

    private SignalCallback signalCallback;

    public SignalCallback getSignalCallback() {
        return signalCallback;
    }

    public void setSignalCallback(SignalCallback callback) {
        this.signalCallback = callback;
    }
}
