/*
 * Sends each pingback in a list as its own HTTP request and reports the outcome to a callback in
 * two batches. send walks the list and calls deliver for each pingback. deliver turns the params
 * into a string with encode, then either appends it to the URL or writes it as the request body,
 * and throws on any status outside 2xx. A failure is logged and collected, and the loop moves on,
 * so one bad pingback never stops the rest.
 */
package org.velreren.android.pingback.internal.sender;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.IoUtils;

/**
 * Delivers pingbacks over HTTP, one request each: POST sends the params form-encoded in the body,
 * GET in the query. A 2xx answer counts as delivered. Runs on the caller's (executor) thread.
 */
public final class PingbackSender {
    private static final String TAG = "PingbackManager.PingbackSender";

    private PingbackSender() {
    }

    /**
     * The callback runs once, after every pingback has been tried: first with the successes, then
     * with the failures and only the last error seen. Earlier errors are only logged. For example,
     * with three pingbacks where the second fails, onSendSuccess gets [first, third] and
     * onSendFailure gets [second] with that error. A null or empty list returns before any
     * callback.
     */
    public static void send(List<Pingback> pingbacks, PingbackSendCallback callback) {
        if (pingbacks == null || pingbacks.isEmpty()) {
            return;
        }
        List<Pingback> succeeded = new ArrayList<>();
        List<Pingback> failed = new ArrayList<>();
        Exception lastError = null;
        for (Pingback pingback : pingbacks) {
            try {
                deliver(pingback);
                succeeded.add(pingback);
            } catch (IOException | RuntimeException e) {
                // Runtime exceptions count as failures too, such as one URLEncoder throws for a
                // null param key, so they cannot end the loop early.
                PingbackLogger.error(TAG, e);
                lastError = e;
                failed.add(pingback);
            }
        }
        // With no callback, delivery still happens but the split results are discarded.
        if (callback == null) {
            return;
        }
        if (!succeeded.isEmpty()) {
            callback.onSendSuccess(succeeded);
        }
        if (!failed.isEmpty()) {
            callback.onSendFailure(failed, lastError);
        }
    }

    private static void deliver(Pingback pingback) throws IOException {
        String query = encode(pingback.getParams());
        String url = pingback.getUrl();
        if (!pingback.isPost() && !query.isEmpty()) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        OutputStream out = null;
        try {
            // Both limits are 10 seconds. A timeout surfaces as an IOException, so the pingback
            // lands in the failed list.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (pingback.isPost()) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.flush();
            }
            // For a GET, this call is what sends the request. For example, 204 passes, while 304
            // or 500 throws and is reported as a failure.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + pingback.getUrl());
            }
            IoUtils.close(conn.getInputStream());
        } finally {
            // This runs on both the success and the error paths, so the body stream is closed and
            // the connection dropped even when the status check throws.
            IoUtils.close(out);
            conn.disconnect();
        }
    }

    /**
     * Each pair becomes key=value, with both parts UTF-8 URL-encoded, pairs are joined by "&" in
     * the map's iteration order, and a null value gives an empty value. An empty map gives "",
     * which leaves a GET URL unchanged and sends an empty POST body.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
