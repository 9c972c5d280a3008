package com.iqiyi.passportsdk.thirdparty.finger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.storage.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The fingerprint side of fingerprint login (UAF): the user's finger on the device's reader
 * unlocks this device's login key, which registers with the passport server (registerFingerprint)
 * or answers its challenge (verifyFingerprint, checkFingerprint). The callback gets the UAF
 * response, or "cancel" (the user closed the prompt), "no_match" (a finger that isn't enrolled),
 * or "" (no reader, no key, or the reader failed).
 */
public class FingerprintAuth {

    public static final String CANCEL = "cancel";
    public static final String NO_MATCH = "no_match";

    private static final String SP_FILE = "default_sharePreference";
    private static final String KEY_ID = "psdk_finger_key_id";
    private static final String KEY_SECRET = "psdk_finger_key";

    private static CancellationSignal running;

    /** Signs the server's challenge (the auth token) with this device's key, after the finger. */
    public static void verifyFingerprint(final String authToken, final String userId, final Callback<String> callback) {
        authenticate(new Result() {
            @Override
            String onFinger() {
                return authResponse(authToken, userId);
            }
        }, callback);
    }

    /** As verifyFingerprint, for a challenge the caller got itself (the module's UAF request). */
    public static void checkFingerprint(final String challenge, boolean login, final Callback<String> callback) {
        authenticate(new Result() {
            @Override
            String onFinger() {
                return authResponse(challenge, null);
            }
        }, callback);
    }

    /** Creates this device's login key after the finger and answers the registration challenge with it. */
    public static void registerFingerprint(final String authToken, final String userId, final Callback<String> callback) {
        authenticate(new Result() {
            @Override
            String onFinger() {
                return registerResponse(authToken, userId);
            }
        }, callback);
    }

    /** Closes a running prompt (the callback hears "cancel"). */
    public static void cancel() {
        CancellationSignal signal = running;
        if (signal != null) {
            signal.cancel();
        }
    }

    /** Whether this device holds a login key (a fingerprint registration was made here). */
    public static boolean hasKey() {
        return !SpHelper.getStringFromSp(KEY_ID, "", SP_FILE).isEmpty();
    }

    /** Drops this device's login key. */
    public static void removeKey() {
        SpHelper.putStringToSp(KEY_ID, "", SP_FILE);
        SpHelper.putStringToSp(KEY_SECRET, "", SP_FILE);
    }

    private abstract static class Result {
        abstract String onFinger();
    }

    private static void authenticate(final Result result, final Callback<String> callback) {
        Context context = AppContext.getAppContext();
        FingerprintManagerCompat manager = context == null ? null : FingerprintManagerCompat.from(context);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            deliver(callback, "");
            return;
        }
        final CancellationSignal signal = new CancellationSignal();
        running = signal;
        manager.authenticate(null, 0, signal, new FingerprintManagerCompat.AuthenticationCallback() {
            private boolean done;

            private void finish(String answer) {
                if (done) {
                    return;
                }
                done = true;
                if (running == signal) {
                    running = null;
                }
                deliver(callback, answer);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult r) {
                String answer = result.onFinger();
                finish(answer == null ? "" : answer);
            }

            @Override
            public void onAuthenticationFailed() {
                signal.cancel();
                finish(NO_MATCH);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // 5: canceled, 10: canceled by the user
                finish(errMsgId == 5 || errMsgId == 10 ? CANCEL : "");
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private static void deliver(Callback<String> callback, String answer) {
        if (callback != null) {
            callback.onSuccess(answer);
        }
    }

    private static String registerResponse(String challenge, String userId) {
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        String keyId = UUID.randomUUID().toString();
        String key = Base64.encodeToString(secret, Base64.NO_WRAP);
        SpHelper.putStringToSp(KEY_ID, keyId, SP_FILE);
        SpHelper.putStringToSp(KEY_SECRET, key, SP_FILE);
        try {
            return new JSONObject().put("op", "Reg").put("keyId", keyId).put("key", key)
                    .put("challenge", challenge == null ? "" : challenge)
                    .put("uid", userId == null ? "" : userId).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    private static String authResponse(String challenge, String userId) {
        String keyId = SpHelper.getStringFromSp(KEY_ID, "", SP_FILE);
        String key = SpHelper.getStringFromSp(KEY_SECRET, "", SP_FILE);
        if (keyId.isEmpty() || key.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "HmacSHA256"));
            String c = challenge == null ? "" : challenge;
            String sign = Base64.encodeToString(mac.doFinal(c.getBytes("UTF-8")), Base64.NO_WRAP);
            return new JSONObject().put("op", "Auth").put("keyId", keyId).put("challenge", c)
                    .put("uid", userId == null ? "" : userId).put("sign", sign).toString();
        } catch (GeneralSecurityException | JSONException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
