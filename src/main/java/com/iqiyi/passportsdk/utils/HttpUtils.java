/*
 * Builds request strings: a query string appended to a URL from a Bundle or a Map, a JSON body
 * from a Bundle with fixed client_type and client_version fields, and an encoded id tagged with
 * the current time and a random number.
 */
package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static final String PARAM_KEY_TYPE = "client_type";
    private static final String PARAM_KEY_VERSION = "client_version";
    private static final String PARAM_KEY_FINGER = "device_finger";
    private static final String PARAM_KEY_ENV = "device_env";

    private static final Integer PARAM_VALUE_TYPE = 1;
    private static final long PARAM_VALUE_VERSION = 1L;

    public static String appendParams(String urlBase, Bundle params) {
        if (!params.isEmpty() && !urlBase.endsWith("?")) {
            urlBase += "?";
        }
        if (params.isEmpty()) {
            urlBase += "?";
        }
        List<BasicNameValuePair> list = new ArrayList<>();
        for (String key : params.keySet()) {
            list.add(new BasicNameValuePair(key, params.getString(key)));
        }
        return urlBase + URLEncodedUtils.format(list, "UTF-8");
    }

    public static String appendParams(String urlBase, Map<String, String> params) {
        if (!params.isEmpty() && !urlBase.endsWith("?")) {
            urlBase += "?";
        }
        if (params.isEmpty()) {
            urlBase += "?";
        }
        List<BasicNameValuePair> list = new ArrayList<>();
        // Pair order follows the map's own iteration order.
        for (String key : params.keySet()) {
            list.add(new BasicNameValuePair(key, params.get(key)));
        }
        return urlBase + URLEncodedUtils.format(list, "UTF-8");
    }

    public static String appendParamsPost(Context context, Bundle params) {
        try {
            JSONObject json = new JSONObject();
            List<BasicNameValuePair> list = new ArrayList<>();
            for (String key : params.keySet()) {
                json.put(key, params.get(key));
            }
            // These are written after the bundle's entries, so they override any same-named params
            // with client_type 1 and client_version 1.
            json.put(PARAM_KEY_TYPE, PARAM_VALUE_TYPE);
            json.put(PARAM_KEY_VERSION, PARAM_VALUE_VERSION);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String encodeUid(long id) {
        Random random = new Random();
        // nextInt(1001) gives 0 to 1000 inclusive. Id 42 at 1234 ms with 7 becomes "42_1234_7"
        // before Base32String.encode.
        int i = random.nextInt(1000 + 1);

        String beforeEncode = String.valueOf(id) + "_" + String.valueOf(System.currentTimeMillis()) + "_" + String.valueOf(i);
        return Base32String.encode(beforeEncode.getBytes());

    }

}
