/*
 * Drives a QR-token device login flow. requestDeviceCheck, optionally rate-limited through
 * checkDeviceThrottled, asks the server about a token and caches the resulting DeviceResult in
 * MdeviceCache; scanAccountGuard later reads that cached deviceId to confirm the login. The
 * authorization screen is launched with an AuthorizationCall that is stored in LoginManager and
 * also passed as an intent extra, and handleAuthorizationResult reads it back from LoginManager
 * when the activity result arrives. Two static fields, shared by every caller, form the throttle:
 * canRequest blocks overlapping checks and lastRequestTime spaces them apart.
 */
package com.iqiyi.passportsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.video.module.icommunication.Callback;

public class DeviceAuthHelper {

    /**
     * Wall-clock time of the last check that failed or returned the second handled code; a plain
     * success leaves it unchanged.
     */
    private static long lastRequestTime = 0;
    /**
     * False while a throttled check is in flight; every completion path of requestDeviceCheck sets
     * it back to true.
     */
    private static boolean canRequest = true;
    public static void checkDeviceThrottled(final String token, final Callback callback) {
        long now = System.currentTimeMillis();
        // A call passes only when nothing is pending and more than 1200 ms have passed since
        // lastRequestTime. For example, with lastRequestTime at 10,000, a call at 11,100 is
        // dropped and a call at 11,300 goes through. Dropped calls never reach the callback.
        if(canRequest && now - lastRequestTime > 1200) {
            canRequest = false;
            requestDeviceCheck(token, callback);
        }
    }

    /**
     * callback is invoked without a null check, so callers must pass one. canRequest is reset on
     * every path, including when this is called directly rather than through checkDeviceThrottled.
     */
    public static void requestDeviceCheck(final String token,final Callback<String> callback) {
        PassportExtraApi.qrTokenLogin2(token, new RequestCallback<DeviceInfoParser.DeviceResult>() {
            @Override
            public void onSuccess(DeviceInfoParser.DeviceResult request) {
                // Success caches the parsed result so that scanAccountGuard can read its deviceId,
                // then reports success with no message.
                if(request != null && "A00000".equals(request.code)) {
                    //返回成功
                    MdeviceCache.getInstance().setDeviceResult(request);
                    callback.onSuccess(null);
                    canRequest = true;
                }else if(request != null && "P00908".equals(request.code)) {
                    callback.onSuccess(request.msg);
                    lastRequestTime = System.currentTimeMillis();
                    canRequest = true;
                }else {
                    // Any other code, or a null result, is routed to this callback's own onFailed,
                    // so failure reporting and the throttle reset stay in one place.
                    onFailed(request == null ? null : request.msg);
                }
            }

            @Override
            public void onFailed(Object e) {
                callback.onFail(e);
                lastRequestTime = System.currentTimeMillis();
                canRequest = true;
            }
        });
    }

    /**
     * Adapts bindOttToken's AccountCallback to a Callback. A null listener is accepted and simply
     * drops the outcome. The error code from onFailed is discarded, and only the error text is
     * forwarded.
     */
    public static void requestVerification(final String token, final Callback listener) {
        PassportExtraApi.bindOttToken(token, new AccountCallback() {
            @Override
            public void onFailed(String code, String error) {
                if (listener != null) {
                    listener.onFail(error);
                }
            }

            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onNetworkError() {
                // A network error is also reported through onFail, and it carries no error text.
                if (listener != null) {
                    listener.onFail("");
                }
            }
        });
    }

