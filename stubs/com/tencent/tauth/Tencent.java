package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ open SDK entry. A login answers with an error at once, the way the SDK answers
 * when QQ is missing. A share is handed to the QQ app on the phone (its share screen, ACTION_SHARE),
 * started for its answer; the page hands that answer back through onActivityResultData. Without the
 * QQ app a share answers that QQ is not installed.
 */
public class Tencent {

    /** The QQ app's package and its share screen's action. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    /** The request code of a share handed to the QQ app. */
    public static final int REQUEST_QQ_SHARE = 10103;
    /** The listener of each request handed to the QQ app and not yet answered, by request code. */
    private static final Map<Integer, IUiListener> waiting = new HashMap<>();

    private final QQToken token;

    private Tencent(String appId) {
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not installed", scope));
        }
    }

    /**
     * A share to QQ or Qzone (the fan part's share helpers): its parameters go to the QQ app's share
     * screen, started from the activity for its answer; without the QQ app, an error at once.
     */
    public void shareToQQ(Activity activity, android.os.Bundle params, IUiListener listener) {
        Intent share = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE).putExtra("appid", token.appId);
        if (params != null) {
            share.putExtras(params);
        }
        if (activity.getPackageManager().resolveActivity(share, 0) == null) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", params == null ? null : params.toString()));
            }
            return;
        }
        waiting.put(REQUEST_QQ_SHARE, listener);
        activity.startActivityForResult(share, REQUEST_QQ_SHARE);
    }

    /**
     * Hands the QQ app's answer to a request started here to the listener given, else to the one the
     * request was started with: a canceled result is onCancel, and the answer's "response" (JSON) is
     * onComplete when its ret is 0, else onError. False for a result that is not such an answer.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, android.content.Intent data, IUiListener listener) {
        if (!waiting.containsKey(requestCode)) {
            return false;
        }
        IUiListener waited = waiting.remove(requestCode);
        IUiListener to = listener != null ? listener : waited;
        if (to == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("response") == null) {
            to.onCancel();
            return true;
        }
        try {
            JSONObject response = new JSONObject(data.getStringExtra("response"));
            if (response.optInt("ret", -1) == 0) {
                to.onComplete(response);
            } else {
                to.onError(new UiError(response.optInt("ret", -1), response.optString("msg"), response.toString()));
            }
        } catch (JSONException e) {
            to.onError(new UiError(-4, "bad response", data.getStringExtra("response")));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The QQ app's answer to a login started here; none can come, as QQ is missing. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    /** Ends the login session and drops its token. */
    public void releaseResource() {
        token.accessToken = null;
        token.openId = null;
    }
}
