package com.iqiyi.pui.login.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the carrier's one-key login SDK (a sign-in service that no registry serves), under the name the code
 * calls: for the phone's SIM (its operator and number) it asks the carrier's gateway (the stand-in server's
 * /carrier/ at the api.base.url setting) for the SIM's masked number (preLogin: {"phone"}) or a one-key login token
 * issued for that number (requestToken: {"token"}), answered on the main thread; no SIM, no gateway or its refusal
 * is onFail.
 */
public class SimTokenProvider {

    public static void preLogin(Context context, Callback<JSONObject> callback) {
        ask(context, "prelogin", callback);
    }

    public static void requestToken(Context context, Callback<JSONObject> callback) {
        ask(context, "token", callback);
    }

    private static void ask(Context context, String action, Callback<JSONObject> callback) {
        TelephonyManager sim = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number = sim == null || TextUtils.isEmpty(sim.getSimOperator()) ? null : sim.getLine1Number();
        String base = System.getProperty("api.base.url");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer = null;
            if (!TextUtils.isEmpty(number) && base != null) {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/carrier/" + action
                            + "?number=" + URLEncoder.encode(number, "UTF-8")).openConnection();
                    if (http.getResponseCode() == 200) {
                        try (InputStream in = http.getInputStream()) {
                            answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        }
                    }
                } catch (IOException | JSONException e) {
                    answer = null;
                }
            }
            JSONObject result = answer;
            main.post(() -> {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(null);
                }
            });
        }, "carrier-" + action).start();
    }
}
