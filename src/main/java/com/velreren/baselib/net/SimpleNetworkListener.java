package com.velreren.baselib.net;

/**
 * Network listener.
 */

public abstract class SimpleNetworkListener implements NetworkListener {
    /**
     * Read when the listener is registered and unregistered. If true, registration adds its key
     * to the foreground set, which keeps the 60-second recheck, and removal drops it again.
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
