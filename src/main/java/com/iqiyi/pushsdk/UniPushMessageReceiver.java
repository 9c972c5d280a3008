/*
 * Receives push broadcasts, tells them apart by intent action, and forwards each to a public hook
 * method that here only logs, so subclasses can override the hooks. Each branch uses the msg extra
 * and the type extra after normalization by PushTypeUtils. Notification clicks and IM pushes also
 * send pingbacks keyed by a message id parsed from msg. Token broadcasts are reported with the
 * URL-encoded token and do not call a hook. A static counter shared across instances in the
 * process limits how many low-priority compensation IM messages reach onIMPush.
 */
package com.iqiyi.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.iqiyi.pushsdk.log.PushLog;
import com.iqiyi.pushsdk.pingback.PingBackEntity;
import com.iqiyi.pushsdk.pingback.PushPingbackHelper;
import com.iqiyi.pushsdk.token.TokenReporter;

public class UniPushMessageReceiver extends BroadcastReceiver {
    public static final String TAG = "UniPushMessageReceiver";
    /**
     * Counts low-priority compensation IM messages let through; nothing in this class resets it.
     */
    public static int compensationMsgTotalCount;

    public void onIMPush(Context context, int appId, String msg, long msgId) {
        PushLog.log(TAG, "onIMPush, message is: " + msg);
    }

    public void onMessage(Context context, String msg, String sdkType) {
        PushLog.log(TAG, "onMessage = " + msg);
    }

    public void onNotificationArrived(Context context, String msg, String sdkType) {
        PushLog.log(TAG, "onNotificationArrived = " + msg);
    }

    public void onNotificationClicked(Context context, String msg, String sdkType) {
        PushLog.log(TAG, "onNotificationClicked = " + msg);
    }

    public void onPECMsgReceived(Context context, String msg, String pecType) {
        PushLog.log(TAG, "onPECMsgReceived = " + msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or null action is ignored. An unrecognized action only logs msg and
        // sdkType.
        if (intent != null && intent.getAction() != null) {
            String msg = intent.getStringExtra("msg");
            String sdkType = PushTypeUtils.normalizeType(intent.getStringExtra("type"));
            PushLog.log(TAG, " onReceive msg = " + msg);
            PushLog.log(TAG, " onReceive sdkType = " + sdkType);
            if ("com.iqiyi.pushsdk.PUSH_MSG".equals(intent.getAction())) {
                StringBuilder sb = new StringBuilder();
                sb.append("on message = ");
                sb.append(msg);
                Log.d(TAG, sb.toString());
                onMessage(context, msg, sdkType);
            } else if ("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived".equals(intent.getAction())) {
                StringBuilder sb = new StringBuilder();
                sb.append("onNotificationArrived msg = ");
                sb.append(msg);
                Log.d(TAG, sb.toString());
                onNotificationArrived(context, msg, sdkType);
            } else if ("com.iqiyi.pushsdk.PUSH_MSG.notification_click".equals(intent.getAction())) {
                StringBuilder sb = new StringBuilder();
                sb.append("onNotificationClicked msg = ");
                sb.append(msg);
                Log.d(TAG, sb.toString());
                String msgId = PushPingbackHelper.parseMsgId(msg);
                // The click pingback needs a non-empty message id, but onNotificationClicked runs
                // either way.
                if (!TextUtils.isEmpty(msgId)) {
                    PingBackEntity pingBackEntity = new PingBackEntity(msgId, sdkType, msg);
                    PushPingbackHelper.getInstance().sendClickPingback(context, pingBackEntity);
                }
                onNotificationClicked(context, msg, sdkType);
            } else if ("com.iqiyi.pushsdk.TOKEN_MSG".equals(intent.getAction())) {
                StringBuilder sb = new StringBuilder();
                sb.append("get token success, sdkType is: ");
                sb.append(sdkType);
                Log.d(TAG, sb.toString());
                // The type is converted into separate type and subtype codes, and the token is
                // URL-encoded before reporting.
                TokenReporter.report(context, PushTypeUtils.toTypeCode(sdkType), Uri.encode(msg), false, PushTypeUtils.toSubTypeCode(sdkType));
            } else if ("com.iqiyi.pushsdk.IM_PUSH_MSG".equals(intent.getAction())) {
                StringBuilder sb = new StringBuilder();
                sb.append("on IMPush, message is: ");
                sb.append(msg);
                Log.d(TAG, sb.toString());
                // Missing app id or message id extras default to 0.
                int appId = intent.getIntExtra("im_push_appid", 0);
                long imMsgId = intent.getLongExtra("im_push_msgid", 0);
                intent.getLongExtra("create_time", 0);
                // Both flags default to true, so a broadcast without them is treated as a normal
                // message and never filtered.
                boolean isInstance = intent.getBooleanExtra("is_instance", true);
                boolean highPriority = intent.getBooleanExtra("high_priority", true);
                String msgId = PushPingbackHelper.parseMsgId(msg);
                // The seventh character of the message id decides whether a pingback is needed.
                boolean needPingback;
                // Example: an id of eight or more characters whose seventh character is 2 or 3
                // skips the pingback, such as "abcdef2x". An empty id, an id of seven characters
                // or fewer, or a seventh character that is not a digit always sends it.
                if (TextUtils.isEmpty(msgId)) {
                    needPingback = true;
                } else {
                    char[] charArray = msgId.toCharArray();
                    if (charArray.length > 7) {
                        try {
                            int digit = Integer.parseInt(String.valueOf(charArray[6]));
                            needPingback = digit != 2 && digit != 3;
                        } catch (Exception e) {
                            e.printStackTrace();
                            needPingback = true;
                        }
                    } else {
                        needPingback = true;
                    }
                }
                // Uses "1" as the type regardless of sdkType. The pingback is sent before the
                // filtering below, so even filtered messages are reported.
                PingBackEntity pingBackEntity = new PingBackEntity(msgId, "1", msg);
                if (needPingback) {
                    Log.d(TAG, "need push message pingback");
                    PushPingbackHelper.getInstance().sendMessagePingback(context, pingBackEntity);
                } else {
                    Log.d(TAG, "no need push message pingback");
                }
                // Only messages with both flags false are counted. Counts 0, 1 and 2 pass and
                // become 1, 2 and 3; the next such message sees 3 and returns before onIMPush.
                if (!isInstance) {
                    PushLog.log(TAG, "this message is compensation message, needs to determine if the message needs to be filtered");
                    if (!highPriority) {
                        PushLog.log(TAG, "this compensation message is not high priority message, needs to determine if the message needs to be filtered");
                        int totalCount = compensationMsgTotalCount;
                        if (totalCount >= 3) {
                            PushLog.log(TAG, "compensation msg total count is more than 3, so filter this message, return");
                            return;
                        }
                        compensationMsgTotalCount = totalCount + 1;
                        StringBuilder countSb = new StringBuilder();
                        countSb.append("compensation msg total count is: ");
                        countSb.append(compensationMsgTotalCount);
                        PushLog.log(TAG, countSb.toString());
                    }
                }
                onIMPush(context, appId, msg, imMsgId);
            } else if ("com.iqiyi.pushsdk.PEC_MSG".equals(intent.getAction())) {
                // Passes the pec_custom_type extra to the hook in place of the normalized sdkType.
                String pecType = intent.getStringExtra("pec_custom_type");
                StringBuilder sb = new StringBuilder();
                sb.append("on PEC message: ");
                sb.append(msg);
                sb.append(" ,pecType is: ");
                sb.append(pecType);
                Log.d(TAG, sb.toString());
                onPECMsgReceived(context, msg, pecType);
            }
        }
    }
}
