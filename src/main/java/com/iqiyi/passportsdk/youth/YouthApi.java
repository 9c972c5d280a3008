package com.iqiyi.passportsdk.youth;

import com.iqiyi.passportsdk.api.PassportDataListener;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;

/**
 * The youth-mode appeal steps of the logged-in account (appeal/teenager/*), all under the appeal's
 * process id: the phone with the identity-card photo goes to audit, or the identity number's tail
 * is checked, which hands back the token that lets the youth-mode settings be changed.
 */
public class YouthApi {

    private YouthApi() {
    }

    /** Sends the phone and the uploaded photo's URL for audit; success carries the server's message. */
    public static void sendPhone(String processId, String phone, String areaCode, String picUrl, PassportDataListener<String> listener) {
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportApi.class).checkRealName(PassportAccountInfo.getAuthCookie(),
                processId, phone, areaCode, picUrl, System.currentTimeMillis());
        send(request, listener, false);
    }

    /** Checks the identity number's tail; success carries the token of the data. */
    public static void submitTail(String processId, String tail, PassportDataListener<String> listener) {
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportApi.class).verifyIdentityTailNum(PassportAccountInfo.getAuthCookie(),
                processId, tail, System.currentTimeMillis());
        send(request, listener, true);
    }

    private static void send(HttpRequest2<JSONObject> request, final PassportDataListener<String> listener, final boolean token) {
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = JsonUtils.readString(json, "code");
                String msg = JsonUtils.readString(json, "msg");
                if (!"A00000".equals(code)) {
                    listener.onError(code, msg);
                } else if (token) {
                    JSONObject data = JsonUtils.readJsonObject(json, "data");
                    listener.onSuccess(data != null ? JsonUtils.readString(data, "token") : JsonUtils.readString(json, "data"));
                } else {
                    listener.onSuccess(msg);
                }
            }

            @Override
            public void onFailed(Object error) {
                listener.onNetError(error);
            }
        });
        AppContext.getHttpClient().sendRequest(request);
    }
}
