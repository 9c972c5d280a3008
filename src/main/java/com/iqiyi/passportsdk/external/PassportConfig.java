package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.http.RequestSender;

/**
 * What the app hands the passport SDK at init; the sender runs the SDK's HTTP requests.
 */
public class PassportConfig {

    protected RequestSender requestSender;

    public RequestSender getRequestSender() {
        return requestSender;
    }

    /** The RSA modulus (decimal) the SDK encrypts with; the app's configuration gives its public key. */
    public String getRsaModulus() {
        return null;
    }

    /** The help entry of the login pages. */
    public boolean isHelpEnabled() {
        return true;
    }

    /** The find-password entry of the password login page. */
    public boolean isFindPwdEnabled() {
        return true;
    }

    /** The logo of the login pages: the app's icon. */
    public android.graphics.drawable.Drawable getLogo() {
        android.content.Context context = com.iqiyi.psdk.base.AppContext.getContext();
        return context == null ? null : context.getApplicationInfo().loadIcon(context.getPackageManager());
    }

    /** Whether the set-password step after registering offers a skip. */
    public boolean isSkipSetPwdEnabled() {
        return true;
    }

    /** Login through an installed partner app that offers it. */
    public boolean isZalvofenLoginEnabled() {
        return true;
    }

    /** Baidu's account SDK login: on when the server names a Baidu login type for this app. */
    public boolean isBaiduSdkEnabled() {
        return com.iqiyi.psdk.base.AppContext.isBaiduPlatform();
    }

    /** Xiaomi's account SDK login (offered on MIUI devices only). */
    public boolean isXiaomiSdkEnabled() {
        return true;
    }
}
