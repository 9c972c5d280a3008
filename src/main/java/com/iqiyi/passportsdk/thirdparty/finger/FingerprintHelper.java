package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.storage.SpHelper;

/**
 * Fingerprint login support of this device: setup looks once whether it has a fingerprint reader
 * with a fingerprint enrolled.
 */
public class FingerprintHelper {

    private static volatile boolean supported;

    public static void setup() {
        Context context = AppContext.getAppContext();
        if (context == null) {
            supported = false;
            return;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
        supported = manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    private static final String SP_FILE = "default_sharePreference";
    private static final String KEY_ENABLED = "psdk_finger_login_enabled";
    private static final String KEY_DONE = "psdk_finger_login_done";
    private static final String KEY_SEED_REG = "psdk_finger_seed_reg";

    /** A fingerprint dialog is up and waiting for the user's finger. */
    private static volatile boolean authInProgress;
    /** This page may prompt for the fingerprint by itself (off while the account pages are open). */
    private static volatile boolean promptEnabled = true;
    /** The local fingerprint state is to be cleared at the next check (another login was chosen). */
    private static volatile boolean needClear;

    public static boolean isAuthInProgress() {
        return authInProgress;
    }

    public static void setAuthInProgress(boolean inProgress) {
        authInProgress = inProgress;
    }

    /** The fingerprint dialog was closed: no authentication waits any more. */
    public static void stopAuth() {
        authInProgress = false;
    }

    /** Whether this device has a fingerprint reader with a fingerprint enrolled (as found by setup). */
    public static boolean isFingerLoginSupported() {
        return supported;
    }

    /** Whether setup has found a usable reader; prepareFinger looks again. */
    public static boolean isFingerReady() {
        return supported;
    }

    public static void prepareFinger() {
        setup();
    }

    /** Fingerprint login of this device was set up (true) or dropped (false); kept across restarts. */
    public static void setFingerLoginDone(boolean done) {
        SpHelper.putBoolean(KEY_DONE, done, SP_FILE);
        // the passport module's finger checks for other SDKs (fetchUserString, sendUserKey, isFieldReady) read it as these
        PassportPrefs.setFingerLoginEnable(AppContext.getAppContext(), done);
        SpHelper.putBoolean("KEY_FINGER_ALREADY_REGISTER", done, "com.iqiyi.passportsdk.SharedPreferences");
    }

    /** The user turned fingerprint login on or off for this device. */
    public static void setFingerprintEnabled(boolean enabled) {
        SpHelper.putBoolean(KEY_ENABLED, enabled, SP_FILE);
        if (!enabled) {
            setFingerLoginDone(false);
        }
    }

    /** Whether pages may prompt for the fingerprint by themselves. */
    public static void setEnabled(boolean enabled) {
        promptEnabled = enabled;
    }

    public static void setNeedClear(boolean clear) {
        needClear = clear;
    }

    /**
     * The seed is this device's fingerprint-login registration: present once fingerprint login was
     * set up and still switched on. A pending clear drops it first.
     */
    public static boolean isSeedAvailable() {
        if (needClear) {
            needClear = false;
            resetSeed();
        }
        return SpHelper.getBoolean(KEY_DONE, false, SP_FILE)
                && SpHelper.getBoolean(KEY_ENABLED, true, SP_FILE);
    }

    /** Forgets this device's registration; the next fingerprint login starts with setup again. */
    public static void resetSeed() {
        setFingerLoginDone(false);
        setSeedRegFlag(false);
    }

    /** Whether a registration offered right after sign-up is still pending. */
    public static void setSeedRegFlag(boolean flag) {
        SpHelper.putBoolean(KEY_SEED_REG, flag, SP_FILE);
    }

    public static boolean isSeedRegFlag() {
        return SpHelper.getBoolean(KEY_SEED_REG, false, SP_FILE);
    }

    /** The enrolled fingerprints still match a registration of this device. */
    public static boolean isFingerMatched() {
        return supported && isSeedAvailable();
    }

    /** Fingerprint login can be offered: supported reader, registration kept, switch on. */
    public static boolean isFingerAvailable() {
        return isFingerMatched();
    }

    /** A fingerprint prompt may be shown now: fingerprint login is available and none is up yet. */
    public static boolean canVerifyFinger() {
        return promptEnabled && !authInProgress && isFingerAvailable();
    }

    /**
     * Turns fingerprint login of this device off on the server and forgets it locally, whatever the
     * server answers; the callback gets the server's answer.
     */
    public static void clearFingerprint(AccountCallback callback) {
        setFingerprintEnabled(false);
        resetSeed();
        PassportAccountApi.getInstance().updateFingerState(2, callback);
    }

    // ---- the UAF requests of fingerprint login: the server's challenge (kept as the auth token),
    // the registration of this device's key, the login with its answer ----

    /** The passport's fingerprint (UAF) endpoints; the host follows the passport host setting. */
    public interface UafRequests {
        @com.iqiyi.passportsdk.request.annotation.Url("https://accounts.example/apis/reglogin/uaf/login_check.action")
        @com.iqiyi.passportsdk.request.annotation.HttpMethod(1)
        com.iqiyi.passportsdk.http.HttpRequest2<org.json.JSONObject> loginCheck(
                @com.iqiyi.passportsdk.request.annotation.Param("device_id") String deviceId,
                @com.iqiyi.passportsdk.request.annotation.Param("token") String deviceToken);

        @com.iqiyi.passportsdk.request.annotation.Url("https://accounts.example/apis/reglogin/uaf/reg_init.action")
        @com.iqiyi.passportsdk.request.annotation.HttpMethod(1)
        com.iqiyi.passportsdk.http.HttpRequest2<org.json.JSONObject> regInit(
                @com.iqiyi.passportsdk.request.annotation.Param("authcookie") String authcookie,
                @com.iqiyi.passportsdk.request.annotation.Param("device_id") String deviceId,
                @com.iqiyi.passportsdk.request.annotation.Param("token") String deviceToken);

        @com.iqiyi.passportsdk.request.annotation.Url("https://accounts.example/apis/reglogin/uaf/reg.action")
        @com.iqiyi.passportsdk.request.annotation.HttpMethod(1)
        com.iqiyi.passportsdk.http.HttpRequest2<org.json.JSONObject> register(
                @com.iqiyi.passportsdk.request.annotation.Param("authcookie") String authcookie,
                @com.iqiyi.passportsdk.request.annotation.Param("device_id") String deviceId,
                @com.iqiyi.passportsdk.request.annotation.Param("uafResponse") String uafResponse,
                @com.iqiyi.passportsdk.request.annotation.Param("type") int type);

        @com.iqiyi.passportsdk.request.annotation.Url("https://accounts.example/apis/reglogin/uaf/auth_login.action")
        @com.iqiyi.passportsdk.request.annotation.HttpMethod(1)
        com.iqiyi.passportsdk.http.HttpRequest2<org.json.JSONObject> login(
                @com.iqiyi.passportsdk.request.annotation.Param("device_id") String deviceId,
                @com.iqiyi.passportsdk.request.annotation.Param("uafResponse") String uafResponse,
                @com.iqiyi.passportsdk.request.annotation.Param("type") String type);
    }

    private static UafRequests uaf() {
        return AppContext.createApi(UafRequests.class);
    }

    /** Asks whether this device may log in by fingerprint now; the server's challenge is kept. */
    public static void requestFingerLoginCheck(String deviceToken, String extra, AccountCallback callback) {
        PassportAccountApi api = PassportAccountApi.getInstance();
        api.send(uaf().loginCheck(api.getDeviceId(), deviceToken), false, keepChallenge(callback));
    }

    /** Asks to register a fingerprint for the logged-in account on this device; the challenge is kept. */
    public static void registerFingerUaf(String deviceToken, AccountCallback callback) {
        PassportAccountApi api = PassportAccountApi.getInstance();
        api.send(uaf().regInit(api.getAuthCookie(), api.getDeviceId(), deviceToken), false, keepChallenge(callback));
    }

    public static void bindFingerLogin(String deviceToken, AccountCallback callback) {
        registerFingerUaf(deviceToken, callback);
    }

    public static void verifyFingerWithCallback(String deviceToken, AccountCallback callback) {
        registerFingerUaf(deviceToken, callback);
    }

    /** Sends this device's registration (the UAF response, plain or as {"uafResponse": ...}). */
    public static void sendFingerRequest(String uafResponse, int type, final AccountCallback callback) {
        PassportAccountApi api = PassportAccountApi.getInstance();
        api.send(uaf().register(api.getAuthCookie(), api.getDeviceId(), unwrap(uafResponse), type), false, new AccountCallback() {
            @Override
            public void onSuccess() {
                setFingerprintEnabled(true);
                setFingerLoginDone(true);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        });
    }

    public static void submitFingerRegister(String uafResponse, String jsonData, AccountCallback callback) {
        sendFingerRequest(uafResponse, 1, callback);
    }

    /** Logs in with the answer to the login challenge; the server's user is stored as logged in. */
    public static void sendFingerUafResponse(String type, String uafResponse, AccountCallback callback) {
        PassportAccountApi api = PassportAccountApi.getInstance();
        api.send(uaf().login(api.getDeviceId(), unwrap(uafResponse), type), true, callback);
    }

    /** As sendFingerUafResponse; without a response the login token (the answer kept earlier) is sent. */
    public static void loginWithToken(String response, String loginToken, AccountCallback callback) {
        sendFingerUafResponse("", response == null || response.isEmpty() ? loginToken : response, callback);
    }

    /** Turns fingerprint login of this device on again for an account that is registered here. */
    public static void setFingerSetup(String url, AccountCallback callback) {
        setFingerprintEnabled(true);
        PassportAccountApi.getInstance().updateFingerState(1, callback);
    }

    private static String unwrap(String uafResponse) {
        if (uafResponse == null) {
            return "";
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(uafResponse);
            return json.has("uafResponse") ? json.optString("uafResponse") : uafResponse;
        } catch (org.json.JSONException e) {
            return uafResponse;
        }
    }

    private static AccountCallback keepChallenge(final AccountCallback callback) {
        return new AccountCallback() {
            @Override
            public void onSuccess() {
                PassportAccountApi api = PassportAccountApi.getInstance();
                api.setAuthToken(api.getVerifyToken());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(String code, String msg) {
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.onNetworkError();
                }
            }
        };
    }
}
