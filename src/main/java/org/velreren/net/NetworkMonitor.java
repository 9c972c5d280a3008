/*
 * Process-wide singleton receiver for connectivity-change broadcasts. It reads the initial network
 * status at construction, using the context held by NetConfigHolder. It registers itself once
 * inside getInstance. On each later change it re-reads the status and notifies listeners in list
 * order, then refreshes NetworkUtils' stored network info.
 */
package org.velreren.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.velreren.net.dns.NetworkStatusListener;
import org.velreren.net.toolbox.NetworkUtils;

public class NetworkMonitor extends BroadcastReceiver {

    private static volatile NetworkMonitor instance;
    private List<NetworkStatusListener> listeners = new CopyOnWriteArrayList<NetworkStatusListener>();

    private NetworkUtils.NetworkStatus networkStatus = null;
    /**
     * Stays null until the first broadcast that is not skipped has been handled, even though
     * networkStatus is set in the constructor.
     */
    private String networkStatusName = null;
    /**
     * Drops the first broadcast delivered after registration, whatever its action; the constructor
     * has already captured the current status.
     */
    private boolean skipFirstEvent = true;

    private NetworkMonitor() {
        networkStatus = NetworkUtils.getNetworkStatus(NetConfigHolder.getInstance().getContext());
    }

    /**
     * Double-checked locking on the volatile field ensures construction and receiver registration
     * happen only once.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                    instance.registerReceiver(NetConfigHolder.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Inserts at the given position, so an index greater than the current size makes the list
     * throw IndexOutOfBoundsException; null listeners and negative indexes are silently ignored.
     */
    public void addListener(NetworkStatusListener listener, int listenerIndex) {
        if (listener != null && listenerIndex >= 0) {
            listeners.add(listenerIndex, listener);
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	if(context == null) {
    		return;
    	}
        if (skipFirstEvent) {
            skipFirstEvent = false;
            return;
        }
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetLog.d("Network changed, try to get network status");
            networkStatus = NetworkUtils.getNetworkStatus(context);
            networkStatusName = networkStatus.name();
            NetLog.d("Network changed, network status = %s", networkStatusName);

            // Iterating the copy-on-write list walks a snapshot, so listeners added meanwhile are
            // not notified of this change.
            for (NetworkStatusListener listener : listeners) {
                listener.onNetworkChanged(networkStatus);
            }

            NetworkUtils.setNetworkInfo(NetworkUtils.getNetworkInfo(context));

        }

    }

    /**
     * A registration failure is printed and swallowed; getInstance still returns the instance,
     * which then never receives broadcasts.
     */
    private void registerReceiver(Context context) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getNetworkStatusName() {
        return networkStatusName;
    }

}
