/*
 * Callbacks that report a requested network becoming available, being lost, or failing to be
 * requested.
 */
package com.velreren.multilink.callback;

import android.net.Network;

public interface NetworkRequestListener {

    void onAvailable(Network network);

    void onError(String msg);

    void onLost(Network network);
}
