package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfoNew;
import com.iqiyi.passportsdk.mdevice.parser.OnlineDeviceInfoParser;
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

    private static void send(HttpRequest2 request, RequestCallback callback) {
        request.setCallback(callback);
        AppContext.getRequestQueue().add(request);
    }

    private static String cookie() {
        return PassportAccountInfo.getAuthCookie();
    }

    private static String areaCode() {
        String areaCode = PassportAccountInfo.getAreaCode();
        return areaCode == null || areaCode.isEmpty() ? "86" : areaCode;
    }

    /** Sets this device as the primary one (request type 24 set, 25 change) with the SMS code of the phone. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void setMdevice(int requestType, String deviceId, String authCode, String phone,
                                  RequestCallback<JSONObject> callback) {
        send(api().setMdevice(cookie(), requestType, 1, authCode, areaCode(), phone, deviceId), callback);
    }

    /** Unbinds the primary device (request type 52) with the SMS code of the phone. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void unbindMdevice(int requestType, String deviceId, String authCode, String phone,
                                     RequestCallback<JSONObject> callback) {
        send(api().unbindMdeviceNew(cookie(), requestType, 1, areaCode(), authCode, phone), callback);
    }

    /** The devices logged in to the account. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void getOnlineDevice(RequestCallback<OnlineDeviceInfoNew> callback) {
        HttpRequest2 request = api().getOnlineDevice(cookie());
        request.setParser(new OnlineDeviceInfoParser());
        send(request, callback);
    }

    /** One logged-in device, with what it is playing. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void getOnlineDeviceDetail(String deviceId, RequestCallback<OnlineDeviceInfoNew> callback) {
        HttpRequest2 request = api().getOnlineDetail(cookie(), deviceId, 1);
        request.setParser(new OnlineDeviceInfoParser());
        send(request, callback);
    }

    /** The trusted devices of the login protection. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void getTrustDevice(RequestCallback<OnlineDeviceInfoNew> callback) {
        HttpRequest2 request = api().getTrustDeviceNew(cookie());
        request.setParser(new OnlineDeviceInfoParser());
        send(request, callback);
    }

    /** Whether the trusted-device entry is shown. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void getOnlineTrust(RequestCallback<JSONObject> callback) {
        send(api().getOnlineTrust(cookie()), callback);
    }

    /** Logs a device out of the account (with the phone's SMS code once the server asks for one). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void kickDevice(String deviceId, String deviceType, String authCode, String phone, String authCookie,
                                  RequestCallback<JSONObject> callback) {
        int agentType;
        try {
            agentType = Integer.parseInt(deviceType);
        } catch (NumberFormatException | NullPointerException e) {
            agentType = 0;
        }
        send(api().kickDevice(1, 0, authCookie, deviceId, agentType, areaCode(), phone, authCode), callback);
    }

    /**
     * Removes a trusted device; once the server asks for the phone's verification (P00159), the
     * verify token is sent as the code (as a kick does), with the phone verified.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void deleteDevice(String deviceId, String token, String phone, String areaCode,
                                    RequestCallback<JSONObject> callback) {
        send(api().deleteDeviceNew(1, 0, cookie(), deviceId, areaCode(), phone, token), callback);
    }

    /** Turns the login protection off. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void closeDeviceProtect(RequestCallback<JSONObject> callback) {
        send(api().closeDeviceProtectNew(cookie()), callback);
    }

    /**
     * Turns the login protection on; when other devices are logged in, they are handed back to
     * choose the trusted ones from (A00000 with data.online_devices).
     */
    public static void openDeviceProtect(final OpenProtectCallback callback) {
        HttpRequest2<JSONObject> request = api().openDeviceProtect(cookie());
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json == null) {
                    callback.onNetworkError();
                    return;
                }
                if (!"A00000".equals(json.optString("code"))) {
                    callback.onError(json.optString("msg"));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.optJSONArray("online_devices") != null) {
                    callback.onShowOnlineDevices(new OnlineDeviceInfoParser().parse(json));
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError();
            }
        });
        AppContext.getRequestQueue().add(request);
    }

    /** Sends the SMS code of a device action (set/unbind the primary device, kick a device) to the phone. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void getSmsCode(int requestType, String phone, String deviceId, String token,
                                  RequestCallback<JSONObject> callback) {
        send(AppContext.createApi(com.iqiyi.passportsdk.account.PassportAccountApi.Requests.class)
                .sendCode(requestType, phone, areaCode(), token, cookie()), callback);
    }
}
