package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.parser.MdeviceInfoNewParser;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;

/**
 * The primary-device requests of the logged-in account, sent with its authcookie.
 */
public class MdeviceApiNew {

    private static IMdeviceApi api() {
        IMdeviceApi api = AppContext.getService(IMdeviceApi.class);
        return api != null ? api : AppContext.createApi(IMdeviceApi.class);
    }

    /** The account's primary-device state. */
    public static void getMdeviceInfo(RequestCallback<MdeviceInfoNew> callback) {
        HttpRequest2<MdeviceInfoNew> request = api().getMdeviceInfo(PassportAccountInfo.getAuthCookie());
        request.setParser(new MdeviceInfoNewParser());
        request.setCallback(callback);
        AppContext.getRequestQueue().add(request);
    }

    /** The same state as the server's JSON text. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void fetchMdevice(final RequestCallback<String> callback) {
        HttpRequest2 request = api().getMdeviceInfo(PassportAccountInfo.getAuthCookie());
        request.setCallback(new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object json) {
                callback.onSuccess(json instanceof JSONObject ? json.toString() : null);
            }

            @Override
            public void onFailed(Object error) {
                callback.onFailed(error);
            }
        });
        AppContext.getRequestQueue().add(request);
    }
}
