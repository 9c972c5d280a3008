/*
 * Receives broadcasts and ignores them: onReceive has an empty body, so a delivered intent causes
 * no work.
 */
package com.iqiyi.offlinepush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KOfflinePushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
