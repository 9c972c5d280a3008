package com.iqiyi.pushsdk;

import android.text.TextUtils;

import com.iqiyi.commom.ChannelPushManager;
import com.iqiyi.commom.entity.ChannelEntity;

/**
 * Reads the "type" extra of the push SDK's broadcasts: the channel's PushType value as a string.
 */
public class PushTypeUtils {

    /** The type string trimmed, "" for none. */
    public static String normalizeType(String type) {
        return type == null ? "" : type.trim();
    }

    /** The channel's PushType value, 0 when the string is no number. */
    public static int toTypeCode(String type) {
        try {
            return Integer.parseInt(normalizeType(type));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The channel's id on the push server (ChannelPushManager's table), 0 for an unknown channel. */
    public static int toSubTypeCode(String type) {
        if (TextUtils.isEmpty(normalizeType(type))) {
            return 0;
        }
        ChannelEntity entity = new ChannelPushManager().getSupportEntities().get(toTypeCode(type));
        return entity == null ? 0 : entity.channelId;
    }
}
