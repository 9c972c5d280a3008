package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.service.SocketBinder;

/**
 * Stand-in for the IM SDK's connector (not in this project): the long link counts as connected
 * while the stand-in socket is.
 */
public enum Connector {
    INSTANCE;

    public boolean isNexusConnected() {
        return SocketBinder.INSTANCE.isConnected();
    }
}
