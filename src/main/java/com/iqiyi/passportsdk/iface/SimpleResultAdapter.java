package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.psdk.base.prefs.PassportLog;

import org.json.JSONObject;

/**
 * Turns a {"code","msg"} answer into a result without data: "A00000" is onSuccess(null), any other
 * code onFailed with the code, a network failure onFailed with its error. The optional labels
 * name the request in the log of a failure.
 */
public class SimpleResultAdapter implements RequestCallback<JSONObject> {

    private final RequestCallback<Void> callback;
    private final String label;

    public SimpleResultAdapter(RequestCallback<Void> callback) {
        this(callback, "", "", "");
    }

    public SimpleResultAdapter(RequestCallback<Void> callback, String page, String block, String seat) {
        this.callback = callback;
        this.label = page + "/" + block + "/" + seat;
    }

    @Override
    public void onSuccess(JSONObject json) {
        String code = json == null ? null : json.optString("code");
        if ("A00000".equals(code)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        PassportLog.log("SimpleResultAdapter", label + " failed: " + code);
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    @Override
    public void onFailed(Object error) {
        PassportLog.log("SimpleResultAdapter", label + " network error");
        if (callback != null) {
            callback.onFailed(error);
        }
    }
}
