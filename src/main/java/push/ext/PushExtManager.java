/*
 * Turns raw push text carrying a kepler_ext payload into a PecMessage, broadcasts it within the
 * app and notifies one optional static listener. processMessage returns true only when parsing
 * produced a message; setListener replaces any earlier listener.
 */
package push.ext;

import android.content.Context;
import android.content.Intent;

import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.pushservice.PushType;

public class PushExtManager {

    private static PushExtListener listener;

    public static void setListener(PushExtListener l) {
        listener = l;
    }

    /**
     * Exceptions from parsing, broadcasting or the listener are caught and printed, and the method
     * then returns false even if the broadcast already went out.
     */
    public static boolean processMessage(final Context ctx, final String msg) {
        try {
            PecMessage pecMessage = PecMessage.parse(msg);
            if (pecMessage != null) {
                LogUtils2.log("PushExtManager", "processMessage, ext:" + pecMessage);

                sendPecBroadcast(ctx, pecMessage);

                if (listener != null) {
                    LogUtils2.log("PushExtManager", "processMessage, onPushExtReceive");
                    listener.onPushExtReceive(pecMessage);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * The broadcast is limited to this app's package and carries body as msg, the PEC push type
     * value as a string under type, and the custom type under pec_custom_type.
     */
    public static void sendPecBroadcast(Context ctx, PecMessage pecMessage) {

        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PEC_MSG");
        intent.putExtra("msg", pecMessage.body);
        intent.putExtra("type", String.valueOf(PushType.PEC.value()));
        intent.putExtra("pec_custom_type", pecMessage.type);
        intent.setPackage(ctx.getPackageName());
        ctx.sendBroadcast(intent);
    }

    public interface PushExtListener {
        void onPushExtReceive(PecMessage pecMessage);
    }
}
