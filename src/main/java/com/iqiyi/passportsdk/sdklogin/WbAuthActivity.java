/*
 * An activity that starts Weibo single sign-on through the Weibo client as soon as it is created.
 * It registers the app key, redirect URL and requested scopes with the SDK, then forwards activity
 * results to the SsoHandler. On success the token's own Bundle goes to the shared LoginCallback
 * unchanged. Cancel and failure report null. The activity finishes in all three cases.
 */
package com.iqiyi.passportsdk.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WbAuthActivity extends Activity {

    private SsoHandler ssoHandler;

    private void startWeiboAuth() {
        // The SDK must be installed with this auth info before the SsoHandler is created.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        ssoHandler = new SsoHandler(this);
        ssoHandler.authorizeClientSso(new WbAuthLoginListener());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ssoHandler != null) {
            // Passing the result on lets the SDK finish authorization and call one of the
            // WbAuthLoginListener methods.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startWeiboAuth();
    }


    private class WbAuthLoginListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
            Bundle bb = oauth2AccessToken.getBundle();
            // The manager instance is created in a static initializer, so it is not null here;
            // only the registered callback is checked.
            if (LoginCallbackManager.getInstance().callback != null) {
                LoginCallbackManager.getInstance().callback.onLoginResult(bb);
            }
            WbAuthActivity.this.finish();
        }

        @Override
        public void cancel() {
            if (LoginCallbackManager.getInstance().callback != null) {
                LoginCallbackManager.getInstance().callback.onLoginResult(null);
            }
            WbAuthActivity.this.finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            if (LoginCallbackManager.getInstance().callback != null) {
                LoginCallbackManager.getInstance().callback.onLoginResult(null);
            }
            WbAuthActivity.this.finish();
        }

    }

}
