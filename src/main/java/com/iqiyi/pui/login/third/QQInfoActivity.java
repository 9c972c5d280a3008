/*
 * Gets a QQ user's nickname and avatar in two steps, inside one activity. First QQInfoListener
 * receives the login reply and sets its access token, expiry and openid on the shared Tencent
 * instance. It then starts a UserInfo request, which reports to infoListener. infoListener sends a
 * Bundle with nickname and figureurl_qq_2 to the ThirdLoginHolder listener, releases the SDK and
 * finishes. Cancel and error at either step report null instead.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.psdk.base.PassportConfigHolder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import com.tencent.connect.UserInfo;

/**
 * 腾讯QQ通过第二次授权，获取token成功后再获取用户的头像，昵称信息
 */
public class QQInfoActivity extends Activity {

    private Tencent tencentAuth;
    private QQInfoListener authListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11101
                || requestCode == 10102) {
            // Login results from the SDK come back here and are routed to QQInfoListener, the
            // first step.
            Tencent.onActivityResultData(requestCode, resultCode, data, authListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLogin();
    }

    public void startLogin() {
        tencentAuth = Tencent.createInstance(PassportConfigHolder.getInstance().getConfig().qqAppId, getApplicationContext());
        authListener = new QQInfoListener();
        tencentAuth.login(this, "all", authListener);
    }

    /**
     * Second-step listener for the UserInfo request. Only this listener, not
     * QQInfoListener.onComplete, finishes the activity after a successful login.
     */
    private IUiListener infoListener =  new IUiListener() {
        @Override
        public void onCancel() {
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();
        }

        @Override
        public void onComplete(Object response) {
            if (!(response instanceof JSONObject)) {
                // Unlike the other branches, this call does not check for a missing holder
                // listener and does not clear it afterwards.
                ThirdLoginHolder.getInstance().listener.onResult(null);
                tencentAuth.releaseResource();
                finish();
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;

            Bundle bundle = new Bundle();
            bundle.putString("nickname", jsonResponse.optString("nickname"));
            bundle.putString("figureurl_qq_2", jsonResponse.optString("figureurl_qq_2"));

            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(bundle);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();

        }

        @Override
        public void onError(UiError e) {
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();
        }
    };

    /**
     * First-step listener for the QQ login reply. On success it starts the user-info request
     * instead of reporting a result.
     */
    private class QQInfoListener implements IUiListener {

        @Override
        public void onCancel() {
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();
        }

        @Override
        public void onComplete(Object response) {
            if (!(response instanceof JSONObject)) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                tencentAuth.releaseResource();
                finish();
                return;
            }
            JSONObject qqToken = (JSONObject) response;
            // The token, expiry and openid are set on the same Tencent instance so that getQQToken
            // carries them into the UserInfo request.
            tencentAuth.setAccessToken(qqToken.optString("access_token"), "" + qqToken.optString("expires_in"));
            tencentAuth.setOpenId(qqToken.optString("openid"));
            UserInfo infoRequest = new UserInfo(QQInfoActivity.this, tencentAuth.getQQToken());
            // The activity stays open here; the release and finish happen when infoListener
            // answers.
            infoRequest.getUserInfo(infoListener);
        }

        @Override
        public void onError(UiError e) {

            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();
        }
    }
}
