/*
 * Receives WeChat SDK callbacks: each incoming intent goes to an IWXAPI built from the WeChat app
 * id in the Passport configs, which calls back onReq or onResp. Requests close the activity.
 * Responses of type 1 are auth results handed to the subclass through handleWechatResp, and other
 * responses only finish it.
 */
package com.iqiyi.passportsdk.widgets.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.utils.L;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class WXEntryActivityAbstract extends FragmentActivity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivityAbstract: ";

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sends the launching intent through the same handling used for intents delivered later to
        // a running instance.
        onNewIntent(getIntent());
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String wechatAppId = Passport.INSTANCE.configs().getWechatAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(this, wechatAppId, true);
        api.registerApp(wechatAppId);
        try {
            // The activity is also finished when the SDK declines the intent or throws.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    public void onReq(BaseReq baseReq) {
        int type = baseReq.getType();
        // This code casts type 4 to a ShowMessageFromWX request. Every request, of any type, ends
        // in finish.
        if (type == 4) {
            goToShowMsg((ShowMessageFromWX.Req) baseReq);
        }
        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req req) {
        WXMediaMessage message = req.message;
    }

    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == 1) {
            handleWeixinLoginResp(baseResp);
        } else {
            handleWeChatShareResp(baseResp);
        }
    }

    private void handleWeixinLoginResp(BaseResp baseResp) {
        if (baseResp == null) {
            return;
        }
        // The cast relies on onResp routing only type 1 responses here.
        SendAuth.Resp resp = (SendAuth.Resp) baseResp;
        L.d(TAG, String.format("[errCode] = %s , [errStr] = %s , [state] = %s , [code] = %s , [openId] = %s, " + " [transaction] = %s , [type] = %s", new Object[]{Integer.valueOf(resp.errCode), resp.errStr, resp.state, resp.code, resp.openId, resp.transaction, Integer.valueOf(resp.getType())}));
        // The subclass gets the auth code when errCode is 0 and the error string otherwise, both
        // in the same result argument.
        if (resp.errCode == 0) {
            handleWechatResp(resp.errCode, resp.code);
        } else {
            handleWechatResp(resp.errCode, resp.errStr);
        }
    }

    private void handleWeChatShareResp(BaseResp baseResp) {
        if (baseResp == null) {
            return;
        }
        finish();
    }

    protected abstract void handleWechatResp(int errCode, String result);
}
