package com.qualafen.crashreporter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.velreren.context.QyContext;

/**
 * Network state as the crash reporter reads it.
 */
public final class IndicatorView {

    private IndicatorView() {
    }

    /**
     * True when no network is connected. A null context falls back to the application context;
     * when neither is known, or the state cannot be read, the network counts as on.
     */
    public static boolean isNetworkOff(Context context) {
        if (context == null) {
            context = QyContext.getAppContext();
        }
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        } catch (RuntimeException e) {
            return false;
        }
    }
}
