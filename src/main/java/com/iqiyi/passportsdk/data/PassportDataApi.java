/*
 * Each request is built by AppContext.getPbApi() with the authcookie that PassportAccountInfo
 * holds at call time, given a callback, and enqueued on AppContext.getRequestManager(). JSON
 * answers pass through send, which screens the code before the public method reshapes the body for
 * its own DataCallback. updateUserField instead reads a plain string answer and checks it itself.
 * Network failures go to onError in every path, never to onFail.
 */
package com.iqiyi.passportsdk.data;

import com.iqiyi.passportsdk.account.DataCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;

/**
 * The logged-in user's data on the passport server, asked for with the stored authcookie: the
 * profile (all of it or the fields named), its security (verify) status, and profile updates.
 * Each answer whose code is not A00000 reaches onFail with its code and msg.
 */
public class PassportDataApi {

    public static void requestUserData(DataCallback<JSONObject> callback) {
        // Delegates with an empty fields string, so it behaves exactly like requestUserProfile,
        // including its null-data case.
        requestUserProfile("", callback);
    }

    public static void requestUserProfile(String fields, final DataCallback<JSONObject> callback) {
        send(AppContext.getPbApi().authTask(PassportAccountInfo.getAuthCookie(), fields), new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Only the data object is passed on, so an A00000 answer with no object under data
                // reaches onSuccess(null).
                callback.onSuccess(json.optJSONObject("data"));
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                callback.onFail(errorCode, errorDesc);
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
    }

    /** True when the server reports the account's verify status as 1. */
    public static void checkSecurityStatus(final DataCallback<Boolean> callback) {
        send(AppContext.getPbApi().queryVerificationState(PassportAccountInfo.getAuthCookie()), new DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Missing data or a missing status reads as 0 and gives onSuccess(false), not
                // onFail. Only status 1 gives true.
                callback.onSuccess(data != null && data.optInt("status") == 1);
            }

            @Override
            public void onFail(String errorCode, String errorDesc) {
                callback.onFail(errorCode, errorDesc);
            }

            @Override
            public void onError(Object error) {
                callback.onError(error);
            }
        });
    }

    /** Sets whether the user may be reached (the update_info field user_reachable, 0 or 1). */
    public static void updateUserProfile(String value, DataCallback<String> callback) {
        updateUserField("user_reachable", value, callback);
    }

    public static void updateUserField(String key, String value, final DataCallback<String> callback) {
        // Any other key fails at once with a null code and no request is sent, so the caller hears
        // of it synchronously.
        if (!"user_reachable".equals(key)) {
            callback.onFail(null, "unsupported field: " + key);
            return;
        }
        // Example: "1" or "true" give 1, while "0", "TRUE", "yes" or null give 0, because the
        // comparison is exact and case-sensitive.
        int reachable = "1".equals(value) || "true".equals(value) ? 1 : 0;
        HttpRequest2<String> request = AppContext.getPbApi().updateInfoUserReach(PassportAccountInfo.getAuthCookie(), reachable);
        request.setCallback(new RequestCallback<String>() {
            @Override
            public void onSuccess(String answer) {
                // Success is a substring test on the raw answer text, not a parsed code. Otherwise
                // the whole answer goes out as the description with a null code, and a null answer
                // gives onFail(null, null).
                if (answer != null && answer.contains("A00000")) {
                    // onSuccess carries the field name back, not the server's answer.
                    callback.onSuccess(key);
                } else {
                    callback.onFail(null, answer);
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onError(error);
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }

    private static void send(HttpRequest2<JSONObject> request, final DataCallback<JSONObject> callback) {
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // A null body gives a null code and so onFail(null, null). An absent code or msg
                // arrives as an empty string, because optString returns "" for a missing key.
                String code = json == null ? null : json.optString("code");
                if ("A00000".equals(code)) {
                    callback.onSuccess(json);
                } else {
                    callback.onFail(code, json == null ? null : json.optString("msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onError(error);
            }
        });
        AppContext.getRequestManager().enqueue(request);
    }
}
