package com.velreren.baselib.net;

/**
 * The state of the network the device is on.
 */
public enum NetworkStatus {
    OFF, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G, OTHER
}
