/*
 * Holds the push SDK's shared state and delivery helpers. Incoming IM push messages are turned
 * into an in-app broadcast that only this package receives. Settings are kept in PushPrefs under
 * fixed keys and read back with defaults, including the device id, app id, platform, push
 * channels, the global message id and several flags. init copies the app's kepler_push_* manifest
 * meta-data into the same store, and getMetaData can only return those values after init has run.
 */
package com.iqiyi.commom.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushsdk.PushPrefs;

import java.util.ArrayList;
import java.util.List;

public class PushUtils {

    /**
     * An app id of zero passes the check. Only a null context or a negative id drops the message,
     * with an error log.
     */
    public static void sendMessage(Context context, String msg, int longConnectionAppId, long msgId,long createtime, boolean isInstance, boolean isHighPriority) {
        if (context == null || longConnectionAppId < 0) {
            LogUtils2.error("PushUtils", "sendMessage error appId = " + longConnectionAppId);
            return;
        }
        sendPushBroadcast(context, longConnectionAppId, msg, msgId,createtime, isInstance, isHighPriority);
    }

    /**
     * The type extra is the channel value as a string, while appId, msgId and createtime go as int
     * and long extras. Receivers must read each extra with the matching type.
     */
    private static void sendPushBroadcast(Context context, int appId, String msg, long msg_id,long createtime, boolean isInstance, boolean isHighPriority) {
        Intent overIntent = new Intent();
        overIntent.setAction("com.iqiyi.pushsdk.IM_PUSH_MSG");
        overIntent.putExtra("msg", msg);
        overIntent.putExtra("type", String.valueOf(PushType.TIGASE_PUSH.value()));
        //appId, 区别业务线
        overIntent.putExtra("im_push_appid", appId);
        //由龙链客户端定义，打点
        overIntent.putExtra("im_push_msgid", msg_id);
        //在广播中插入createtime字段
        overIntent.putExtra("create_time",createtime);

        overIntent.putExtra("is_instance",isInstance);
        overIntent.putExtra("high_priority",isHighPriority);

        // Setting the package limits delivery to receivers inside this app.
        overIntent.setPackage(context.getPackageName());
        // send pushService broadcast
        context.sendBroadcast(overIntent);
    }

    /**
     * Appends "$$$" and the time only when a time is given. For example, id 42 with time "77"
     * gives "42$$$77", while a null or empty time gives just "42".
     */
    public static String makeMessageKey(long msgId,String time){
        return msgId + (TextUtils.isEmpty(time) ? "" : ("$$$" + time));
    }

    /**
     *  判断 msgId 第4~7位是否是6
     */
    public static boolean isMessageTypeSix(long msgId){
        // Keeps bits 4 to 7, the second-lowest hex digit, and shifts them down. For example, msgId
        // 0x61 yields 6 and returns true, while 0x16 yields 1 and returns false.
        int mFour = (int)((msgId & 0xf0 ) >> 0x4 &0xf);
        return mFour == 6 ;
    }


    private static final String SDK_VERSION = "v2.7.11";

    /** The push device id: app id followed by the device's unique id, at most 64 chars. */
    public static void saveValue(Context context, String deviceId) {
        PushPrefs.setString(context, "deviceId", deviceId);
    }

    public static String getDeviceId(Context context) {
        return PushPrefs.getString(context, "deviceId", "");
    }

    /**
     * The token is just the stored device id, and it is empty when none has been saved.
     */
    public static String getIqiyiToken(Context context) {
        return getDeviceId(context);
    }

    /**
     * This int overload of saveValue stores the platform, whereas the String overload stores the
     * device id.
     */
    public static void saveValue(Context context, int platform) {
        PushPrefs.setInt(context, "platform", platform);
    }

    public static void saveAppId(Context context, int appId) {
        PushPrefs.setInt(context, "appId", appId);
    }

    /**
     * Returns 0 until saveAppId has been called.
     */
    public static int getAppId(Context context) {
        return PushPrefs.getInt(context, "appId", 0);
    }

