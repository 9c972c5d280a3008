/*
 * Converts a RegistryBean to and from a JSON object holding biz_id, biz_plugin and a nested
 * biz_params object with the five parameter strings. fromJson also splits each parameter string
 * into its map via parseParams. Both directions log and fall back on failure: toJson returns an
 * empty string, fromJson returns null.
 */
package org.velreren.video.router.registry;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;
import org.velreren.video.router.utils.LogUtils2;
import org.velreren.video.router.utils.ParseUtils;

public class RegistryBeanJson {

    public static String toJson(RegistryBean bean) {
        if (bean == null) {
            return "";
        }
        String result = "";
        try {
            JSONObject object = new JSONObject();
            // JSONObject.put with a null value removes the key, so null fields are simply absent
            // from the output; the maps are never written.
            object.put("biz_id", bean.bizId);
            object.put("biz_plugin", bean.bizPlugin);
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("biz_sub_id", bean.bizSubId);
            paramsObj.put("biz_params", bean.bizParams);
            paramsObj.put("biz_dynamic_params", bean.bizDynamicParams);
            paramsObj.put("biz_extend_params", bean.bizExtendParams);
            paramsObj.put("biz_statistics", bean.bizStatistics);
            object.put("biz_params", paramsObj);
            result = object.toString();
        } catch (Exception ex) {
            LogUtils2.error("QYRouter", "error=" + ex);
        }
        return result;
    }

    public static RegistryBean fromJson(String registry) {
        // Null or empty input and unparsable JSON both give null.
        if (TextUtils.isEmpty(registry)) {
            return null;
        }
        RegistryBean bean = null;
        try {
            JSONObject object = new JSONObject(registry);
            bean = new RegistryBean();
            // optString yields an empty string for a missing key, so absent fields become ""
            // rather than null.
            bean.bizId = object.optString("biz_id");
            bean.bizPlugin = object.optString("biz_plugin");
            JSONObject paramsObj = object.optJSONObject("biz_params");
            // Without a biz_params object the bean keeps only id and plugin, with null parameter
            // strings and empty maps.
            if (paramsObj != null) {
                bean.bizSubId = paramsObj.optString("biz_sub_id");

                bean.bizParams = paramsObj.optString("biz_params");
                parseParams(bean.bizParams, bean.bizParamsMap);

                bean.bizDynamicParams = paramsObj.optString("biz_dynamic_params");
                parseParams(bean.bizDynamicParams, bean.bizDynamicParamsMap);

                bean.bizExtendParams = paramsObj.optString("biz_extend_params");
                parseParams(bean.bizExtendParams, bean.bizExtendParamsMap);

                bean.bizStatistics = paramsObj.optString("biz_statistics");
                parseParams(bean.bizStatistics, bean.bizStatisticsMap);
            }
        } catch (Exception ex) {
            LogUtils2.error("QYRouter", "error=" + ex);
            return null;
        }
        return bean;
    }

    private static void parseParams(String paramsStr, Map<String, String> map) {
        if (TextUtils.isEmpty(paramsStr)) {
            return;
        }
        // Pairs are split on & and then on =; e.g. "a=1&b=&c&=2" yields only a mapped to
        // decode("1"): "b=" splits into one part because split drops trailing empty strings, "c"
        // has one part, and "=2" has an empty key.
        String[] paramsArr = paramsStr.split("&");
        for (String param : paramsArr) {
            if (TextUtils.isEmpty(param)) {
                continue;
            }
            String[] ps = param.split("=");
            if (ps.length > 1) {
                String k = ps[0];
                // Only the text between the first and second = is kept, so "u=x=y" maps u to x;
                // the empty-value branch is reached only by input like "k==x". A repeated key
                // keeps its last value.
                String v = ps[1];
                if (!TextUtils.isEmpty(k)) {
                    if (TextUtils.isEmpty(v)) {
                        map.put(k, "");
                    } else {
                        map.put(k, ParseUtils.decode(v));
                    }
                }
            }
        }
    }
}
