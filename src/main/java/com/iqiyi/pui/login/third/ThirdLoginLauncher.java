/*
 * Starts QQ or Weibo login. Each method registers a LoginResultListener in ThirdLoginHolder, then
 * starts the matching auth activity, which reports back through that holder. A non-null Bundle
 * becomes a loginByThirdParty call with its uid and access token. A null Bundle becomes
 * onLoginFailed. Each call replaces any listener still pending from an earlier one.
 */
package com.iqiyi.pui.login.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.lang.ref.SoftReference;

/**
 * 启动第三方登录的统一调用类
 */
public class ThirdLoginLauncher {

    /**
     * 腾讯QQ登录
     */
    public void launchQQLogin(
            Context context, final ThirdLoginView responseCallBack,
            final ThirdPartyLogin thirdPartyLogin) {
        // The callers are held through soft references, so the listener does not keep them
        // reachable. If one has been collected, the result is dropped without a call.
        final SoftReference<ThirdLoginView> softReferenceCallBack = new SoftReference<>(responseCallBack);
        final SoftReference<ThirdPartyLogin> softReferenceThirdPartyLogin = new SoftReference<>(thirdPartyLogin);
        // The listener must be in place before startActivity, because the activity reports only
        // through the holder.
        ThirdLoginHolder.getInstance().listener = new LoginResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                if (bundle != null) {
                    String uid = bundle.getString("uid");
                    String access_token = bundle.getString("access_token");
                    String expires_in = bundle.getString("expires_in");

                    LogBuffer.log("SingleAppLoginHandler: ", "access_token is : " + (access_token == null ? "null" : "***"));
                    long expires_time = 0;
                    if (expires_in != null) {
                        expires_time = System.currentTimeMillis() + StringUtils2.parseLongSafe(expires_in) * 1000L;
                    }
                    ThirdPartyLogin authLogin = softReferenceThirdPartyLogin.get();
                    if (authLogin != null) {
                        // Of the bundle, only uid and access_token are forwarded. The value 4 is
                        // used on both the success and the failure path.
                        authLogin.loginByThirdParty(4, "", uid, "", access_token);
                    }
                } else {
                    LogBuffer.log("SingleAppLoginHandler: ", "bundle is null");
                    ThirdLoginView callBack = softReferenceCallBack.get();
                    if (callBack != null) {
                        callBack.onLoginFailed(4, "", "");
                    }
                }
            }
        };
        Intent intent = new Intent(context, QQAuthActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses it.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 微博登录
     */
    public void launchWeiboLogin(
            Context context, final ThirdLoginView responseCallBack,
            final ThirdPartyLogin thirdPartyLogin) {
        final SoftReference<ThirdLoginView> softReferenceCallBack = new SoftReference<>(responseCallBack);
        final SoftReference<ThirdPartyLogin> softReferenceThirdPartyLogin = new SoftReference<>(thirdPartyLogin);
        // Same flow as QQ login, with WbAuthActivity and the type value 2.
        ThirdLoginHolder.getInstance().listener = new LoginResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                if (bundle != null) {
                    String uid = bundle.getString("uid");
                    String access_token = bundle.getString("access_token");
                    String expires_in = bundle.getString("expires_in");

                    long expires_time = 0;
                    if (expires_in != null) {
                        expires_time = System.currentTimeMillis() + StringUtils2.parseLongSafe(expires_in) * 1000L;
                    }
                    String refresh_token = bundle.getString("refresh_token");
                    String phone_num = bundle.getString("phone_num");

                    ThirdPartyLogin authLogin = softReferenceThirdPartyLogin.get();
                    if (authLogin != null) {
                        // Only uid and access_token reach loginByThirdParty, as on the QQ path.
                        authLogin.loginByThirdParty(2, "", uid, "", access_token);
                    }
                }else {
                    ThirdLoginView callBack = softReferenceCallBack.get();
                    if (callBack != null) {
                        callBack.onLoginFailed(2, "", "");
                    }
                }
            }
        };
        Intent intent = new Intent(context, WbAuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


}
