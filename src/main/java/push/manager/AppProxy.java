/*
 * Turns a device signal frame into a broadcast carrying its content, its bid and the numeric push
 * type as a string.
 */
package push.manager;

import android.content.Context;
import android.content.Intent;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.pushservice.PushType;

import push.message.SignalMsg;

/**
 * Hands a device signal to the app as a broadcast inside its own package.
 */
public class AppProxy {

    public void handleSignal(SignalMsg signal) {
        Context context = HCSDK.INSTANCE.getSDKContext();
        if (context == null || signal == null) {
            return;
        }
        Intent intent = new Intent("com.iqiyi.pushsdk.SIGNAL_MSG");
        intent.putExtra("msg", signal.content);
        intent.putExtra("bid", signal.bid);
        intent.putExtra("type", String.valueOf(PushType.DEVICE_SIGNAL_PUSH.value()));
        // Setting the package keeps the broadcast inside this app, so only the app's own receivers
        // get the signal.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
