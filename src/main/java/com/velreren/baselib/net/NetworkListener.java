package com.velreren.baselib.net;

/**
 * Listener registered with {@link NetworkChangeReceiver}; told whether the device is connected
 * each time the network status changes.
 */
public interface NetworkListener {

    void onConnectivityChanged(boolean connected);
}
