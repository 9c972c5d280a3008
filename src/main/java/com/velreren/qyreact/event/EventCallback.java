package com.velreren.qyreact.event;

/**
 * Receives requests dispatched from RN.
 */
public interface EventCallback {
    /**
     * Called for each request dispatched to this callback.
     */
    void onEvent(BridgeRequest r);

}
