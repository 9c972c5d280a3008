/*
 * Broadcast receiver that, whenever it receives any intent, creates a WeChat API handle and
 * registers the fixed app id string with it.
 */
package com.iqiyi.mall.share.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
        api.registerApp("YOUR_WX_APP_ID");
    }
}
