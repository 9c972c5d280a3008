package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

/**
 * Stand-in for the QQ open SDK entry. There is no QQ app on this machine: a login answers with an
 * error at once, the way the SDK answers when QQ is missing.
 */
public class Tencent {

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not installed", scope));
        }
    }

    /** A share to QQ or Qzone (the fan part's share helpers): answered like a login, QQ being missing. */
    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not installed", params == null ? null : params.toString()));
        }
    }

    /**
     * Hands a QQ activity result to the listener. The stand-in starts no QQ activity, so no
     * result is ever its own: false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The QQ app's answer to a login started here; none can come, as QQ is missing. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    /** Ends the login session and drops its token. */
    public void releaseResource() {
        token.accessToken = null;
        token.openId = null;
    }
}
