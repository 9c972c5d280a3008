/*
 * Rewrites each outgoing POST body into a signed, flat JSON object. intercept reads the body,
 * sortedParameters copies its top-level fields into a TreeMap, and sign adds common client fields
 * and a SHA-1 signature before the map is written back as the new body; other methods pass through
 * unchanged.
 */
package com.iqiyi.iqmall.net;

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

public class IQMallNetApiParamInterceptor implements Interceptor {
    private static final String TAG = "IQMallNetApiParamInterceptor";

    /**
     * Every top-level value becomes a string, so nested objects turn into their JSON text and
     * numbers lose their type in the rebuilt body; a parse error only prints its trace.
     */
    static void sortedParameters(String reqeustBody, TreeMap<String, String> sparams) {
        if (TextUtils.isEmpty(reqeustBody)) return;
        try {
            JSONObject jsonObj = new JSONObject(reqeustBody);
            Iterator<?> it = jsonObj.keys();

            while (it.hasNext()) {
                String key = it.next().toString();
                String value = jsonObj.get(key).toString();
                sparams.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void appendGenericParameters(String urlPath, Map<String, String> params) {
        params.put("platform", "android");
        params.put("version", AppUtils.getVersionName(FFBaseApplication.getInstance()));
        params.put("app_key", "YOUR_APP_KEY");
        params.put("authcookie", UserInfoGetter.getInstance().getUserAuthCookie());
        // Unix time in seconds.
        params.put("time", Long.toString(System.currentTimeMillis() / 1000L));
        params.put("netstat", DeviceUtil.getNetworkType());
        params.put("device_id", DeviceUtil.getDeviceID());
        //设备指纹
        params.put("dfp", FingerPrintUtil.getfp());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        if (original.method().equals("POST")) {
            String urlPath = original.url().uri().getPath();
            final Buffer buffer = new Buffer();
            original.body().writeTo(buffer);
            String requestBody = buffer.readUtf8();
            TreeMap<String, String> params = new TreeMap<>();
            sortedParameters(requestBody, params);
            sign(urlPath, params);
            JSONObject jsonObject = new JSONObject(params);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            original = original.newBuilder().post(body).build();
        }
        return chain.proceed(original);
    }

    /**
     * Generic fields are added first so the signature covers them and they replace body fields of
     * the same name. Keys and values are joined without separators in the map's iteration order,
     * key-sorted when a TreeMap is passed as intercept does; the secret is appended and the SHA-1
     * is stored as "sign", outside its own input. Example: body fields b=2 and a=1 contribute "a1"
     * before "b2".
     */
    public void sign(String urlPath, Map<String, String> params) {
        appendGenericParameters(urlPath, params);
        StringBuilder hexDigits = new StringBuilder();
        Iterator entries = params.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            hexDigits.append((String) entry.getKey()).append((String) entry.getValue());
        }

        hexDigits.append(IQMallNetConfig.mFFNetSecret);
        params.put("sign", ThirdPartyToolOwner.getInstance().getSHA1(hexDigits.toString()));
    }
}
