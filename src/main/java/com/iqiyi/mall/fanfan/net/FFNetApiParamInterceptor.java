/*
 * Rewrites every POST request before it is sent: the JSON body's top-level fields go into a
 * key-sorted map, shared client fields are added, and a sign hashed from the sorted pairs is
 * appended, after which the map replaces the body as a new JSON object. Requests with other
 * methods proceed untouched. intercept fixes the order: sortedParameters first, then sign, which
 * calls appendGenericParameters before hashing so the shared fields are covered by the sign.
 */
package com.iqiyi.mall.fanfan.net;

import android.text.TextUtils;

import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.AppUtils;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FingerPrintUtil;
import com.iqiyi.mall.common.util.ThirdPartyToolOwner;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class FFNetApiParamInterceptor implements Interceptor {

    private static final String TAG = "FFNetApiParamInterceptor";

    /**
     * Copies top-level keys only; nested values become their JSON text, so {"b":1,"a":{"x":2}}
     * gives a as the string {"x":2} and b as the string 1. Empty input leaves the map unchanged,
     * and a parse failure is printed and swallowed.
     */
    static void sortedParameters(String jsonString, TreeMap<String, String> map) {
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = json.get(key).toString();
                map.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses put, so these fields overwrite any body keys of the same name; time is whole seconds
     * since the epoch.
     */
    public void appendGenericParameters(String path, Map<String, String> params) {
        params.put("platform", "android");
        params.put("version", AppUtils.getVersionName(FFBaseApplication.getInstance()));
        params.put("app_key", "fanfan_android");
        params.put("authcookie", UserInfoGetter.getInstance().getUserAuthCookie());
        params.put("time", Long.toString(System.currentTimeMillis() / 1000));
        params.put("netstat", DeviceUtil.getNetworkType());
        params.put("device_id", DeviceUtil.getDeviceID());
        params.put("dfp", FingerPrintUtil.getfp());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newReq = request;
        if (request.method().equals("POST")) {
            String path = request.url().uri().getPath();
            Buffer sink = new Buffer();
            request.body().writeTo(sink);
            String json = sink.readUtf8();
            TreeMap<String, String> map = new TreeMap<>();
            sortedParameters(json, map);

            // Must run after sortedParameters so the body keys are signed, and before the
            // JSONObject is built so sign lands in the body.
            sign(path, map);

            // Every value is a string at this point, so a numeric body field such as 1 is resent
            // as "1", with a JSON content type.
            JSONObject param = new JSONObject(map);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString());
            newReq = request.newBuilder().post(body).build();
        }
        return chain.proceed(newReq);
    }

    /**
     * With the TreeMap from intercept, iteration is ascending by key: {a=1, b=2} concatenates to
     * a1b2, then the fixed suffix, before hashing; sign is put after hashing, so it is not part of
     * its own input.
     */
    public void sign(String path, Map<String, String> params) {
        appendGenericParameters(path, params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append("SIGN_SECRET_PLACEHOLDER");
        params.put("sign", ThirdPartyToolOwner.getInstance().getSHA1(sb.toString()));
    }
}
