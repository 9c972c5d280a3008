/*
 * Turns this app's push delivery on and off through the vendor push client. init prepares the
 * client from the context held by KPush, while startWork and stopWork switch delivery using a
 * context supplied by the caller.
 */
package push.channel.vivo.manager;

import android.content.Context;

import com.iqiyi.commom.KPush;
import com.iqiyi.commom.log.LogUtils2;
import com.vivo.push.PushClient;

/**
 * The vivo channel: switches vivo push on and off through the vendor client.
 */
public class VivoPushManager {

    public static void init() {
        Context context = KPush.INSTANCE.getContext();
        // Without a context the client cannot be obtained, so init logs the problem and returns
        // early.
        if (context == null) {
            LogUtils2.logWithClass(VivoPushManager.class, "init, context empty error");
            return;
        }
        PushClient.getInstance(context).initialize();
    }

    public static void startWork(Context context) {
        LogUtils2.logWithClass(VivoPushManager.class, "startWork");
        PushClient client = PushClient.getInstance(context);
        if (client.isSupport()) {
            client.turnOnPush();
        }
    }

    public static void stopWork(Context context) {
        LogUtils2.logWithClass(VivoPushManager.class, "stopWork");
        PushClient.getInstance(context).turnOffPush();
    }
}
