package com.iqiyi.qywechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Stand-in for the maker's WeChat wrapper SDK (not served by any registry): holds the WeChat
 * OpenSDK API object of the app id, registered once.
 */
public class WeChatApi {
    private static final WeChatApi instance = new WeChatApi();
    private IWXAPI api;
    private String appId;

    public static WeChatApi getInstance() {
        return instance;
    }

    public void init(Context context, String wxAppId, boolean debug) {
        if (api == null || (wxAppId != null && !wxAppId.equals(appId))) {
            appId = wxAppId;
            api = WXAPIFactory.createWXAPI(context, wxAppId, !debug);
            api.registerApp(wxAppId);
        }
    }

    public IWXAPI getApi() {
        return api;
    }
}
