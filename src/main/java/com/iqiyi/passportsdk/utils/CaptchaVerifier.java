/*
 * Wraps QYVerificationCenter for checks during password login. initVerify sets up the SDK with the
 * app id, sign key and device id. initVerifyOnCreate passes it the current user id and device
 * fingerprint along with an activity. verify runs a check and relays the outcome to a
 * RequestCallback. All three catch any Throwable, report it through ErrorReporter and log it, so
 * SDK failures do not propagate to callers. verify itself does not call either init method.
 */
package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.iqiyi.passportsdk.bridge.AppConfig2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.FingerPrintHelper;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.qyverificationcenter.QYVerificationCenter;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.interfaces.VerifyCallBack;

public class CaptchaVerifier {

    /**
     * 初始化非感验证
     */
    public static void initVerify() {
        PassportLog.log("PBVerifyUtils-->", "initVerify start");
        if (!isVerifyEnabled()) {
            PassportLog.log("PBVerifyUtils-->","isOpenNonSensVerify return false, so return");
            return;
        }
        try {
            AppConfig2 config = AppContext.getAppConfig();
            // Without an app config the SDK is left uninitialised, and nothing is logged or
            // reported.
            if (config == null) {
                return;
            }
            String secret = config.getSignKey();
            String appId = config.getAppId();
            String deviceId = com.iqiyi.psdk.base.context.ContextHolder.getDeviceId();
            // Debug mode follows the passport log setting.
            QYVerificationCenter.setIsDebug(PassportLog.isDebugEnabled());
            // The cast assumes AppContext holds the Application; a failing cast is caught and
            // reported below.
            QYVerificationCenter.init((Application) AppContext.getContext(), appId, deviceId, secret);

        }catch (Throwable t) {
            ErrorReporter.report(t);
            PassportLog.log("PBVerifyUtils-->", t.getMessage());

        }
    }

    public static void initVerifyOnCreate(Activity activity) {
        PassportLog.log("PBVerifyUtils-->", "initVerify initOnCreate");
        if (!isVerifyEnabled()) {
            PassportLog.log("PBVerifyUtils-->", "isOpenNonSensVerify return false, so return");
            return;
        }
        try {
            String uid = PassportAccountInfo.getUserId();
            // The user id and fingerprint are read at call time.
            String dfp = FingerPrintHelper.getFingerPrint();
            QYVerificationCenter.initData(activity, uid, dfp);

        }catch (Throwable t) {
            ErrorReporter.report(t);
            PassportLog.log("PBVerifyUtils-->", t.getMessage());
        }
    }

    /**
     * 执行验证
     */
    public static void verify(Context context, String token, String dfp, final RequestCallback<String> requestCallback) {
        // Results arrive through the VerifyCallBack. onSuccess passes the result string, onFail
        // passes only errMsg, and onCaptcha only logs. A null requestCallback is allowed and
        // simply drops the outcome.
        try {
            // The settings are fixed at call type 2, captcha type auto and scene login-password.
            // Dark mode follows the given context.
            VerifiyConfig config = new VerifiyConfig.Bulider()
                    .setDfp(dfp)
                    .setToken(token)
                    .setDarkMode(com.iqiyi.psdk.base.utils.PsdkUtils.isDarkMode(context))
                    .setCallType(2)
                    .setCaptchaType("auto")
                    .setScene("login-password")
                    .createVerifiyConfig();

            QYVerificationCenter.verification(config, new VerifyCallBack() {
                @Override
                public void onCaptcha(String s) {
                    PassportLog.log("PBVerifyUtils-->", "onCaptcha: " + s);
                }

                @Override
                public void onFail(String errorCode, String errMsg) {
                    PassportLog.log("PBVerifyUtils-->", "verify onFail, errorCode is : " + errorCode + "errMsg is : " + errMsg);
                    if (requestCallback != null) {
                        requestCallback.onFailed(errMsg);
                    }
                }

                @Override
                public void onSuccess(String result) {
                    PassportLog.log("PBVerifyUtils-->", "verify onSuccess, result is : " + result);
                    if (requestCallback != null) {
                        requestCallback.onSuccess(result);
                    }
                }
            });
        } catch (Throwable t) {
            ErrorReporter.report(t);
            PassportLog.log("PBVerifyUtils-->", t.getMessage());
            // An exception while building the config or starting verification surfaces as onFailed
            // with a null message.
            if (requestCallback != null) {
                requestCallback.onFailed(null);
            }
        }
    }

    /**
     * Hard-wired to true, so the guards in both init methods never return early.
     */
    private static boolean isVerifyEnabled() {
        return true;
    }

}
