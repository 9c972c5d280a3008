package org.velreren.net.toolbox;

import java.util.Map;

/**
 * Appends query parameters to a URL.
 */
public class UrlUtils {

    /** url with the parameters appended after "?" or "&". */
    public static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : (url.endsWith("?") || url.endsWith("&") ? 0 : '&');
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sep != 0) {
                sb.append(sep);
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
            sep = '&';
        }
        return sb.toString();
    }

    /** url with the retry count and the request times (wall clock and, when timed, nano time). */
    public static String appendRetryParams(String url, int retryCount, long timeMillis, long nanoTime) {
        java.util.LinkedHashMap<String, String> params = new java.util.LinkedHashMap<>();
        params.put("retry", String.valueOf(retryCount));
        params.put("req_t", String.valueOf(timeMillis));
        if (nanoTime != 0L) {
            params.put("req_nt", String.valueOf(nanoTime));
        }
        return appendParams(url, params);
    }
}
