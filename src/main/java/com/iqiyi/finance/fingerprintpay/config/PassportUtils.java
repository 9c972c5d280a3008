/*
 * Bridges fingerprint pay to the passport module fetched from ModuleManager by name, turning its
 * callbacks into this package's callback interfaces. verifyLogin and fetchSignChallenge are
 * asynchronous and hand every outcome to ThreadUtils2.post before invoking the caller's callback.
 * checkLoginState answers synchronously on the calling thread. The asynchronous outcomes are
 * logged under TAG.
 */
package com.iqiyi.finance.fingerprintpay.config;

import org.velreren.video.module.external.passport.PassportApi;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

import com.iqiyi.finance.fingerprintpay.callback.AuthResultCallback;
import com.iqiyi.finance.fingerprintpay.callback.ChallengeCallback;
import com.iqiyi.finance.fingerprintpay.callback.ResultCallback;
import com.iqiyi.finance.fingerprintpay.log.FingerprintLog;
import com.iqiyi.finance.fingerprintpay.util.ThreadUtils2;

public class PassportUtils {
    private static final String TAG = "FingerprintPayPassportUtils";

    public static void verifyLogin(final ResultCallback callback) {

        // Success, whatever string is fetched, maps to 1 (logged in), and any failure maps to 0,
        // matching ResultCallback's codes.
        ModuleManager.getModule("passport", PassportApi.class).fetchUserString(new Callback<String>() {
            @Override
            public void onSuccess(String result) {

                FingerprintLog.log(TAG, "onSuccess:" + result);

                ThreadUtils2.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(1);
                    }
                });

            }

            @Override
            public void onFail(Object failReason) {
                super.onFail(failReason);
                FingerprintLog.log(TAG, "onFail:" + (failReason == null ? "" : failReason.toString()));

                ThreadUtils2.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(0);
                    }
                });

            }
        });
    }

    public static void checkLoginState(final AuthResultCallback callback) {
        // Reports readiness directly; the result code passed is always 1, whatever isReady is.
        boolean isReady = ModuleManager.getModule("passport", PassportApi.class).isFieldReady();
        callback.onAuthResult(isReady, 1);
    }

    public static void fetchSignChallenge(String sign, final ChallengeCallback callback) {
        PassportApi module = ModuleManager.getModule("passport", PassportApi.class);
        // The sign itself is never written to the log.
        FingerprintLog.log(TAG, "getFingerprintSignChallenge");
        module.sendUserKey(sign, new Callback<String>() {
            @Override
            public void onSuccess(final String result) {
                FingerprintLog.log(TAG, "onSuccess");
                ThreadUtils2.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChallenge(result);
                    }
                });
            }

            @Override
            public void onFail(Object object) {
                super.onFail(object);
                FingerprintLog.log(TAG, "onFail:" + (object == null ? "" : object.toString()));

                // Only a failure whose string form is exactly "cancel" counts as a user cancel; a
                // null or any other reason goes to onError.
                if (null != object && object.toString().equals("cancel")) {
                    ThreadUtils2.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCancel();
                        }
                    });

                } else {

                    ThreadUtils2.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });

                }
            }
        });
    }


}
