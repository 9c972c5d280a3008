/*
 * Starts and stops registration with a push client through a single instance that holds the app
 * key and secret. setCredentials must run before startWork. startWork first creates the
 * notification channel and its group on Android 8.0 and later. It then calls a_2.f().a(...) with
 * an OpPushCallback for the results, but only when both values are non-empty; otherwise it only
 * logs. stopWork calls d() on the same client.
 */
package push.oppo;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.mcssdk.a_2;
import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.hcim.utils.L;

import push.oppo.callback.OpPushCallback;

public class OpPushManager {

    private String appSecret;
    private String appKey;

    private OpPushManager() {
    }

    private void registerPush(Context context) {
        if (context == null) {
            LogUtils2.logWithClass(OpPushManager.class, "startOPush, context empty error");
            return;
        }
        // Registration needs both values. A null or empty one logs a param error and nothing
        // registers.
        String secret = appSecret;
        String key = appKey;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret)) {
            a_2.f().a(context, secret, key, new OpPushCallback(context));
        } else {
            LogUtils2.logWithClass(OpPushManager.class, "startOPush, param error");
        }
    }

    private void saveCredentials(String secret, String key) {
        appSecret = secret;
        appKey = key;
    }

    private static final OpPushManager instance = new OpPushManager();

    public static void startWork(Context context) {
        LogUtils2.logWithClass(OpPushManager.class, "startWork");
        // Runs before registration and does nothing below Android 8.0.
        ChannelHelper.createChannels(context);
        instance.registerPush(context);
    }

    public static void stopWork() {
        LogUtils2.logWithClass(OpPushManager.class, "stopWork");
        instance.stopPush();
    }

    private void stopPush() {
        a_2.f().d();
    }

    /**
     * Stores the values for the next startWork. Calling again replaces both.
     */
    public static void setCredentials(String secret, String key) {
        instance.saveCredentials(secret, key);
        L.d("[OpPushServiceManager] appKey isEmpty: " + TextUtils.isEmpty(secret) +
                ", appSecret isEmpty: " + TextUtils.isEmpty(key));
    }

    public static class ChannelHelper {
        /**
         * Cached after the first lookup. Later calls reuse it, whatever context they pass.
         */
        private static NotificationManager manager;

        private static void createChannel(Context context, String channelId, String channelName, String groupId, String groupName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannelGroup channelGroup = new NotificationChannelGroup(groupId, groupName);
                // The group is created before the channel that names it in setGroup.
                getNotificationManager(context).createNotificationChannelGroup(channelGroup);

                // Creating again with the same ids does not duplicate the channel or group, since
                // the system keys both by id.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setGroup(groupId);
                getNotificationManager(context).createNotificationChannel(channel);
            }
        }

        public static void createChannels(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 创建常规渠道
                String channelId = "pushChannelNormalId";
                String channelName = "常规推送";
                String groupId = "pushChannelGroupId";
                String groupName = "推送消息";
                createChannel(context, channelId, channelName, groupId, groupName);
            }
        }

        private static NotificationManager getNotificationManager(Context context) {
            if (null == manager) {
                synchronized (ChannelHelper.class) {
                    if (null == manager) {
                        manager = (NotificationManager) context
                                .getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                }
            }
            return manager;
        }
    }
}
