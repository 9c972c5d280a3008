/*
 * An activity that runs a two-step QQ flow. First it logs in, then it uses the returned token and
 * openid to request the user's QQ profile. Only the profile step reports success, as a Bundle with
 * nickname and figureurl_qq_2. Any failure, cancellation or non-JSON result in either step reports
 * null, releases the SDK and finishes. A callback must be registered in LoginCallbackManager
 * before this activity starts, because every path calls it directly.
 */
package com.iqiyi.passportsdk.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQInfoActivity extends Activity {


    private Tencent tencentAuth;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK needs this forwarded result to complete the login step and call
        // QQInfoLoginListener.
        tencentAuth.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login();
    }

    public void login() {

        String appid = "YOUR_QQ_APP_ID";
        tencentAuth = Tencent.createInstance(appid, getApplicationContext());
        tencentAuth.login(this, "all", new QQInfoLoginListener());

    }

    private class QQInfoLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            if (o == null || !(o instanceof JSONObject)) {
                LoginCallbackManager.getInstance().callback.onLoginResult(null);
                tencentAuth.releaseResource();
                QQInfoActivity.this.finish();
                return;
            }


            JSONObject jo = (JSONObject) o;
            // The token, expiry and openid are loaded into the Tencent instance so that getQQToken
            // carries them into the profile request.
            tencentAuth.setAccessToken(jo.optString("access_token"), jo.optString("expires_in") + "");
            tencentAuth.setOpenId(jo.optString("openid"));

            // after authorization, fetch the QQ user profile
            com.tencent.connect.UserInfo request = new com.tencent.connect.UserInfo(QQInfoActivity.this, tencentAuth.getQQToken());
            // The activity stays open here. Resources are released and the activity finishes only
            // when loginListener receives the profile outcome.
            request.getUserInfo(loginListener);

        }

        @Override
        public void onError(UiError uiError) {
            LoginCallbackManager.getInstance().callback.onLoginResult(null);
            tencentAuth.releaseResource();
            QQInfoActivity.this.finish();
        }

        @Override
        public void onCancel() {
            LoginCallbackManager.getInstance().callback.onLoginResult(null);
            tencentAuth.releaseResource();
            QQInfoActivity.this.finish();

        }

    }


    /**
     * This is initialized when the activity is constructed, before onCreate. It is therefore ready
     * by the time the login step completes.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o == null || !(o instanceof JSONObject)) {
                LoginCallbackManager.getInstance().callback.onLoginResult(null);
                tencentAuth.releaseResource();
                QQInfoActivity.this.finish();
                return;
            }


            JSONObject jo = (JSONObject) o;

            Bundle bundle = new Bundle();
            bundle.putString("nickname", jo.optString("nickname"));
            // Only these two profile fields are passed on. A missing field becomes an empty string
            // through optString.
            bundle.putString("figureurl_qq_2", jo.optString("figureurl_qq_2"));

            LoginCallbackManager.getInstance().callback.onLoginResult(bundle);
            tencentAuth.releaseResource();
            QQInfoActivity.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            LoginCallbackManager.getInstance().callback.onLoginResult(null);
            tencentAuth.releaseResource();
            QQInfoActivity.this.finish();
        }

        @Override
        public void onCancel() {
            LoginCallbackManager.getInstance().callback.onLoginResult(null);
            tencentAuth.releaseResource();
            QQInfoActivity.this.finish();
        }
    };

}
