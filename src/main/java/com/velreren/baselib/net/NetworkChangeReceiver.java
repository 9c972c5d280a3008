/*
 * Tracks network connectivity as a single process-wide broadcast receiver and forwards changes to
 * registered listeners on the main thread. It is registered on the application context for
 * connectivity broadcasts and an app-defined action string. onReceive reads the current status and
 * posts it to a main-looper handler as message 0, which calls onStatusChanged. onStatusChanged
 * compares the status with the last one seen and notifies every listener only when it differs.
 * While any foreground SimpleNetworkListener is registered, message 1 re-reads the status every 60
 * seconds. Each broadcast also refreshes the NetworkInfo cache in NetworkUtils2.
 */
package com.velreren.baselib.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;

/**
 * Reports network connectivity result
 */

public class NetworkChangeReceiver extends BroadcastReceiver {


    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NetworkChangeReceiver instance;
    /**
     * Keyed by the string form of the listener's hashCode; the concurrent map lets onStatusChanged
     * iterate while listeners are added or removed.
     */
    private Map<String, NetworkListener> listeners = new ConcurrentHashMap<>();
    /**
     * While this set is non-empty, the 60-second recheck (message 1) keeps rescheduling itself.
     */
    private CopyOnWriteArraySet<String> foregroundListenerKeys = new CopyOnWriteArraySet<>();
    /**
     * Last status delivered or seeded; a new status is forwarded only when it differs from this
     * one.
     */
    private NetworkStatus currentStatus;
    /**
     * Bound to the main looper, so onStatusChanged and the listener callbacks run on the main
     * thread; what 0 carries a status from a broadcast, and what 1 is the periodic recheck.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 0:
                    NetworkStatus netStatus = (NetworkStatus) msg.obj;
                    onStatusChanged(netStatus);
                    if (hasForegroundListeners()) {
                        // Cancelling before scheduling leaves exactly one pending recheck and
                        // restarts its 60-second wait from this event.
                        cancelDelayedCheck(this);
                        scheduleDelayedCheck(this);
                    }
                    break;
                case 1:
                    // The recheck reads the live status instead of relying on broadcasts, so a
                    // change that produced no broadcast is still reported within 60 seconds.
                    NetworkStatus currentStatus = NetworkUtils2.getCurrentNetworkStatus(appContext);
                    if (null != currentStatus) {
                        onStatusChanged(currentStatus);
                    }
                    if (hasForegroundListeners()) {
                        cancelDelayedCheck(this);
                        scheduleDelayedCheck(this);
                    }
                    break;
            }
        }
    };


    private void scheduleDelayedCheck(Handler sh) {
        Message handlerMessage = Message.obtain();
        handlerMessage.what = 1;
        // 60 * 1000 = 60000 ms, so the recheck fires one minute after it is scheduled.
        sh.sendMessageDelayed(handlerMessage, 60 * 1000);
    }

    private void cancelDelayedCheck(Handler sh) {
        sh.removeMessages(1);
    }

    private boolean hasForegroundListeners() {
        return foregroundListenerKeys.size() > 0;
    }

    private Context appContext;

    /**
     * Only the first call uses the context: it must be non-null then, or getApplicationContext
     * throws. That call registers the receiver and seeds currentStatus, so the first broadcast is
     * compared against a real status.
     */
    public static NetworkChangeReceiver getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (instance == null) {
                    instance = new NetworkChangeReceiver();
                    instance.appContext = context.getApplicationContext();
                    instance.register(instance.appContext);
                    instance.currentStatus = NetworkUtils2.getNetworkStatus(instance.appContext);
                }
            }
        }
        return instance;
    }

    private void register(final Context context) {
        if (context == null) {
            return;
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("org.velreren.video.action.ENTER_FOREGROUND");
        try {
            // A SecurityException is logged and the receiver stays unregistered, so only the
            // periodic recheck can report changes.
            context.registerReceiver(this, intentFilter);
        } catch (SecurityException e) {
            ExceptionUtils.logException(e);
        }
    }

    /**
     * Add a network listener
     */
    public void registerListener(final NetworkListener listener) {
        if (listener == null) {
            return;
        }

        // Registering the same instance again returns early, so a listener is never stored twice.
        String key = String.valueOf(listener.hashCode());
        if (listeners.get(key) == listener) {
            return;
        }

        //insert to listeners
        listeners.put(key, listener);
        // The foreground flag is read only here and in unregisterListener.
        if (listener instanceof SimpleNetworkListener
                && ((SimpleNetworkListener) listener).foreground) {
            foregroundListenerKeys.add(key);
        }

        if (hasForegroundListeners()) {
            // The pending check is left alone, so adding more foreground listeners does not push
            // the next recheck back.
            if (!handler.hasMessages(1)) {
                scheduleDelayedCheck(handler);
            }
        }
    }

    /**
     * Remove a network listener
     */
    public void unregisterListener(final NetworkListener listener) {
        if (listener == null) {
            return;
        }
        String key = String.valueOf(listener.hashCode());
        if (listeners.containsKey(key)) {
            // When the last foreground key leaves, the pending recheck is removed and the
            // one-minute loop stops.
            listeners.remove(key);
            if (listener instanceof SimpleNetworkListener
                    && ((SimpleNetworkListener) listener).foreground) {
                foregroundListenerKeys.remove(key);
                if (!hasForegroundListeners()) {
                    cancelDelayedCheck(handler);
                }
            }
        }
    }

    private void onStatusChanged(final NetworkStatus netStatus) {
        // A null current status is only recorded, without notifying; equal statuses are dropped,
        // so WIFI followed by WIFI produces no callback, while WIFI followed by OFF notifies every
        // listener.
        if (null == currentStatus) {
            currentStatus = netStatus;
            return;
        }
        if (currentStatus.compareTo(netStatus) == 0) {
            return;
        }
        currentStatus = netStatus;
        for (Map.Entry<String, NetworkListener> entry : listeners.entrySet()) {
            NetworkListener listener = entry.getValue();
            if (null != listener) {
                notifyListener(netStatus, listener);
            }
        }
    }

    /**
     * Returns true when the caller must stop: either the listener is null or the notification was
     * re-posted to the main thread, where notifyListener runs again and gets false.
     */
    private boolean ensureMainThread(final NetworkStatus netStatus, final NetworkListener listener) {
        if (listener == null) {
            return true;
        }
        boolean isMainThread = (Looper.myLooper() == Looper.getMainLooper());
        if (!isMainThread) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyListener(netStatus, listener);
                }
            });
            return true;
        }
        return false;
    }

    private void notifyListener(final NetworkStatus netStatus, final NetworkListener listener) {
        if (ensureMainThread(netStatus, listener)) {
            return;
        }
        if (listener instanceof SimpleNetworkListener) {
            notifySimpleListener(netStatus, (SimpleNetworkListener) listener);
        } else {
            // A plain NetworkListener only learns connected or not; any status except OFF counts
            // as connected.
            listener.onConnectivityChanged(NetworkStatus.OFF != netStatus);
        }
    }

    private void notifySimpleListener(final NetworkStatus netStatus, final SimpleNetworkListener listener) {
        if (ensureMainThread(netStatus, listener)) {
            return;
        }
        // For MOBILE_4G the order is onConnectivityChanged(true), onStatusChanged,
        // onMobileConnected, onMobile4G, onConnected, onNonWifiConnected; OTHER skips onConnected
        // but still gets onNonWifiConnected.
        listener.onConnectivityChanged(NetworkStatus.OFF != netStatus);
        listener.onStatusChanged(netStatus);
        if (NetworkStatus.WIFI == netStatus) {
            listener.onWifiConnected(netStatus);
        }
        if (NetworkStatus.OFF == netStatus) {
            listener.onDisconnected(netStatus);
        }
        if (NetworkStatus.MOBILE_2G == netStatus || NetworkStatus.MOBILE_3G == netStatus
                || NetworkStatus.MOBILE_4G == netStatus
                || NetworkStatus.MOBILE_5G == netStatus) {
            listener.onMobileConnected(netStatus);
        }
        if (NetworkStatus.MOBILE_2G == netStatus) {
            listener.onMobile2G(netStatus);
        }
        if (NetworkStatus.MOBILE_3G == netStatus) {
            listener.onMobile3G(netStatus);
        }
        if (NetworkStatus.MOBILE_4G == netStatus) {
            listener.onMobile4G(netStatus);
        }
        if (NetworkStatus.MOBILE_5G == netStatus) {
            listener.onMobile5G(netStatus);
        }
        if (NetworkStatus.OFF != netStatus && NetworkStatus.OTHER != netStatus) {
            listener.onConnected(netStatus);
        }
        if (NetworkStatus.OFF != netStatus && NetworkStatus.WIFI != netStatus) {
            listener.onNonWifiConnected(netStatus);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to an empty action so the comparisons below work even when the intent has none.
        String action = "";
        if (!TextUtils.isEmpty(intent.getAction())) {
            action = intent.getAction();
        }
        appContext = context.getApplicationContext();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)
                || "org.velreren.video.action.ENTER_FOREGROUND".equals(action)) {
            // Drops status messages not yet handled, so a burst of broadcasts delivers only the
            // latest status.
            handler.removeMessages(0);
            NetworkStatus status = NetworkUtils2.getCurrentNetworkStatus(context);
            if (DebugLog.isDebugEnabled()) {
                DebugLog.log("NetworkChangeReceiver", "onReceive: ", action, " ", status);
            }
            Message message = Message.obtain();
            message.what = 0;
            message.obj = status;
            handler.sendMessage(message);

            // Refreshes the shared cache read by getCachedNetworkInfo; a null here (offline) makes
            // the next cached read query again.
            NetworkInfo netInfo = NetworkUtils2.getActiveNetworkInfo(context);
            NetworkUtils2.setCachedNetworkInfo(netInfo);

            // The BSSID is empty when the permission is missing or no Wi-Fi info is available.
            String bssid = NetworkUtils2.getWifiBssid(context);
            NetworkUtils2.logEvent(bssid);
        }
    }
}
