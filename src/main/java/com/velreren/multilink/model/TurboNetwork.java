/*
 * Mutable holder that pairs an Android Network with a type code; the requesters fill it through
 * the setters, and the turbos compare the code.
 */
package com.velreren.multilink.model;

import android.net.Network;

public class TurboNetwork {
    /**
     * In this package, 1 marks a cellular network and 2 a dual wifi network.
     */
    private int netType;
    private Network network;

    public int getNetType() {
        return netType;
    }

    public Network getNetwork() {
        return network;
    }

    public TurboNetwork() {
    }

    @Override
    public String toString() {
        return "TurboNetwork{" +
               "netType=" + netType +
               ", network=" + network +
               '}';
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }
}
