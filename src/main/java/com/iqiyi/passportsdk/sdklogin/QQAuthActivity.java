/*
 * An activity that starts QQ login as soon as it is created and forwards its activity results to
 * the Tencent SDK. It reports the outcome to the shared LoginCallback. A successful result is
 * passed as a Bundle of uid, access_token and expires_in. Errors, cancellation and an unexpected
 * result object all report null. Every path releases the SDK resources and finishes the activity.
 */
package com.iqiyi.passportsdk.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthActivity extends Activity {


    private Tencent tencentAuth;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This relies on tencentAuth having been set by login() during onCreate. Forwarding the
        // result is how the SDK learns the outcome and calls the listener.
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
        // The "all" argument is the permission scope requested.
        tencentAuth.login(this, "all", new QQAuthLoginListener());

    }

    private class QQAuthLoginListener implements IUiListener {


        @Override
        public void onComplete(Object o) {
            // A null or non-JSON result counts as a failure and reports null, like onError.
            if (o == null || !(o instanceof JSONObject)) {
                // With no registered callback, the result is dropped and the activity still cleans
                // up and closes.
                if (LoginCallbackManager.getInstance() != null && LoginCallbackManager.getInstance().callback != null) {
                    LoginCallbackManager.getInstance().callback.onLoginResult(null);
                }
                tencentAuth.releaseResource();
                QQAuthActivity.this.finish();
                return;
            }

            JSONObject jo = (JSONObject) o;

            Bundle bundle = new Bundle();
            // The QQ openid is exposed under the key "uid". The org.json optString calls give an
            // empty string for missing keys rather than null.
            bundle.putString("uid", jo.optString("openid"));
            bundle.putString("access_token", jo.optString("access_token"));
            bundle.putString("expires_in", jo.optString("expires_in"));
            if (LoginCallbackManager.getInstance() != null && LoginCallbackManager.getInstance().callback != null) {
                LoginCallbackManager.getInstance().callback.onLoginResult(bundle);
            }

            tencentAuth.releaseResource();
            QQAuthActivity.this.finish();
        }

        @Override
        public void onError(UiError uiError) {
            if (LoginCallbackManager.getInstance() != null && LoginCallbackManager.getInstance().callback != null) {
                LoginCallbackManager.getInstance().callback.onLoginResult(null);
            }
            tencentAuth.releaseResource();
            QQAuthActivity.this.finish();
        }

        @Override
        public void onCancel() {
            if (LoginCallbackManager.getInstance() != null && LoginCallbackManager.getInstance().callback != null) {
                LoginCallbackManager.getInstance().callback.onLoginResult(null);
            }
            tencentAuth.releaseResource();
            QQAuthActivity.this.finish();
        }

    }

}
