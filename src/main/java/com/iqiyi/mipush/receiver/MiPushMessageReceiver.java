/*
 * Receives callbacks from the Xiaomi push SDK and rebroadcasts them inside the app as intents
 * limited to this package. Arrived notifications and pass-through messages are parsed into a
 * PushMessage and dropped when PushMessageFilter reports their message id as filtered, while
 * clicks are forwarded without that check. A successful registration forwards the regId as a token
 * broadcast when MI_PUSH is among KPush's push types. Permission requests go to a static
 * MiPushCallback when enabled, and otherwise to PermissionActivity for the permissions not yet
 * granted. Each outgoing intent carries the payload under "msg" and the MI_PUSH value as a string
 * under "type".
 */
package com.iqiyi.mipush.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.iqiyi.commom.KPush;
import com.iqiyi.commom.model.PushMessage;
import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.commom.consts.DataConst;
import com.iqiyi.commom.filter.PushMessageFilter;
import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.mipush.PermissionActivity;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushMessageReceiver";
    /**
     * The source type passed to the parser for both notification and pass-through messages.
     */
    private static final PushType pushType = PushType.MI_PUSH;
    /**
     * Static because a manifest-declared receiver gets a new instance for each broadcast; it must
     * be set before onRequirePermissions for delegation to happen.
     */
    private static MiPushCallback callback;

    public static MiPushCallback getCallback() {
        return callback;
    }

    public static void setCallback(MiPushCallback callback) {
        MiPushMessageReceiver.callback = callback;
    }

    /**
     * Puts a leading space and a trailing space after each element: {"a", "b"} gives " a b ", and
     * an empty array gives " ". A null array throws.
     */
    public String arrayToString(String[] paramArrayOfString) {
        int len = paramArrayOfString.length;
        String result = " ";
        for (int i = 0; i < len; i++) {
            result = result + paramArrayOfString[i] + " ";
        }
        return result;
    }

    /**
     * Only logs: each known command is reported as success when the result code is 0 and with the
     * SDK's reason otherwise.
     */
    public void onCommandResult(Context paramContext, MiPushCommandMessage paramMiPushCommandMessage) {
        LogUtils2.log(TAG, "onCommandResult : " + paramMiPushCommandMessage.toString());
        String command = paramMiPushCommandMessage.getCommand();
        List localList = paramMiPushCommandMessage.getCommandArguments();
        // Takes the first command argument, or null when the list is null or empty.
        String cmdArg1 = ((localList != null) && (localList.size() > 0) ? (String) localList.get(0) : null);
        LogUtils2.logJoined("TAG", "cmdArg1: ", cmdArg1);
        if ("register".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_REGISTER success: ", cmdArg1);
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_REGISTER failed: ", paramMiPushCommandMessage.getReason());
            }
        } else if ("set-alias".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SET_ALIAS success: ", cmdArg1);
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SET_ALIAS failed: ", paramMiPushCommandMessage.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_UNSET_ALIAS success: ", cmdArg1);
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_UNSET_ALIAS failed: ", paramMiPushCommandMessage.getReason());
            }
        } else if ("set-account".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SET_ACCOUNT success: ", cmdArg1);
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SET_ACCOUNT failed: ", paramMiPushCommandMessage.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_UNSET_ACCOUNT success: ", cmdArg1);
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_UNSET_ACCOUNT failed: ", paramMiPushCommandMessage.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SUBSCRIBE_TOPIC failed: ", paramMiPushCommandMessage.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_UNSUBSCRIBE_TOPIC success: ", cmdArg1);
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_UNSUBSCRIBE_TOPIC failed: ", paramMiPushCommandMessage.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0L) {
                // Logs the accept-time range as the first and second arguments joined by "~", with
                // null for a missing second argument.
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SET_ACCEPT_TIME success: ", cmdArg1, "~", ((localList != null) && (localList.size() > 1) ? (String) localList.get(1) : null));
            } else {
                LogUtils2.logJoined("MiPushMessageReceiver", "COMMAND_SET_ACCEPT_TIME failed: ", paramMiPushCommandMessage.getReason());
            }
        } else {
            // Commands matching none of the strings above are logged with their reason only.
            LogUtils2.logJoined("MiPushMessageReceiver", "else: ", paramMiPushCommandMessage.getReason());
        }
    }

    public void onNotificationMessageArrived(Context paramContext, MiPushMessage paramMiPushMessage) {
        LogUtils2.log(TAG, "onNotificationMessageArrived : " + paramMiPushMessage.toString());
        if (paramMiPushMessage == null) {
            return;
        }
        // KPush is initialized with this context on every arrival, before the message is parsed
        // and filtered.
        KPush.INSTANCE.init(paramContext, null);
        PushMessage localPushMessage = PushTypeUtils.INSTANCE.parseMessage(paramMiPushMessage.getContent(), pushType, DataConst.MessageType.MESSAGE_TYPE_NOTIFICATION);
        // The filter is checked with the parsed message id, but the raw content string is what
        // gets broadcast.
        if (!PushMessageFilter.getInstance().isFiltered(paramContext, localPushMessage.getMessageId())) {
            sendNotificationMsgArrived(paramContext, paramMiPushMessage.getContent());
        }
    }

    /**
     * Clicks are forwarded with no KPush init, parsing or filter check, so a click is broadcast
     * even for a message whose arrival was filtered.
     */
    public void onNotificationMessageClicked(Context paramContext, MiPushMessage paramMiPushMessage) {
        LogUtils2.log(TAG, "onNotificationMessageClicked : " + paramMiPushMessage.toString());

        sendNotificationMsgClick(paramContext, paramMiPushMessage.getContent());
    }

    /**
     * Follows the same init, parse and filter order as notification arrival, but tags the message
     * as pass-through and broadcasts on the plain PUSH_MSG action.
     */
    public void onReceivePassThroughMessage(Context paramContext, MiPushMessage paramMiPushMessage) {
        LogUtils2.log(TAG, "onReceivePassThroughMessage : " + paramMiPushMessage.toString());
        if (paramMiPushMessage == null) {
            return;
        }
        KPush.INSTANCE.init(paramContext, null);
        PushMessage localPushMessage = PushTypeUtils.INSTANCE.parseMessage(paramMiPushMessage.getContent(), pushType, DataConst.MessageType.MESSAGE_TYPE_PASS_THROUGH);

        if (!PushMessageFilter.getInstance().isFiltered(paramContext, localPushMessage.getMessageId())) {
            sendPushMsg(paramContext, paramMiPushMessage.getContent());
        }
    }

    /**
     * Only the "register" command is handled; other commands are ignored here.
     */
    public void onReceiveRegisterResult(Context paramContext, MiPushCommandMessage paramMiPushCommandMessage) {
        LogUtils2.log(TAG, "onReceiveRegisterResult : " + paramMiPushCommandMessage.toString());
        String command = paramMiPushCommandMessage.getCommand();
        List localList = paramMiPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((localList != null) && (localList.size() > 0) ? (String) localList.get(0) : null);
        if ("register".equals(command)) {
            if (paramMiPushCommandMessage.getResultCode() == 0) {
                LogUtils2.log(TAG, "onReceiveRegisterResult success regId : " + cmdArg1);
                // Uses KPush's configured push types, not PushUtils as PermissionActivity does; a
                // null list sends no token.
                List<PushType> pushTypes = KPush.INSTANCE.getPushType();
                if (pushTypes != null) {
                    // The loop variable shadows the static pushType field, and the token is sent
                    // once for each MI_PUSH entry in the list.
                    for (PushType pushType : pushTypes) {
                        if (pushType.value() == PushType.MI_PUSH.value()) {
                            sendToken(paramContext, cmdArg1);
                        }
                    }
                }
            } else {
                LogUtils2.log(TAG, "onReceiveRegisterResult failure");
            }
        }
    }

    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.e(TAG, "onRequirePermissions is called. need permission" + arrayToString(permissions));
        // When the permission callback is enabled and a callback is set, the app handles the
        // request itself and no activity is launched.
        if (PushUtils.isPermissionCallbackEnabled(context) && (callback != null)) {
            callback.requestPermissions(permissions);
            return;
        }
        // Below API 23, or when the app targets below API 23, runtime permission requests do not
        // apply, so nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        List<String> toRequestPermissions = new ArrayList<String>();
        // Keeps only the permissions not yet granted; for example, with {A granted, B denied} only
        // B is passed to PermissionActivity.
        for (int i = 0; i < permissions.length; ++i) {
            int v = context.checkSelfPermission(permissions[i]);
            if (v != PackageManager.PERMISSION_GRANTED) {
                toRequestPermissions.add(permissions[i]);
            }
        }
        if (toRequestPermissions.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        // PermissionActivity reads this exact extra key.
        intent.putExtra("permissions", toRequestPermissions.toArray(new String[0]));
        intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is not an Activity, and
        // EXCLUDE_FROM_RECENTS keeps the permission screen out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public void sendNotificationMsgArrived(Context paramContext, String paramString) {
        LogUtils2.logContent(TAG, "sendNotificationMsgArrived = " + paramString);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_arrived");
        intent.putExtra("msg", paramString);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        // setPackage restricts delivery to receivers in this app; the same restriction is used by
        // every send method below.
        intent.setPackage(paramContext.getPackageName());
        paramContext.sendBroadcast(intent);
    }

    public void sendNotificationMsgClick(Context paramContext, String paramString) {
        LogUtils2.logContent(TAG, "sendNotificationMsgClick = " + paramString);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG.notification_click");
        intent.putExtra("msg", paramString);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(paramContext.getPackageName());
        paramContext.sendBroadcast(intent);
    }

    /**
     * Sends the token on the OFFLINE_TOKEN_MSG action instead of the TOKEN_MSG action used by
     * sendToken.
     */
    public void sendOfflineToken(Context context, String token) {
        LogUtils2.log(TAG, "mi sendToken to kepler offline = " + token);
        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.OFFLINE_TOKEN_MSG");
        intent.putExtra("msg", token);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendPushMsg(Context context, String message) {
        LogUtils2.logContent(TAG, "sendPushMsg = " + message);

        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.PUSH_MSG");
        intent.putExtra("msg", message);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Called only after a successful register result; the regId travels under "msg".
     */
    public void sendToken(Context context, String regId) {
        LogUtils2.log(TAG, "mi sendToken to feige = " + regId);

        Intent intent = new Intent();
        intent.setAction("com.iqiyi.pushsdk.TOKEN_MSG");
        intent.putExtra("msg", regId);
        intent.putExtra("type", String.valueOf(PushType.MI_PUSH.value()));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
