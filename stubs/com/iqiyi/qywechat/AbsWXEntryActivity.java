package com.iqiyi.qywechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Stand-in for the maker's WeChat wrapper SDK: the WeChat callback activity hands the intent that
 * WeChat started it with to the OpenSDK, which calls onReq/onResp of the subclass.
 */
public abstract class AbsWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (WeChatApi.getInstance().getApi() == null || !WeChatApi.getInstance().getApi().handleIntent(intent, this)) {
            finish();
        }
    }
}
