package com.iqiyi.mall.fanfan.push;

import android.content.Context;

import com.iqiyi.commom.KPush;

/**
 * The app's entry to the push SDK.
 */
public class IQPush {

    public static void startPush(Context context) {
        KPush.INSTANCE.init(context, null);
        KPush.INSTANCE.startWork(context);
    }
}
