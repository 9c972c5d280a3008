/*
 * Runs QQ authorization in its own activity and hands the outcome to the listener stored in
 * ThirdLoginHolder. onCreate builds a Tencent instance from the configured app id and starts
 * login. onActivityResult passes the SDK's results to QQAuthListener. Every outcome calls the
 * listener once, clears it, releases the Tencent resources and finishes. Only a JSON reply yields
 * a Bundle, holding uid, access_token and expires_in; everything else yields null.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 腾讯QQ通过第一次授权，获取token，过期时间，openid信息
 */
public class QQAuthActivity extends Activity {

    private Tencent tencentAuth;
    private QQAuthListener authListener;

    @Override
    public void finish() {
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        root.removeAllViews();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes go to the Tencent SDK; every other result goes only to the
        // superclass.
        if (requestCode == 11101
                || requestCode == 10102) {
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
        // A new Tencent instance is made on each start. Each listener outcome releases it before
        // the activity finishes.
        tencentAuth = Tencent.createInstance(PassportConfigHolder.getInstance().getConfig().qqAppId, getApplicationContext());
        authListener = new QQAuthListener();
        tencentAuth.login(this, "all", authListener);
    }

    private class QQAuthListener implements IUiListener {

        @Override
        public void onCancel() {
            LogBuffer.log("QQAuthActivity: ", "onCancel is : error");
            // Clearing the listener after one call means a registration gets at most one result,
            // even if the SDK calls back again.
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();
        }

        @Override
        public void onComplete(Object response) {
            // A non-JSON reply is treated like a cancel: a null result, release, then finish.
            if (!(response instanceof JSONObject)) {
                LogBuffer.log("QQAuthActivity: ", "onComplete  error, response is not jsonObject");
                if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                    ThirdLoginHolder.getInstance().listener.onResult(null);
                    ThirdLoginHolder.getInstance().listener = null;
                }
                tencentAuth.releaseResource();
                finish();
                return;
            }
            JSONObject qqToken = (JSONObject) response;

            LogBuffer.log("QQAuthActivity: ", "onComplete is : success");

            Bundle bundle = new Bundle();
            // The openid is stored under "uid", the key ThirdLoginLauncher reads for the user id.
            bundle.putString("uid", qqToken.optString("openid"));
            bundle.putString("access_token", qqToken.optString("access_token"));
            bundle.putString("expires_in", qqToken.optString("expires_in"));
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(bundle);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();

        }

        @Override
        public void onError(UiError e) {
            if (e != null) {
                LogBuffer.log("QQAuthActivity: ", "onError is : " + e.errorMessage);
            } else {
                LogBuffer.log("QQAuthActivity: ", "onError is");
            }
            if (ThirdLoginHolder.getInstance() != null && ThirdLoginHolder.getInstance().listener != null) {
                ThirdLoginHolder.getInstance().listener.onResult(null);
                ThirdLoginHolder.getInstance().listener = null;
            }
            tencentAuth.releaseResource();
            finish();
        }
    }
}
