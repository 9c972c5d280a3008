package com.iqiyi.ares;

import android.util.Log;

import push.message.PushPayload;

/**
 * Stand-in for the gateway (ares) SDK (not in this project): a gateway response is only logged.
 */
public class GatewayResponseHandler {
    public static void handle(PushPayload response, long[] timestamp) {
        Log.d("Ares", "gateway response " + response.title + " type " + response.type);
    }
}
