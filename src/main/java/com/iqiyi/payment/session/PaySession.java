package com.iqiyi.payment.session;

import android.content.Context;

/**
 * The pay session the finance SDK runs in: the app context it is started with and the pay SDK's
 * session id.
 */
public class PaySession {

    public static Context context;
    public static String sessionId = "";

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }
}
