package com.iqiyi.payment.wx;

import android.content.Context;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Whether the WeChat app is on the device, as the WeChat OpenSDK sees it.
 */
public class WxInstallChecker {

    public static boolean isInstalled(Context context) {
        return context != null && WXAPIFactory.createWXAPI(context, PayBaseInfoUtils.getRegion(), true).isWXAppInstalled();
    }
}