    /**
     * Depends on an earlier successful requestDeviceCheck: without a cached DeviceResult, the
     * confirmation is sent with an empty deviceId.
     */
    public static void scanAccountGuard(final String token, final Callback callback) {
        String deviceId = "";
        DeviceInfoParser.DeviceResult result = MdeviceCache.getInstance().getDeviceResult();
        if(result != null) {
            deviceId = result.deviceId;
        }
        PassportApi.qrTokenLoginConfirm2(token, deviceId, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void request) {
                // The pingback is sent before the callback check, so it fires even when callback
                // is null.
                PingbackSender.send("accguard_scan_suc");
                if(callback != null) callback.onSuccess(null);
            }

            @Override
            public void onFailed(Object e) {
                if(callback != null) callback.onFail(e);
            }
        });
    }

    /**
     * Passes the caller's AccountCallback through unchanged, so onNetworkError and the error code
     * reach the caller directly.
     */
    public static void requestVerificationWithListener(final String token,final AccountCallback listener) {
        PassportExtraApi.bindOttToken(token, listener);
    }

    /**
     * 是否允许扫码
     */
    public static boolean isAuthorizationAllowed(String qdLogin) {
        // Types 0 and 2 are allowed. Because a null or empty qdLogin yields 0, a missing value
        // allows scanning. For example, "2" is allowed and "1" is not.
        int loginDeviceType = getAuthorizationAction(qdLogin);
        return loginDeviceType == 2
                || loginDeviceType == 0;
    }

    /**
     * 启动授权页面
     */
    public static void startAuthorization(final Context context, String qdLogin, final String qrToken, final int requestCode, String source) {
        // Only an Activity can start another activity for a result, so any other context returns
        // silently and nothing is stored.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        int loginDeviceType = getAuthorizationAction(qdLogin);
        AuthorizationCall call = new AuthorizationCall();
        call.callType = loginDeviceType;
        call.callKey = qrToken;
        call.callSource = source;
        // Stored before launching because handleAuthorizationResult reads the call from
        // LoginManager, not from the returned intent.
        LoginManager.getInstance().setAuthorizationCall(call);
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), "org.velreren.android.video.ui.account.zalvofen.AuthorizationActivity");
        intent.putExtra("INTENT_LOGINCALL", call);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * This variant fills the caller's name and icon that the page shows, while startAuthorization
     * fills callKey and callSource.
     */
    public static void startAuthorizationWithCall(final Context context, int action, String qrToken, String source) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        AuthorizationCall call = new AuthorizationCall();
        call.callType = action;
        call.appName = qrToken;
        call.iconUrl = source;
        LoginManager.getInstance().setAuthorizationCall(call);
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), "org.velreren.android.video.ui.account.zalvofen.AuthorizationActivity");
        intent.putExtra("INTENT_LOGINCALL", call);
        // The request code is fixed here, unlike the caller-chosen requestCode in
        // startAuthorization.
        activity.startActivityForResult(intent, 20180816);
    }

    public static void handleAuthorizationResult(int resultCode,
                                                 final Callback callback) {
        // callback must not be null. On RESULT_OK with a stored call whose callType is neither 0 nor
        // 2, the callback is never invoked.
        if (resultCode == Activity.RESULT_OK) {
            //授权成功
            //获取扫码请求信息
            AuthorizationCall call = LoginManager.getInstance().getAuthorizationCall();
            if (call != null) {
                int type = call.callType;
                if (type == 2
                        || type == 0) {
                    callback.onSuccess(call.callKey);
                }
            } else {
                // A missing stored call on RESULT_OK is reported the same way as a cancel, through
                // onSuccess with null. onFail is never used here, so callers detect a granted scan
                // only by a non-null key.
                callback.onSuccess(null);
            }
        } else {
            //返回/取消失败
            callback.onSuccess(null);
        }
    }

    /**
     * Null or empty input gives 0 without logging. Otherwise the value comes from parseIntSafe and
     * is logged under the ScanOpt tag.
     */
    private static int getAuthorizationAction(String qd) {
        int type = 0;
        if (!StringUtils2.isEmpty(qd)) {
            type = StringUtils2.parseIntSafe(qd);
            LogBuffer.log("ScanOpt", "getAuthorizationAction : " + type);
        }
        return type;
    }
}
