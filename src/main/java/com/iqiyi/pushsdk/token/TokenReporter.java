/*
 * Sends a channel's push token to the report server's push/token URL, together with the channel's
 * type and subtype codes, the offline flag, the app id and the device id. An empty token sends
 * nothing. When no server is set, nothing is sent and this is logged. The static client is created
 * on first use and shared by every report, and the server's answer or a failure is only logged.
 */
package com.iqiyi.pushsdk.token;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.pushsdk.PushHost;
import com.iqiyi.pushsdk.PushHttpClient;
import com.iqiyi.pushsdk.log.PushLog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Registers a vendor channel's token for this device with the push report server (push/token).
 */
public class TokenReporter {

    private static PushHttpClient client;

    /**
     * This method is synchronized so that concurrent first reports end up sharing one client
     * instead of each making one.
     */
    private static synchronized PushHttpClient client() {
        if (client == null) {
            client = new PushHttpClient();
        }
        return client;
    }

    /** token is already URL-encoded by the caller; offline marks a token of the offline channel. */
    public static void report(Context context, int typeCode, String token, boolean offline, int subTypeCode) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("type", String.valueOf(typeCode));
        params.put("subtype", String.valueOf(subTypeCode));
        // The token is decoded because appendQueryParameter encodes it again. Without this step,
        // an encoded token such as a%2Bb would go out double-encoded as a%252Bb.
        params.put("token", android.net.Uri.decode(token));
        params.put("offline", offline ? "1" : "0");
        params.put("appid", String.valueOf(PushUtils.getAppId(context)));
        params.put("deviceid", PushUtils.getDeviceId(context));
        String url = PushHost.url("push/token", params);
        if (TextUtils.isEmpty(url)) {
            PushLog.log("TokenReporter", "no report server set, token not reported");
            return;
        }
        client().enqueueRequestSafely(context, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLog.log("TokenReporter", "token report failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                PushLog.log("TokenReporter", "token report answered " + response.code());
                response.close();
            }
        });
    }
}
