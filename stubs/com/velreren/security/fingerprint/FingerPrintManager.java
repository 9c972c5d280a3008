package com.velreren.security.fingerprint;

import android.content.Context;

import com.velreren.security.fingerprint.action.Callback;

import fingerprint.sdk.core.internal.wrapper.schedule.AsyncPostHolder;
import fingerprint.sdk.core.internal.wrapper.sp.SpHolder;

/**
 * Stand-in for the maker's device-fingerprint SDK entry (served by no registry). It reads the
 * fingerprint and env info cached in the host's store; there is no fingerprint server to ask, so a
 * request works the fingerprint out on the device (the digest of the device fingerprint stand-in
 * {@link com.iqiyi.security.fingerprint.a_2}) on the host's background runner, caches it and hands it on.
 */
public class FingerPrintManager {
    private static final String KEY_DFP = "DFP_CACHED";
    private static final String KEY_ENV = "DFP_ENV_INFO";
    private static final FingerPrintManager INSTANCE = new FingerPrintManager();

    public static FingerPrintManager getInstance() {
        return INSTANCE;
    }

    public String getCachedFingerPrint(Context context) {
        return read(context, KEY_DFP);
    }

    public String getCachedEnvInfo(Context context) {
        return read(context, KEY_ENV);
    }

    public String getCachedFingerPrintOrDoRequest(Context context, final Callback<String> callback) {
        String fp = getCachedFingerPrint(context);
        if (fp.isEmpty() && callback != null) {
            final Context appContext = context.getApplicationContext();
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    com.iqiyi.security.fingerprint.a_2.a().a(appContext, new com.iqiyi.security.fingerprint.b.a() {
                        @Override
                        public void onSuccess(String dfp) {
                            if (SpHolder.sp != null) {
                                SpHolder.sp.set(appContext, KEY_DFP, dfp);
                            }
                            callback.onSuccess(dfp);
                        }

                        @Override
                        public void onFailed(String error) {
                            callback.onFailed(error);
                        }
                    });
                }
            };
            if (AsyncPostHolder.asyncPost != null) {
                AsyncPostHolder.asyncPost.asyncPostRunnable(request);
            } else {
                request.run();
            }
        }
        return fp;
    }

    private static String read(Context context, String key) {
        if (SpHolder.sp == null) {
            return "";
        }
        String value = SpHolder.sp.get(context, key, "");
        return value == null ? "" : value;
    }
}
