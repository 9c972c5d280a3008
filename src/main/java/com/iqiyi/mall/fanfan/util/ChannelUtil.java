/*
 * Reads the "channel" entry that Walle packaging writes into the installed APK.
 */
package com.iqiyi.mall.fanfan.util;

import android.content.Context;

import com.meituan.android.walle.WalleChannelReader;

/**
 * 渠道报包工具类
 */
public class ChannelUtil {
    public static  String getChannel(Context context) {
        return WalleChannelReader.get(context, "channel");
    }
}
