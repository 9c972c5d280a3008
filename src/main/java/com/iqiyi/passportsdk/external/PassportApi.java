/*
 * Declares the two callback sets the app implements for the SDK. PassportFunctions covers
 * login-state queries, SMS and bind codes, third-party login, keys and colours. ActivityLifecycle
 * covers opening the login, bind, register and verify pages and following activity events.
 * PassportUiApi extends this interface and returns one of each through getFunctions and
 * getLifecycle. PassportApi itself declares no methods, and only three PassportFunctions methods
 * have bodies, so the implementer must supply every other member.
 */
package com.iqiyi.passportsdk.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.config.ApiKeys;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin;

import org.velreren.video.module.icommunication.Callback;

/**
 * What the app's UI side gives the passport SDK: its functions (third-party login, SMS, state
 * checks) and its activity lifecycle / permission hints.
 */
public interface PassportApi {

    interface PassportFunctions {
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void clearCache();
        void requestCallback(int i, Callback callback);
        /**
         * The result comes through RequestCallback, which in this SDK reports a value via
         * onSuccess and any failure as an Object via onFailed.
         */
        void requestWithBean(int i, PassportExBean bean, RequestCallback<PassportExBean> callback);
        void reset();
        void clearSession();
        void refreshUserInfo();
        void verifyLogin(Context context, int type, Callback callback);
        void startCountdown(long duration, String timeString, Activity activity, Handler handler);
        void setToken(String accessToken);
        void requestSmsCode(String phoneNumber, boolean isVoice, int resType, Callback<String> callback);
        boolean isNewUser();
        boolean isBindable(Context context);
        boolean isAgreementAccepted();
        boolean isSmsLoginEnabled();
        boolean isSwitchEnabled();
        boolean isAutoLoginAllowed(Context context);
        boolean isWeiboLoginAvailable(Context context);
        boolean isQrLoginEnabled();
        void thirdPartyLogin(Context context, int loginType, String deviceId, int overseaCode, ThirdPartyLogin thirdPartyLoginData, Callback qyLoginResponseResult);
        void requestBundle(Context context, RequestCallback<Bundle> qyGetDataCallback);
        void attachFragment(Fragment parentFragment);
        void startThirdPartyLogin(Context context, ThirdPartyCallback callback, ThirdPartyLogin thirdPartyLoginData);
        void startThirdPartyBinding(Context context, ThirdPartyCallback callback, ThirdPartyLogin thirdPartyLoginData);
        void requestBindCode(String phoneNumber, boolean isVoice, int resType, Callback<String> callback);
        boolean isTokenValid();
        boolean isVipUser();
        /**
         * The answer is a mutable ApiKeys whose keys default to empty strings and whose enabled
         * flag defaults to false.
         */
        ApiKeys getApiKeys();
        boolean isMobileBound();
        /**
         * Any LightColors subclass is a valid answer, so an implementation may return a DarkColors
         * instance for the dark theme.
         */
        LightColors getThemeColors();
        boolean isRegistered();
        boolean isPhoneBound();
        boolean isEmailBound();
        boolean isPasswordSet();
        boolean isFingerprintEnabled();
        boolean isSecurityVerified();
        boolean isGuest();
        boolean isCaptchaRequired();
        void refreshLoginState();
        boolean isAutoLoginEnabled();
        String getAuthCookie();

        /** The logo of the login pages (the SDK config's). */
        default android.graphics.drawable.Drawable getLogoDrawable() {
            // Reads getLogo from AppContext.config(). The base PassportConfig returns the
            // application icon, or null when AppContext has no context, so callers must accept
            // null.
            return com.iqiyi.psdk.base.AppContext.config().getLogo();
        }

        /** The e-mail entry of the account settings page. */
        default boolean isEmailEntryEnabled() {
            // Defaults to true, so the entry stays shown unless an implementation overrides it.
            // isLogoutEnabled follows the same rule.
            return true;
        }

        /** The logout entry of the account settings page. */
        default boolean isLogoutEnabled() {
            return true;
        }
    }

    /**
     * PassportUiApi.getLifecycle hands out this set. Each show*Page call takes the same two
     * booleans, granted then denied.
     */
    interface ActivityLifecycle {
        void showBindPage(Context context, boolean granted, boolean denied);
        void showRegisterPage(Context context, boolean granted, boolean denied);
        void showLoginPage(Context context, boolean granted, boolean denied);
        void showVerifyPage(Context context, boolean granted, boolean denied);
        void handleDeepLink(Intent intent, String message);
        void onActivityCreate(Activity activity);
        void onActivityPause(Activity activity);
        void onActivityDestroy(Activity activity);
        void release();
    }
}
