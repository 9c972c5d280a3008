/*
 * Sends HTTP requests through HttpURLConnection, either on the calling thread or on an AsyncTask
 * worker thread, and returns or reports the response code, with -1 for any failure. Every entry
 * point funnels into doRequest, which takes its arguments by position as url, method, body and
 * headers. When a body is sent and the flow settings in AgentConfig are on, the URL is checked
 * against the configured patterns. The estimated request size is then recorded in MetricsRecorder
 * under the first matching pattern. One shared instance is handed out by getInstance.
 */
package com.velreren.qyapm.agent.network;

import android.os.AsyncTask;

import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.timing.MetricsRecorder;
import com.velreren.qyapm.agent.logger.LogFacade;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpSender {
    private static Object lock = new Object();
    private static HttpSender instance = new HttpSender();

    /**
     * Receives the response code from sendAsyncWithCallback, or -1 when the request failed.
     */
    public interface Callback2 {
        void onResult(int responseCode);
    }

    /**
     * Runs on the calling thread and blocks until the response code is read; the code is then
     * discarded.
     */
    public void sendSync(String url, String method, String data, HashMap<String, String> headers) {
        doRequest(url, method, data, headers);
    }

    /**
     * Returns the eagerly created shared instance; the lock only serializes the prepare call made
     * on every lookup.
     */
    public static HttpSender getInstance() {
        synchronized (lock) {
            if (instance != null) {
                instance.prepare();
            }
        }

        return instance;
    }

    /**
     * Returns the source text of the first configured pattern found anywhere in the URL (find, not
     * a full match). Returns null when nothing matches, when the agent is not initialized, or when
     * trace or flow collection is off.
     */
    private String findMatchingPattern(String url) {
        if (!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled() || !AgentConfig.isFlowEnabled()) {
            return null;
        }

        boolean matched = false;
        String matchedPattern = null;

        for (Pattern pattern : AgentConfig.getUrlPatterns()) {
            Matcher m = pattern.matcher(url);

            if (m.find()) {
                matched = true;
                matchedPattern = pattern.pattern();
                break;
            }
        }

        if (matched && matchedPattern != null) {
            return matchedPattern;
        }

        return null;
    }

    // Estimates the request size: request line, headers and body.
    private long computeFlowSize(String url, HttpURLConnection conn, int contentLen) {
        long dlen = 0;

        dlen = (conn.getRequestMethod().length() + 1) + url.length();
        dlen += contentLen;

        Map<String, List<String>> headers = conn.getRequestProperties();
        Set<Entry<String, List<String>>> set = headers.entrySet();
        for (Entry<String, List<String>> entry : set) {
            if (entry == null || entry.getKey() == null || entry.getValue() == null)
                continue;

            List<String> vals = entry.getValue();
            for (String val : vals) {
                if (val == null) {
                    continue;
                }

                // Each value adds key length plus value length plus 3 separator characters, so a
                // header with several values is counted once per value; entries with a null key or
                // value are skipped.
                dlen += ((entry.getKey().length() + val.length()) + 3);
            }
        }

        return dlen;
    }

    /**
     * Fire-and-forget: a null URL is dropped silently and the response code is ignored.
     */
    public void sendAsync(final String url, final String method, final String data, final HashMap<String, String> headers) {
        if (url == null) {
            return;
        }

        // The execute arguments reach doRequest as params[0..3], so their order must match its
        // casts.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                doRequest(params);
                return null;
            }
        }.execute(url, method, data, headers);

    }

    /**
     * Works like sendAsync but passes the response code to the callback, which runs on the
     * AsyncTask worker thread, not the main thread.
     */
    public void sendAsyncWithCallback(final String url, final String method, final String data, final HashMap<String, String> headers, final Callback2 callback) {
        if (url == null) {
            return;
        }

        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                int responseCode = -1;

                responseCode = doRequest(params);

                if (callback != null) {
                    callback.onResult(responseCode);
                }

                return null;
            }
        }.execute(url, method, data, headers);
    }

    /**
     * Returns the HTTP status code, or -1 if any step throws, including a malformed URL or a
     * failed connection; any opened connection is disconnected in finally.
     */
    private int doRequest(Object... params) {
        int result = -1;
        HttpURLConnection conn = null;

        try {
            // Only the connection target goes through ApmHost.rewrite; pattern matching and the
            // flow estimate below use the URL as the caller gave it.
            URL url = new URL(ApmHost.rewrite((String) params[0]));
            conn = (HttpURLConnection) url.openConnection();
            String method = (String) params[1];
            // A null method falls back to GET.
            conn.setRequestMethod(method == null ? "GET" : method);

            HashMap<String, String> headers = (HashMap<String, String>) params[3];
            if (headers != null) {
                Iterator<Entry<String, String>> iter = headers.entrySet().iterator();

                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            String data = (String) params[2];

            // Without a body, no default headers are added and no flow is recorded;
            // getResponseCode alone sends the request.
            if (data != null) {
                byte[] body = data.getBytes("UTF-8");
                if (body != null) {
                    // These defaults apply only when the caller's headers did not set them.
                    if (conn.getRequestProperty("User-Agent") == null) {
                        conn.setRequestProperty("User-Agent", "HttpURLConnection");
                    }
                    if (conn.getRequestProperty("Content-Type") == null) {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    }
                    // Content-Length is always replaced by the UTF-8 byte count, which can exceed
                    // the character count of the data.
                    conn.setRequestProperty("Content-Length", String.valueOf(body.length));
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);

                    long dlen = 0;
                    String matchedPattern = null;
                    // The size must be measured here, before getOutputStream connects, because
                    // getRequestProperties throws IllegalStateException once the connection is
                    // open.
                    matchedPattern = findMatchingPattern((String) params[0]);
                    if (matchedPattern != null) {
                       dlen = computeFlowSize((String) params[0], conn, body.length);
                    }


                    conn.getOutputStream().write(body);
                    // Reading the input stream waits for the response; for a 4xx or 5xx status it
                    // throws, so such requests return -1 and skip the flow record.
                    conn.getInputStream();

                    // Flow is recorded only after the body was written and the response arrived
                    // without error.
                    if ((matchedPattern != null) && (dlen > 0)) {
                        LogFacade.logError("[HttpClient]: flow cache add: " + matchedPattern + ", len: " + Long.toString(dlen));
                        MetricsRecorder.getInstance().record(System.currentTimeMillis(), matchedPattern, dlen);
                    }
                }
            }

            result = conn.getResponseCode();
        } catch (Exception e) {
            LogFacade.logError("[HttpClient]: sendAsyncRequest():" + e.getMessage());
            e.printStackTrace();
            result = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    public void sendPostAsync(String url, String data, HashMap<String, String> headers, Callback2 callback) {
        sendAsyncWithCallback(url, "POST", data, headers, callback);
        return;
    }

    public void sendPost(String url, String data, HashMap<String, String> headers) {
        sendAsync(url, "POST", data, headers);
        return;
    }

    private void prepare() {

    }
}
