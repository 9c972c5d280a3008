/*
 * Runs Weibo authorization in its own activity. onCreate registers the app with the configured
 * key, a redirect URL and a scope list, then starts client authorization. onActivityResult
 * forwards results to the IWBAPI, which calls WeiboAuthListener. Each outcome calls the
 * ThirdLoginHolder listener once, clears it and finishes. A received token yields a Bundle; a null
 * token, an error or a cancel yields null.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.psdk.base.PassportConfigHolder;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

/**
 * 微博通过授权，获取token和过期时间
 */
public class WbAuthActivity extends Activity{
    private IWBAPI wbApi;

    private void startAuth() {
        String appkey = PassportConfigHolder.getInstance().getConfig().weiboAppKey;
        AuthInfo authInfo = new AuthInfo(this, appkey, "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write"
        );
        wbApi = WBAPIFactory.createWBAPI(this);
        wbApi.registerApp(this, authInfo);
        wbApi.authorizeClient(new WeiboAuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // wbApi is set only in startAuth, so results are forwarded only after authorization has
        // started.
        if (wbApi != null) {
            wbApi.authorizeCallback(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAuth();
    }

    private class WeiboAuthListener implements WbAuthListener {
        @Override
        public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            // A null token is handled like an error: a null result, then finish.
            if (oauth2AccessToken == null) {
                if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                    ThirdLoginHolder.getInstance().listener.onResult(null);
                    ThirdLoginHolder.getInstance().listener = null;
                }
                finish();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("uid", oauth2AccessToken.getUid());
            bundle.putString("phone_num", oauth2AccessToken.getPhoneNum());
            bundle.putString("access_token", oauth2AccessToken.getToken());
            bundle.putString("refresh_token", oauth2AccessToken.getRefreshToken());
            // The value of getExpiresTime is stored as a decimal string under "expires_in", the
            // key the launcher reads.
            bundle.putString("expires_in", String.valueOf(oauth2AccessToken.getExpiresTime()));
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(bundle);
                ThirdLoginHolder.getInstance().listener = null;
            }
            finish();
        }


        @Override
        public void onError(WbConnectErrorMessage wbConnectErrorMessage) {
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            finish();
        }

        @Override
        public void onCancel() {
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            finish();
        }
    }

}
