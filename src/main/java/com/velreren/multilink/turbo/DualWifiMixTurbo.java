/*
 * Picks one network, preferring dual wifi over cellular. After init subscribes to cellular
 * changes, getNetwork returns the cached choice; when there is none, it scans for two connected
 * wifi networks and requests cellular only if the scan fails. The listener and disconnect rewrite
 * the shared currentNetwork.
 */
package com.velreren.multilink.turbo;

import android.content.Context;

import com.velreren.multilink.model.TurboNetwork;
import com.velreren.multilink.executor.Logger;

public class DualWifiMixTurbo extends AbstractTurbo {
    public DualWifiMixTurbo(Context context) {
        super(context);
        Logger.info(TAG, "daul wifi mix turbo");
    }

    /**
     * Only cellular changes arrive here, so a dual wifi choice stays until disconnect, even when
     * cellular is lost.
     */
    private void registerNetworkListener() {
        celluarRequester.addListener(new CelluarNetworkRequester.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(TurboNetwork network) {
                //当发生网络切换时，当前网络信息可能如下：1.空2.celluar 3.dual wifi
                //由于是双wifi优先，所以当发生网络变化时，当当前为空和celluar时均替换
                //当当前为双wifi时，忽略celluar
                if (currentNetwork != null) {
                    if (currentNetwork.getNetType() == 2) {
                        Logger.info(TAG,
                          "daul wifi mix turbo,ignore celluar network change on turbo wifi");
                    } else if (currentNetwork.getNetType() == 1) {
                        // A cellular choice is replaced by whatever arrives, including null when
                        // cellular is lost.
                        currentNetwork = network;
                        Logger.info(TAG, "daul wifi mix turbo,replace cur network to " + (
                          currentNetwork != null ? currentNetwork.toString() : "null"));
                    }
                } else {
                    currentNetwork = network;
                    Logger
                      .info(TAG, "daul wifi mix turbo,change cur network to " + (
                        currentNetwork != null ? currentNetwork.toString() : "null"));
                }
            }
        });
    }

    /**
     * Example: nothing is cached and the only networks are one wifi and one cellular, so the scan
     * returns null; the cellular request then blocks for up to 1000 ms and, if it succeeds, its
     * type 1 network is cached and reused by later calls.
     */
    private TurboNetwork findDualWifiMixNetwork() {
        TurboNetwork cachedNetwork = currentNetwork;
        if (cachedNetwork != null) {
            Logger.error(TAG, "dualwifi mix turbo,reuse network:" + cachedNetwork.toString());
            return cachedNetwork;
        }
        TurboNetwork dualWifiNetwork = dualWifiRequester.getNetwork();
        if (dualWifiNetwork == null) {
            Logger.info(TAG, "dualwifi mix turbo,dual wifi network is empty");
            TurboNetwork celluarNetwork = celluarRequester.getNetwork();
            if (celluarNetwork == null) {
                Logger.info(TAG, "dualwifi mix turbo,celluar network is empty");
            } else {
                currentNetwork = celluarNetwork;
                Logger
                  .info(TAG,
                    "dualwifi mix turbo,find celluar network:" + celluarNetwork.toString());
            }
        } else {
            currentNetwork = dualWifiNetwork;
            Logger.info(TAG,
              "dualwifi mix turbo,find dual wifi network:" + dualWifiNetwork.toString());
        }

        // Null when neither source has a network, so the next call tries both again.
        return currentNetwork;
    }

    @Override
    public void init() {
        if (inited) {
            Logger.info(TAG, "daul wifi mix turbo already inited");
            return;
        }

        inited = true;
        Logger.info(TAG, "daul wifi mix turbo init async");
        // The requesters must exist before registerNetworkListener dereferences celluarRequester.
        super.initRequesters();
        registerNetworkListener();
    }

    @Override
    protected TurboNetwork findNetwork() {
        return findDualWifiMixNetwork();
    }

    @Override
    public void disconnect() {
        // Only cellular holds a system registration; the dual wifi requester keeps no state to
        // release.
        currentNetwork = null;
        celluarRequester.disconnect();
        Logger.info(TAG, "dual wifi priority turbo disconnect");
    }
}
