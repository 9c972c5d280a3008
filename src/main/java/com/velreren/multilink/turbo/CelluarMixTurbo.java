/*
 * Picks one network, preferring cellular over dual wifi. init creates the requesters and
 * subscribes to cellular changes. getNetwork returns the cached choice, or, when there is none,
 * asks the cellular requester first and falls back to a dual wifi scan. The listener and
 * disconnect both rewrite the shared currentNetwork, so the next getNetwork sees their result.
 */
package com.velreren.multilink.turbo;

import android.content.Context;

import com.velreren.multilink.model.TurboNetwork;
import com.velreren.multilink.executor.Logger;

public class CelluarMixTurbo extends AbstractTurbo {

    public CelluarMixTurbo(Context context) {
        super(context);
        Logger.info(TAG, "celluar mix turbo");
    }

    /**
     * Runs on whatever thread the cellular requester dispatches from, and only changes
     * currentNetwork; findCelluarMixNetwork picks the new value up on its next call.
     */
    private void registerNetworkListener() {
        celluarRequester.addListener(new CelluarNetworkRequester.NetworkChangeListener() {
            @Override
            public void onNetworkChanged(TurboNetwork network) {
                //当前网络类型：1.celluar 2.双wifi
                //如果当前为双wifi，任何发生变化都替换
                //如果当前为celluar，下一个为双wifi时忽略，其他情况替换
                if (currentNetwork != null) {
                    // A cached network with any other type code is left unchanged.
                    if (currentNetwork.getNetType() == 2) {
                        //如果当前使用双wifi，任何发生变化都替换
                        currentNetwork = network;
                    } else if (currentNetwork.getNetType() == 1) {
                        //如果下一个网络为空，则替换
                        if (network == null) {
                            currentNetwork = network;
                        } else if (network.getNetType() == 2) {
                            //当前使用的是celluar，且下一个为双wifi，忽略
                            Logger.info(TAG, "celluar mix turbo,ignore wifi network change");
                        } else {
                            //其他情况下替换
                            currentNetwork = network;
                        }

                        // Logged for every change while cellular is current, including the ignored
                        // dual wifi case.
                        Logger.info(TAG, "celluar mix turbo,replace cur network to "
                          + (currentNetwork != null ? currentNetwork.toString() : "null"));
                    }
                } else {
                    currentNetwork = network;
                    Logger
                      .info(TAG, "celluar mix turbo,change cur network to " + (
                        currentNetwork != null ? currentNetwork.toString() : "null"));
                }
            }
        });
    }

    /**
     * Example: nothing is cached, the cellular request yields no network within its wait, and two
     * connected wifi networks exist, so currentNetwork becomes the type 2 wrapper and later calls
     * reuse it without scanning.
     */
    private TurboNetwork findCelluarMixNetwork() {
        TurboNetwork cachedNetwork = currentNetwork;
        if (cachedNetwork != null) {
            Logger.error(TAG, "celluar mix turbo,reuse network:" + cachedNetwork.toString());
            return cachedNetwork;
        }

        // On the first request this blocks the caller for up to 1000 ms while the system answers.
        TurboNetwork celluarNetwork = celluarRequester.getNetwork();
        if (celluarNetwork == null) {
            Logger.info(TAG, "celluar mix turbo,celluar network is empty");
            TurboNetwork dualWifiNetwork = dualWifiRequester.getNetwork();
            if (dualWifiNetwork == null) {
                Logger.info(TAG, "celluar mix turbo,dual wifi network is empty");
            } else {
                currentNetwork = dualWifiNetwork;
                Logger
                  .info(TAG,
                    "celluar mix turbo,find celluar network:" + dualWifiNetwork.toString());
            }
        } else {
            currentNetwork = celluarNetwork;
            Logger
              .info(TAG, "celluar mix turbo,find celluar network:" + celluarNetwork.toString());
        }
        // Null when neither source has a network, so the next call tries both again.
        return currentNetwork;
    }

    @Override
    public void init() {
        if (inited) {
            Logger.info(TAG, "celluar mix turbo already inited");
            return;
        }
        inited = true;
        // initRequesters must precede registerNetworkListener, which dereferences
        // celluarRequester.
        initRequesters();
        registerNetworkListener();
        Logger.info(TAG, "celluar mix turbo init async");
    }

    @Override
    protected TurboNetwork findNetwork() {
        return findCelluarMixNetwork();
    }

    @Override
    public void disconnect() {
        // Clearing the cache forces the next getNetwork to search again; only the cellular request
        // holds a system registration to release.
        currentNetwork = null;
        celluarRequester.disconnect();
        Logger.info(TAG, "celluar priority disconnect");
    }
}
