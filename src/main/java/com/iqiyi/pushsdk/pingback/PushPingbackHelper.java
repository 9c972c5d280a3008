/*
 * Both public senders go through send, which puts the action, message id, channel type, app id and
 * device id into the query of the report server's push/pingback URL. When no server is set, the
 * pingback is only logged. Otherwise the URL goes to one lazily created client that every call on
 * the single instance shares, and the callback only logs the answer or the failure.
 */
package com.iqiyi.pushsdk.pingback;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.util.FileUtils2;
import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.pushsdk.PushHost;
import com.iqiyi.pushsdk.PushHttpClient;
import com.iqiyi.pushsdk.log.PushLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reports that a push message arrived or was clicked to the push report server (push/pingback).
 */
public class PushPingbackHelper {

    private static final PushPingbackHelper INSTANCE = new PushPingbackHelper();
    private PushHttpClient client;

    public static PushPingbackHelper getInstance() {
        return INSTANCE;
    }

    /** The message's "id" field, "" when the message is no JSON or has none. */
    public static String parseMsgId(String message) {
        JSONObject obj = FileUtils2.parseJson(message);
        return obj == null ? "" : obj.optString("id");
    }

    public void sendMessagePingback(Context context, PingBackEntity entity) {
        send(context, "arrive", entity);
    }

    public void sendClickPingback(Context context, PingBackEntity entity) {
        send(context, "click", entity);
    }

    /**
     * This method is synchronized so that two threads sending the first pingback at once cannot
     * each create their own client.
     */
    private synchronized PushHttpClient client() {
        if (client == null) {
            client = new PushHttpClient();
        }
        return client;
    }

    private void send(Context context, String action, PingBackEntity entity) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", action);
        // Null fields become "" so the query carries every key. LinkedHashMap keeps the keys in
        // this insertion order in the URL.
        params.put("msgid", entity.msgId == null ? "" : entity.msgId);
        params.put("type", entity.sdkType == null ? "" : entity.sdkType);
        params.put("appid", String.valueOf(PushUtils.getAppId(context)));
        params.put("deviceid", PushUtils.getDeviceId(context));
        String url = PushHost.url("push/pingback", params);
        if (TextUtils.isEmpty(url)) {
            PushLog.log("PushPingbackHelper", "no report server set, " + action + " pingback dropped");
            return;
        }
        client().enqueueRequestSafely(context, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLog.log("PushPingbackHelper", action + " pingback failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                PushLog.log("PushPingbackHelper", action + " pingback answered " + response.code());
                // The response is closed so that OkHttp can release its body and connection.
                response.close();
            }
        });
    }
}
