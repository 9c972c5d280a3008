/*
 * Contract for network strategies: init prepares, getNetwork returns the chosen network, and
 * disconnect releases it.
 */
package com.velreren.multilink.turbo;

import com.velreren.multilink.model.TurboNetwork;

public interface Turbo {
    void init();

    TurboNetwork getNetwork();

    void disconnect();
}
