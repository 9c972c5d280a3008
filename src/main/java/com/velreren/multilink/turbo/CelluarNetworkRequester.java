/*
 * Requests an internet-capable cellular network from ConnectivityManager and caches it as a type 1
 * TurboNetwork. The first getNetwork registers the request, then waits on a lock until the system
 * callback stores the network and notifies, or until a timeout passes. Every availability, loss or
 * error goes through dispatchNetwork, which updates the cache and hands the value to registered
 * listeners. disconnect resets the one-request flag, clears the cache and unregisters the
 * callback.
 */
package com.velreren.multilink.turbo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.velreren.multilink.MultiLinkConfig;
import com.velreren.multilink.model.TurboNetwork;
import com.velreren.multilink.callback.NetworkRequestListener;
import com.velreren.multilink.executor.Logger;
import com.velreren.multilink.executor.TurboExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CelluarNetworkRequester implements Turbo {

    private Context context;
    /**
     * Callback from the most recent registration, kept so unregisterCallback can release it; it is
     * never cleared.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    private static final String TAG = MultiLinkConfig.TAG;
    private boolean inited;
    /**
     * Written from the system callback thread and read by getNetwork callers, hence volatile.
     */
    private volatile TurboNetwork currentNetwork;
    /**
     * getNetwork waits on this monitor; onAvailable notifies it.
     */
    private final Object lock = new Object();
    /**
     * Lets only the first getNetwork caller register a request; disconnect resets it.
     */
    private AtomicBoolean requested = new AtomicBoolean();

    private List<NetworkChangeListener> listeners = new ArrayList<>();

    public CelluarNetworkRequester(Context context) {
        this.context = context;
    }

    protected interface NetworkChangeListener {
        void onNetworkChanged(TurboNetwork updateNetwork);
    }

     private void requestCelluarNetwork() {
         requestNetwork(context, new NetworkRequestListener() {
             @Override
             public void onAvailable(Network network) {
                 if (network != null) {
                     Logger.error(TAG,
                             "request celluar network callback onAvailable:" + network.toString());
                 }
                 // Type 1 is the code the mix turbos treat as cellular.
                 TurboNetwork cellNet = new TurboNetwork();
                 cellNet.setNetType(1);
                 cellNet.setNetwork(network);
                 dispatchNetwork(cellNet);
                 // Notified after dispatch, so the waiting getNetwork wakes with currentNetwork
                 // already set.
                 try {
                     Logger.info(TAG, "mObject notify all...");
                     synchronized (lock) {
                         lock.notifyAll();
                     }
                 } catch (IllegalArgumentException e) {
                     Logger.info(TAG, "mObject exception: " + e);
                 }
             }

             @Override
             public void onError(String msg) {
                 Logger.info(TAG, "request celluar network callback exception:" + msg);
                 // Also called synchronously from requestNetwork on the getNetwork caller's thread
                 // when the context or the manager is missing, or when the SDK is below 21.
                 dispatchNetwork(null);
             }

             @Override
             public void onLost(Network network) {
                 Logger.info(TAG, "request celluar network callback onLost");
                 dispatchNetwork(null);
             }
         });
     }

    /**
     * requested stays true until disconnect, so this background getNetwork returns the cache
     * instead of registering again.
     */
    private void requestNetworkAsync() {
        TurboExecutor.submit(new Runnable() {
            @Override
            public void run() {
                getNetwork();
            }
        });
    }

    /**
     * Example: the first caller flips requested to true, registers under the lock and waits; if
     * onAvailable arrives after 200 ms, it wakes and returns the type 1 network, and otherwise it
     * returns null after 1000 ms. A second caller during that wait gets the current cache,
     * possibly null, at once.
     */
    @Override
    public TurboNetwork getNetwork() {
        if (currentNetwork != null) {
            Logger.info(TAG, "request celluar network already exist,reuse it");
            return currentNetwork;
        }

        if (!requested.compareAndSet(false, true)) {
            Logger.info(TAG, "request celluar network,already requested,reuse it");
            requested.set(true);
            return currentNetwork;
        } else {
            Logger.info(TAG, "request celluar network realtime");
            // Registering while holding the lock means onAvailable's synchronized notify cannot
            // run until wait releases the monitor, so the notification is not missed.
            synchronized (lock) {
                try {
                    requestCelluarNetwork();
                    Logger.info(TAG, "mObject wait 500ms if request network blocked");
                    // Returns early on notify; on interruption the trace is printed and the cache
                    // at that moment is returned.
                    lock.wait(1000);
                    Logger.info(TAG, "mObject unlocked");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return currentNetwork;
        }
    }

    /**
     * Never blocks; when the cache is empty, it starts a background getNetwork and returns null.
     */
    public TurboNetwork getCachedNetwork() {
        if (currentNetwork != null) {
            Logger.info(TAG, "get celluar network:" + currentNetwork.toString());
        } else {
            Logger.info(TAG, "get celluar network:empty");
            requestNetworkAsync();
        }
        return currentNetwork;
    }

    /**
     * Resetting requested lets the next getNetwork register a fresh request.
     */
    @Override
    public void disconnect() {
        requested.set(false);
        currentNetwork = null;
        unregisterCallback(context);
        Logger.info(TAG, "celluar turbo disconnect");
    }

    /**
     * Only sets the flag; getNetwork makes the request lazily.
     */
    @Override
    public void init() {
        if (inited) {
            Logger.info(TAG, "celluar turbo already inited");
            return;
        }

        inited = true;
        Logger.info(TAG, "celluar turbo init async");
    }

    /**
     * Null listeners and ones already added (compared by equals) are ignored.
     */
    public void addListener(NetworkChangeListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Listeners run on the dispatching thread: the system callback thread, or the getNetwork
     * caller for setup errors.
     */
    private void notifyListeners(TurboNetwork network) {
        if (listeners.isEmpty()) {
            return;
        }

        for (NetworkChangeListener l : listeners) {
            l.onNetworkChanged(network);
        }
    }

    /**
     * Setup failures are reported through l.onError before returning, without registering
     * anything.
     */
    private void requestNetwork(Context context, NetworkRequestListener l) {
        if (context == null) {
            if (l != null) {
                l.onError("context is empty");
            }
            return;
        }

        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            if (l != null) {
                l.onError("connManager is empty");
            }
            return;
        }

        registerCallback(connManager, l);
    }

    /**
     * ConnectivityManager keeps this request active and reports onAvailable and onLost until the
     * callback is unregistered.
     */
    private void registerCallback(ConnectivityManager connManager, NetworkRequestListener l) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NetworkRequest networkRequest = new NetworkRequest.Builder().
                    addCapability(
                            NetworkCapabilities.NET_CAPABILITY_INTERNET).
                    addTransportType(
                            NetworkCapabilities.TRANSPORT_CELLULAR).build();
            networkCallback = createCallback(l);
            connManager.requestNetwork(networkRequest, networkCallback);
        } else {
            if (l != null) {
                l.onError("sdk versiono below 21");
            }
        }
    }

    private void dispatchNetwork(TurboNetwork network) {
        // Stored before listeners are notified, so they and a waiting getNetwork see the same
        // value.
        currentNetwork = network;
        // Listeners receive the value through getCachedNetwork. When it is null, the background
        // getNetwork reuses the registered request, whose callback reports cellular's return.
        notifyListeners(getCachedNetwork());
    }

    @SuppressLint("NewApi")
    synchronized private void unregisterCallback(Context context) {
        if (context == null) {
            return;
        }

        if (networkCallback == null) {
            return;
        }

        ConnectivityManager connManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connManager != null) {
            // Unregistering a callback that is no longer registered, such as the stale
            // networkCallback on a second disconnect, throws IllegalArgumentException, which is
            // logged and ignored.
            try {
                connManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                Logger.info(TAG, "unregister network exception:" + e.getMessage());
            }

            Logger.info(TAG, "unregister network callback");
        }
    }

    /**
     * Forwards only onAvailable and onLost; other NetworkCallback events keep their default empty
     * behavior.
     */
    @SuppressLint("NewApi")
    private ConnectivityManager.NetworkCallback createCallback(final NetworkRequestListener l) {
        return new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (l != null) {
                    l.onAvailable(network);
                }
            }

            @Override
            public void onLost(Network network) {
                if (l != null) {
                    l.onLost(network);
                }
            }
        };
    }
}
