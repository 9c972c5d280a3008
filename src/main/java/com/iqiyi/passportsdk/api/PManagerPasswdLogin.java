/*
 * Sends a password login request and hands the result to the caller's IDoubleCallback through a
 * LoginObserver on the Android main thread.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.request.api.PHttpLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostPasswdLogin;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.LoginObserver;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.android.schedulers.AndroidSchedulers;

public enum PManagerPasswdLogin {
    INSTANCE;

    private static final String TAG = "PManagerPasswdLogin";

    protected void passwdLogin(PPostPasswdLogin.PReqBody reqBody, final IDoubleCallback callBack) {
        // A null body returns after a log line, with no request and no callback call, so the
        // caller hears nothing.
        if (reqBody == null) {
            L.debug(TAG + ":passwdLogin", "reqBody is null.");
            return;
        }

        PHttpLogin.passwdLogin(reqBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver<>(callBack, PPostPasswdLogin.PRespBody.class));
    }
}
