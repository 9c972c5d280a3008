/*
 * Shared base for the mix turbos. getNetwork defers to the subclass's findNetwork, and each
 * subclass keeps its chosen network in currentNetwork, which both listener callbacks and
 * getNetwork callers read and write.
 */
package com.velreren.multilink.turbo;

import android.content.Context;

import com.velreren.multilink.MultiLinkConfig;
import com.velreren.multilink.model.TurboNetwork;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractTurbo implements Turbo {
    protected boolean inited;
    protected static final String TAG = MultiLinkConfig.TAG;
 
   protected CelluarNetworkRequester celluarRequester;
   protected DualWifiNetworkRequester dualWifiRequester;
    /**
     * Volatile because the cellular listener writes it from callback threads while getNetwork
     * reads it on the caller's thread.
     */
    protected volatile TurboNetwork currentNetwork;
    protected Context context;

    @Override
    public TurboNetwork getNetwork() {
        TurboNetwork network = findNetwork();

        return network;
    }

    protected abstract TurboNetwork findNetwork();

    public AbstractTurbo(Context context) {
        new AtomicInteger();
        new AtomicInteger();
        this.context = context;
    }

    /**
     * Must run before getNetwork or disconnect, since subclasses dereference both requesters there
     * without null checks.
     */
    public void initRequesters() {
        celluarRequester = new CelluarNetworkRequester(context);
        dualWifiRequester = new DualWifiNetworkRequester(context);
    }
}
