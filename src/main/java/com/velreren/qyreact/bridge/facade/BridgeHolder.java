/*
 * Process-wide holder for the single bridge instance that the facade subclasses read.
 */
package com.velreren.qyreact.bridge.facade;

import com.velreren.qyreact.bridge.BaseBridge;
import com.velreren.qyreact.bridge.StubBridge;

public class BridgeHolder {

    private static BaseBridge bridge;

    /**
     * Accepts only StubBridge or its subclasses; a later call replaces the bridge for every
     * facade.
     */
    public static void setBridge(StubBridge t) {
        BridgeHolder.bridge = t;
    }

    public static BaseBridge getBridge() {
        // Throws IllegalArgumentException instead of returning null when no bridge was set, so
        // facade calls fail early.
        if (BridgeHolder.bridge != null) {
            return bridge;
        }

        throw new IllegalArgumentException("ReactBaseLineBridge must be initialized!!!");
    }

}
