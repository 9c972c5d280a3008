package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.e.b_2;

/**
 * Stand-in for the OPPO push manager (vendor SDK, a host; no registry serves it), under the name the
 * code calls: f() is the instance, a(...) registers, d() unregisters. The stand-in device is no
 * OPPO phone: registering answers with code -1.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private b_2 callback;

    public static a_2 f() {
        return INSTANCE;
    }

    public void a(Context context, String appKey, String appSecret, b_2 callback) {
        this.callback = callback;
        callback.b(-1, "unsupported device");
    }

    public void d() {
        if (callback != null) {
            callback.a(0);
        }
    }
}
