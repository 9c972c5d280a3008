/*
 * Listens for connectivity broadcasts. When a connection is available, it calls pauseSending on
 * the default business key's manager if that manager is the concrete implementation. Broadcasts
 * with other actions, no connectivity, a missing manager or the empty placeholder are all ignored.
 */
package org.velreren.android.pingback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.NetworkInfo2;

public class PingbackNetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            PingbackLogger.info("PbNetChgRcv", "Received!");
            if (!NetworkInfo2.isNetworkAvailable(context)) {
                return;
            }
            PingbackManager manager = PingbackManagerFactory.getManager(PingbackGlobal.getBizKey());
            if (manager instanceof PingbackManagerImpl) {
                ((PingbackManagerImpl) manager).pauseSending();
            }
        }
    }
}
