/*
 * Holds the callbacks and module user info that the host app registers, so the SDK can report back
 * to it. loginSuccess and loginError forward to the login callback when one is set. The logout
 * callback and module user info are only stored and returned by their getters. All state lives in
 * the one enum constant, so each setter replaces the earlier value.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.config.IModuleUserInfo;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.utils.L;

// 客户端提供给passport的回调与模块用户信息配置
public enum PassportClient {

    INSTANCE;

    private IResponseCallback<String> loginCallback;

    private IModuleUserInfo moduleUserInfo;

    private IResponseCallback<String> logoutCallback;

    public void setLoginCallback(IResponseCallback<String> loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setModuleUserInfo(IModuleUserInfo moduleUserInfo) {
        this.moduleUserInfo = moduleUserInfo;
    }

    public void setLogoutCallback(IResponseCallback<String> logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public IModuleUserInfo getModuleUserInfo() {
        return moduleUserInfo;
    }

    public IResponseCallback<String> getLogoutCallback() {
        return logoutCallback;
    }

    public void loginSuccess(String simpleResp) {
        if (loginCallback != null) {
            loginCallback.onResult(simpleResp);
        }
    }

    public void loginError(String TAG, Throwable e) {
        // The error is logged even when no login callback has been registered.
        L.e(TAG, e.toString());

        if (loginCallback != null) {
            loginCallback.onFailed(e);
        }
    }
}
