/*
 * Parses the registered link, which is a JSON string despite the url name, into a RegisteredUrl
 * and reads values back out of it. parseUrl takes biz_id and biz_plugin from the top level, and
 * biz_sub_id plus an inner biz_params string from the nested biz_params object. The four getters
 * return the literal "error" for a null RegisteredUrl. getUrlParam treats the inner string as an
 * ampersand-separated query and returns one URL-decoded value, or an empty string when that value
 * is absent.
 */
package com.iqiyi.basepay.register;

import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRegisteredUtils {

    /**
     * Plain holder filled by parseUrl through optString, so a missing key becomes an empty string
     * instead of null.
     */
    public static class RegisteredUrl {
        public String bizId;
        public String bizPlugin;
        public String bizSubId;
        public String bizParams;
    }

    public static RegisteredUrl parseUrl(String url) {
        if (CommonUtils.isEmpty(url)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(url);
            RegisteredUrl urlRegistered = new RegisteredUrl();
            urlRegistered.bizId = data.optString("biz_id");
            urlRegistered.bizPlugin = data.optString("biz_plugin");
            // The outer biz_params must be a JSON object. If it is missing or is a plain string,
            // the whole link is rejected with null, even though biz_id and biz_plugin were already
            // read.
            JSONObject bizParams = data.optJSONObject("biz_params");
            if (bizParams == null) {
                return null;
            }
            urlRegistered.bizSubId = bizParams.optString("biz_sub_id");
            // The inner biz_params is read as text, for example "albumId=123&fr=home", which
            // getUrlParam splits later. If it is a JSON object instead, optString returns that
            // object's JSON text.
            urlRegistered.bizParams = bizParams.optString("biz_params");
            bizParams.optString("biz_dynamic_params");
            bizParams.optString("biz_extend_params");
            bizParams.optString("biz_statistics");

            return urlRegistered;
        } catch (JSONException e) {
            LogUtils2.logException("PayRegisteredUtils", e);
        }
        return null;
    }

    /**
     * The four getters share one rule: a null argument yields the literal "error". If dispatchBiz
     * received that value, it would match no case and reach the invalid branch.
     */
    public static String getBizParams(RegisteredUrl urlRegistered) {
        if (urlRegistered != null) {
            return urlRegistered.bizParams;
        }
        return "error";
    }

    public static String getBizSubId(RegisteredUrl urlRegistered) {
        if (urlRegistered != null) {
            return urlRegistered.bizSubId;
        }
        return "error";
    }

    public static String getBizPlugin(RegisteredUrl urlRegistered) {
        if (urlRegistered != null) {
            return urlRegistered.bizPlugin;
        }
        return "error";
    }

    public static String getBizId(RegisteredUrl urlRegistered) {
        if (urlRegistered != null) {
            return urlRegistered.bizId;
        }
        return "error";
    }

    /**
     * Returns the first non-empty value for name. For data "a=&a=x%20y" and name "a", the empty a=
     * is skipped and "x y" is returned. Matching on name + "=" keeps "fc" from matching "fcode=1".
     * A value that fails to decode, such as a lone "%", returns "" at once instead of trying later
     * pairs.
     */
    public static String getUrlParam(String data, String name) {
        if (CommonUtils.isEmpty(data) || CommonUtils.isEmpty(name)) {
            return "";
        }
        // Pairs are split before decoding, so an encoded %26 inside a value stays part of that
        // value.
        String[] params = data.split("&");
        for (String param : params) {
            if (!CommonUtils.isEmpty(param) && param.startsWith(name + "=")) {
                String result = param.substring(name.length() + 1);
                // an empty value is skipped and the search goes on
                if (!CommonUtils.isEmpty(result)) {
                    try {
                        result = URLDecoder.decode(result, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtils2.logInfo("PayRegisteredUtils", "编码方式不支持");
                        return "";
                    } catch (IllegalArgumentException e) {
                        LogUtils2.logException("PayRegisteredUtils", e);
                        return "";
                    }
                    return result;
                }
            }
        }
        // Reached when no pair has a non-empty value; this empty string is what each open method
        // in PayRegisteredTask stores for an absent key.
        LogUtils2.logInfo("PayRegisteredUtils", "params中无" + name+ "参数");
        return "";
    }
}
