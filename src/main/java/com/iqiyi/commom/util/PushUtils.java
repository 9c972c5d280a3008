package com.iqiyi.commom.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils2;
import com.iqiyi.pushservice.PushType;

public class PushUtils {

    /**
     * An appId of 0 is accepted; only negative ids and a null context are rejected and logged.
     */
    public static void sendMessage(Context context, String msg, int longConnectionAppId, long msgId,long createtime, boolean isInstance, boolean isHighPriority) {
        if (context == null || longConnectionAppId < 0) {
            LogUtils2.error("PushUtils", "sendMessage error appId = " + longConnectionAppId);
            return;
        }
        sendPushBroadcast(context, longConnectionAppId, msg, msgId,createtime, isInstance, isHighPriority);
    }

    private static void sendPushBroadcast(Context context, int appId, String msg, long msg_id,long createtime, boolean isInstance, boolean isHighPriority) {
        Intent overIntent = new Intent();
        overIntent.setAction("com.iqiyi.pushsdk.IM_PUSH_MSG");
        overIntent.putExtra("msg", msg);
        // The type is sent as the decimal string of the enum value, not as an int extra.
        overIntent.putExtra("type", String.valueOf(PushType.TIGASE_PUSH.value()));
        //appId, 区别业务线
        overIntent.putExtra("im_push_appid", appId);
        //由龙链客户端定义，打点
        overIntent.putExtra("im_push_msgid", msg_id);
        //在广播中插入createtime字段
        overIntent.putExtra("create_time",createtime);

        overIntent.putExtra("is_instance",isInstance);
        overIntent.putExtra("high_priority",isHighPriority);

        // Limits delivery to receivers in this app's own package.
        overIntent.setPackage(context.getPackageName());
        // send pushService broadcast
        context.sendBroadcast(overIntent);
    }

    /**
     * For example, msgId 42 with time "1000" gives "42$$$1000", and a null or empty time gives
     * just "42".
     */
    public static String makeMessageKey(long msgId,String time){
        return msgId + (TextUtils.isEmpty(time) ? "" : ("$$$" + time));
    }

    /**
     *  判断 msgId 第4~7位是否是6
     */
    public static boolean isMessageTypeSix(long msgId){
        // Takes the second-lowest hex digit: 0x165 masks to 0x60, shifts to 6, and returns true.
        int mFour = (int)((msgId & 0xf0 ) >> 0x4 &0xf);
        return mFour == 6 ;
    }

}
