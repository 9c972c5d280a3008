/*
 * Registers the app with the WeChat Open SDK under a fixed app id each time this receiver gets a
 * broadcast.
 */
package com.iqiyi.mall.passportsdk.share.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context,null,false);
        api.registerApp("YOUR_WX_APP_ID");
    }
}
