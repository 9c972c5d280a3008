/*
 * Turns a URL or a bare query string into an unmodifiable map of URL-decoded parameters.
 */
package org.velreren.android.pingback.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个参数解析类，当前用来从 url 中获取 query params。
 *
 */
public class UrlParamParser {

    /**
     * 解析参数
     *
     * @param url 网络请求 url
     * @return 返回参数键值对的map
     */
    public static Map<String, String> parseParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return Collections.emptyMap();
        }
        int equalPos = url.indexOf('=');
        int questionMarkPos = url.indexOf('?');

        if (questionMarkPos >= 0 && equalPos > questionMarkPos) {
            url = url.substring(questionMarkPos + 1);
        }

        String[] rawParams = url.split("&");
        if (rawParams.length > 0) {
            Map<String, String> raw = new HashMap<>(rawParams.length);
            for (String rawParam : rawParams) {
                // Limit 2 keeps any later '=' in the value, so "k=a=b" maps k to "a=b". Pieces
                // without '=' or with an empty key are dropped, and a repeated key keeps its last
                // value.
                String[] split = rawParam.split("=", 2);
                if (split.length == 2 && !TextUtils.isEmpty(split[0])) {
                    raw.put(split[0], urlDecode(split[1]));
                }
            }
            return Collections.unmodifiableMap(raw);
        }
        return Collections.emptyMap();
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
        } catch (IllegalArgumentException ignore) {
        }
        // Malformed escapes such as "%zz" leave the value undecoded.
        return value;
    }
}
