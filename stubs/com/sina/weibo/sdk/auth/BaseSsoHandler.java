package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.weibo.sdk.WbSdk;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Weibo SDK's single-sign-on handler. The Weibo app (a sign-in service's host) is not on this
 * machine: authorize asks the Weibo stand-in server (GET /oauth2/authorize at the api.base.url setting) for the
 * token of the account that the device's Weibo app is signed in to, with the app key that WbSdk.install
 * registered, and hands it to the listener on the main thread; no server, or its refusal, is a failure.
 */
public class BaseSsoHandler {
    protected final Activity activity;
    protected WbAuthListener listener;

    public BaseSsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        String base = System.getProperty("api.base.url");
        AuthInfo info = WbSdk.getAuthInfo();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Oauth2AccessToken token = null;
            String error = "Weibo app not installed";
            if (base != null && info != null) {
                try {
                    HttpURLConnection http = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/oauth2/authorize?client_id="
                            + URLEncoder.encode(String.valueOf(info.getAppKey()), "UTF-8")
                            + "&redirect_uri=" + URLEncoder.encode(String.valueOf(info.getRedirectUrl()), "UTF-8")).openConnection();
                    boolean ok = http.getResponseCode() == 200;
                    try (InputStream in = ok ? http.getInputStream() : http.getErrorStream()) {
                        JsonObject answer = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        if (ok) {
                            token = new Oauth2AccessToken(answer.get("uid").getAsString(), "", answer.get("access_token").getAsString(),
                                    answer.get("refresh_token").getAsString(),
                                    System.currentTimeMillis() + answer.get("expires_in").getAsLong() * 1000);
                        } else {
                            error = answer.get("error").getAsString();
                        }
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
            }
            Oauth2AccessToken result = token;
            String why = error;
            main.post(() -> {
                if (listener == null) {
                    return;
                }
                if (result != null) {
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(new WbConnectErrorMessage("-1", why));
                }
            });
        }, "weibo-authorize").start();
    }

    /** Sign-in through the Weibo client app only: as authorize. */
    public void authorizeClientSso(WbAuthListener listener) {
        authorize(listener);
    }

    /** An answer from the Weibo app; the stand-in answers authorize itself, so only a cancel is passed on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener != null && resultCode == Activity.RESULT_CANCELED) {
            listener.cancel();
        }
    }
}
