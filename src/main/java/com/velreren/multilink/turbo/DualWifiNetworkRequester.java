/*
 * Detects a dual wifi setup by scanning the networks ConnectivityManager currently reports,
 * without registering anything with the system. getNetwork succeeds only when at least two
 * networks are connected wifi, and then returns a type 2 wrapper around one of them; otherwise it
 * returns null.
 */
package com.velreren.multilink.turbo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.velreren.multilink.MultiLinkConfig;
import com.velreren.multilink.model.TurboNetwork;
import com.velreren.multilink.executor.Logger;

public class DualWifiNetworkRequester implements Turbo {
    private static final String TAG = MultiLinkConfig.TAG;
    private Context context;
    private boolean inited;

    public DualWifiNetworkRequester(Context context) {
        this.context = context;
    }

    /**
     * Only sets the flag; getNetwork does not check it.
     */
    @Override
    public void init() {
        if (inited) {
            Logger.info(TAG, "daul wifi turbo already inited");
            return;
        }

        inited = true;
    }

    @Override
    public TurboNetwork getNetwork() {
        if (context == null) {
            return null;
        }

        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return null;
        }

        // Below LOLLIPOP, the empty array leads to the less-than-two branch and a null result.
        Network[] networks = new Network[0];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networks = connManager.getAllNetworks();
        }

        // Example: [wifiA, cellular, wifiB] gives wifiCount 2 and a wrapper for wifiB, while
        // [wifiA, cellular] breaks at cellular and returns null.
        if (networks.length > 1) {
            TurboNetwork turboNetwork = null;
            int n = networks.length;
            int wifiCount = 0;
            for (int i = 0; i < n; ++i) {
                if (isWifiNetwork(connManager, networks[i])) {
                    Logger.info(TAG, "find wifi network:" + i + " network:" + networks[i].toString());
                    // Overwritten for each wifi, so the last wifi in array order wins.
                    turboNetwork = new TurboNetwork();
                    turboNetwork.setNetType(2);
                    turboNetwork.setNetwork(networks[i]);
                    ++wifiCount;
                } else {
                    Logger.info(TAG, "skip not wifi network:" + i);
                    //能连2个网络，但其中一个网络不是wifi，那么可以肯定双wifi环境没有
                    if (networks.length == 2) {
                        Logger.info(TAG, "2 networks,one is not wifi,there must be no dual wifi");
                        turboNetwork = null;
                        break;
                    }
                }
            }
            // Also clears a wrapper from a single wifi among three or more networks.
            if (wifiCount < 2) {
                turboNetwork = null;
            }
            onNetworkFound(turboNetwork);
            return turboNetwork;
        } else {
            Logger.info(TAG, "less than 2 network,request dual wifi failed");
            return null;
        }
    }

    /**
     * No system callback is held, so there is nothing to release.
     */
    @Override
    public void disconnect() {
        Logger.info(TAG, "dual wifi turbo disconnect");
    }

    /**
     * True only on API 23 and above, for a network with the wifi transport whose NetworkInfo
     * reports connected; below 23, every network counts as not wifi.
     */
    private boolean isWifiNetwork(ConnectivityManager connManager, Network network) {
        if (network == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                NetworkCapabilities networkCapabilities =
                        connManager.getNetworkCapabilities(network);
                if (networkCapabilities == null) {
                    return false;
                }

                if (!networkCapabilities.
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return false;
                }

                NetworkInfo info = connManager.getNetworkInfo(network);
                if (info != null && info.isConnected()) {
                    return true;
                }
            } catch (RuntimeException e) {
                // treated as not a wifi network
            }
        }
        return false;
    }

    private void onNetworkFound(TurboNetwork network) {
    }
}
