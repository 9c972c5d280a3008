package com.iqiyi.security.fingerprint;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the maker's device-fingerprint SDK (not served by any registry): the device
 * fingerprint (dfp) is a digest of the device's Android id and build data; envinfo is those data
 * as JSON.
 */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Hands the device fingerprint to the callback. */
    public void a(Context context, com.iqiyi.security.fingerprint.b.a callback) {
        if (callback == null) {
            return;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(a(context, false).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", hash[i] & 0xff));
            }
            callback.onSuccess(sb.toString());
        } catch (Exception e) {
            callback.onFailed(String.valueOf(e));
        }
    }

    /** The device environment as JSON. */
    public String a(Context context, boolean withBuild) {
        JSONObject json = new JSONObject();
        try {
            String androidId = context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            json.put("aid", androidId == null ? "" : androidId);
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            if (withBuild) {
                json.put("os", Build.VERSION.RELEASE);
                json.put("sdk", Build.VERSION.SDK_INT);
            }
        } catch (JSONException e) {
            return "{}";
        }
        return json.toString();
    }
}
