package com.velreren.baselib.net;

/**
 * Network listener.
 */

public abstract class SimpleNetworkListener implements NetworkListener {
    /**
     * Read only when the listener is unregistered. If true, removal drops its key from the
     * foreground set and cancels the recheck when it was the last one.
     */
    public boolean foreground = false;

    @Override
    public void onConnectivityChanged(boolean connected) {
    }

    public void onStatusChanged(NetworkStatus netStatus) {
    }

    public void onWifiConnected(NetworkStatus netStatus) {
    }

    public void onDisconnected(NetworkStatus netStatus) {
    }

    public void onMobileConnected(NetworkStatus netStatus) {
    }

    public void onMobile2G(NetworkStatus netStatus) {
    }

    public void onMobile3G(NetworkStatus netStatus) {
    }

    public void onMobile4G(NetworkStatus netStatus) {
    }

    public void onMobile5G(NetworkStatus netStatus) {
    }

    public void onConnected(NetworkStatus netStatus) {
    }

    public void onNonWifiConnected(NetworkStatus netStatus) {
    }
}