    public static void saveOsPlatform(Context context, String osPlatform) {
        PushPrefs.setString(context, "osPlatform", osPlatform);
    }

    public static void saveString(Context context, String key, String value) {
        PushPrefs.setString(context, key, value);
    }

    /** A value saved by saveString, or else one that init copied from the manifest's meta-data. */
    public static String getMetaData(Context context, String key) {
        return PushPrefs.getString(context, key, "");
    }

    /** Copies the app's kepler_push_* manifest meta-data into the store where nothing is saved yet. */
    public static void init(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return;
            }
            // A key is copied only if it has the kepler_push_ prefix and nothing is stored for it
            // yet, so values saved earlier are never overwritten. String.valueOf turns numeric or
            // boolean meta-data into text.
            for (String key : info.metaData.keySet()) {
                if (key.startsWith("kepler_push_") && TextUtils.isEmpty(getMetaData(context, key))) {
                    saveString(context, key, String.valueOf(info.metaData.get(key)));
                }
            }
        } catch (Exception e) {
            // A failure stops the copy, but keys already copied stay stored.
            LogUtils2.error("PushUtils", "init meta-data error " + e);
        }
    }

    /**
     * Ignores the context and returns the fixed constant.
     */
    public static String getSdkVersion(Context context) {
        return SDK_VERSION;
    }

    public static void setPermissionGranted(Context context, boolean granted) {
        PushPrefs.setBoolean(context, "permissionGranted", granted);
    }

    /**
     * Reads the flag that setPermissionGranted writes, and is false until it is set.
     */
    public static boolean isPermissionCallbackEnabled(Context context) {
        return PushPrefs.getBoolean(context, "permissionGranted", false);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        PushPrefs.setBoolean(context, "notificationEnabled", enabled);
    }

    public static boolean isNotificationEnabled(Context context) {
        // A null context counts as enabled, and so does a store where nothing has been saved.
        return context == null || PushPrefs.getBoolean(context, "notificationEnabled", true);
    }

    /** Stored as the channels' values joined by commas, e.g. "2,4". */
    public static void savePushTypes(Context context, List<PushType> pushTypes) {
        // A comma goes before every value except the first. An empty list stores "", which
        // getPushTypes reads back as null.
        StringBuilder sb = new StringBuilder();
        for (PushType type : pushTypes) {
            sb.append(sb.length() == 0 ? "" : ",").append(type.value());
        }
        PushPrefs.setString(context, "pushTypes", sb.toString());
    }

    /** The stored channels, or null when none are stored. */
    public static List<PushType> getPushTypes(Context context) {
        String stored = PushPrefs.getString(context, "pushTypes", "");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        List<PushType> types = new ArrayList<>();
        // Each piece is trimmed and parsed. Pieces that are not numbers, or that fromValue maps to
        // null, are skipped. For example, "2,x,4" keeps the channels for 2 and 4.
        for (String value : stored.split(",")) {
            try {
                PushType type = PushType.fromValue(Integer.parseInt(value.trim()));
                if (type != null) {
                    types.add(type);
                }
            } catch (NumberFormatException e) {
                // skip a damaged entry
            }
        }
        // A list with no valid entries is reported as null, the same as when nothing is stored.
        return types.isEmpty() ? null : types;
    }

    public static long getGlobalMsgId(Context context) {
        // Returns 0 until saveGlobalMsgId has stored a value.
        return PushPrefs.getLong(context, "globalMsgId", 0L);
    }

    public static void saveGlobalMsgId(Context context, long msgId) {
        PushPrefs.setLong(context, "globalMsgId", msgId);
    }

    public static boolean isImPushStarted(Context context) {
        // Returns false until setImPushStarted(true) has been called.
        return PushPrefs.getBoolean(context, "imPushStarted", false);
    }

    public static void setImPushStarted(Context context, boolean started) {
        PushPrefs.setBoolean(context, "imPushStarted", started);
    }
}
