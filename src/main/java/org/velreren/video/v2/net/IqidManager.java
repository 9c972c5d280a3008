/*
 * Singleton that refreshes a server-issued id, stored as qyid, at most once per configured
 * interval. requestIqid moves the work off the main thread, and fetchIqid decides whether a
 * request is due. It then POSTs device info encoded by StringCodec, with the stored id params as
 * the query string. saveIqidResult stores the returned id, interval and refresh flag in
 * DeviceIdStore and clears DeviceIdProvider's cache. Failures are logged and sent to
 * ErrorReporter, never thrown.
 */
package org.velreren.video.v2.net;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.v2.net.impl.HttpUrlConnectionFetcher;

import app.deviceid.DeviceIdProvider;
import app.deviceid.codec.StringCodec;
import app.deviceid.data.info.DeviceInfoBuilder;
import app.deviceid.config.storage.DeviceIdStore;
import app.deviceid.config.storage.IdStoreWriter;
import app.deviceid.util.error.ErrorReporter;

public class IqidManager {

    private BaseNetClient client = new HttpUrlConnectionFetcher();

    private Executor executor;

    private void fetchIqid(Context context) {
        long lastRequestTime = DeviceIdStore.getLastRequestTime(context);
        int interval = DeviceIdStore.getInterval(context);
        // The interval is in hours with a floor of 1. A stored 0 or a negative value gives 1 h =
        // 3,600,000 ms, and 24 gives 86,400,000 ms.
        long delta = Math.max(1, interval) * 60 * 60 * 1000L;
        boolean isNeedRefreshQyid = DeviceIdStore.isNeedRefreshQyid(context);
        boolean isRequest = true;
        // The request is skipped only when an earlier request time exists, less than delta has
        // passed, and no refresh is pending. Because of abs, a stored time in the future counts as
        // recent too.
        if (lastRequestTime > 0 && Math.abs(System.currentTimeMillis() - lastRequestTime) < delta && !isNeedRefreshQyid) {
            isRequest = false;
        }
        if (DebugLog.isDebug()) {
            DebugLog.log("", "isNeedRefreshQyid:", isNeedRefreshQyid, " isRequest:", isRequest);
        }
        if (isRequest) {
            String baseUrl = buildQueryString(context);
            String reqData = buildRequestBody(context);
            Request.RequestBuilder build = new Request.RequestBuilder<String>()
                    .setUrl(baseUrl)
                    .setMethod(Request.METHOD.POST)
                    .setBodyWithType("application/json", "utf-8", reqData);
            Request request = build.build();

            // Runs synchronously with no callback, so the result is read from the returned
            // response.
            NetResponse rsp = client.execute(request, null);
            if (rsp.isSuccess() && !TextUtils.isEmpty(rsp.body)) {
                try {
                    JSONObject json = new JSONObject(rsp.body);
                    String code = json.optString("code");
                    JSONObject data = json.optJSONObject("data");
                    if (DebugLog.isDebug()) {
                        DebugLog.log("", "response:", json);
                    }
                    if ("".equals(code) && data != null) {
                        String qyid = data.optString("");
                        // Falls back to the current local interval when the response carries none.
                        int serverInterval = data.optInt("interval", interval);
                        int refresh = data.optInt("refresh", 0);
                        saveIqidResult(context, qyid, serverInterval, refresh);
                    } else {
                        logError(new IOException("illegal code from interface, code: " + code));
                    }
                } catch (JSONException e) {
                    logError(e);
                }
            } else {
                // A transport error is reported as it is. Otherwise a non-2xx status or an empty
                // body is reported with the status code.
                logError(rsp.error != null ? rsp.error : new IOException("empty body from interface, code: " + rsp.statusCode));
            }
        }
    }

    private String buildRequestBody(Context context) {
        JSONObject json = DeviceInfoBuilder.build(context);
        String rawBody = json.toString();
        return StringCodec.encode(rawBody);
    }

    /**
     * Uses the shared executor when NetExecutorHolder provides one, and otherwise a private
     * single-thread pool.
     */
    private IqidManager() {
        executor = NetExecutorHolder.getExecutor() != null ?
                NetExecutorHolder.getExecutor() : Executors.newFixedThreadPool(1);
    }

    /**
     * The holder defers creating the instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static IqidManager instance = new IqidManager();
    }

    public static IqidManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setClient(BaseNetClient client) {
        this.client = client;
    }

    /**
     * When allowNet is false, nothing is requested or scheduled.
     */
    public void requestIqid(final Context context, boolean allowNet) {
        if (!allowNet) {
            Log.e("", "fetchIqid not allow");
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    fetchIqid(context);
                }
            });
        } else {
            fetchIqid(context);
        }
    }

    /**
     * The request time and refresh flag are always saved, so even a reply with no id or interval
     * restarts the wait. The id and interval are overwritten only when present and positive, and a
     * missing one is reported.
     */
    private void saveIqidResult(Context context, String qyid, int interval, int refresh) {
        if (!TextUtils.isEmpty(qyid)) {
            DeviceIdStore.saveQyid(context, qyid);
        }
        if (interval > 0) {
            DeviceIdStore.saveInterval(context, interval);
        }
        DeviceIdStore.saveLastRequestTime(context, System.currentTimeMillis());
        DeviceIdStore.saveRefresh(context, refresh);

        if (TextUtils.isEmpty(qyid) || interval <= 0) {
            String error = "" + qyid + ";interval=" + interval;
            Throwable t = new IOException(error);
            ErrorReporter.report(t, "");
            Log.e("", error);
        }

        DeviceIdProvider.clearCache(context);
    }

    private void logError(Throwable t) {
        Log.e("", t.getMessage(), t);
        ErrorReporter.report(t, "");
    }

    /**
     * Joins entries as key=value with & in the map's iteration order; keys and values are not
     * URL-encoded here.
     */
    private String buildQueryString(Context context) {
        StringBuilder sb = new StringBuilder("");
        boolean hasValue = false;
        Map<String, String> idmap = IdStoreWriter.getIdParams(context);
        for(Map.Entry<String, String> entry : idmap.entrySet()) {
            if (hasValue) {
                sb.append("&");
            }
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            hasValue = true;
        }
        return sb.toString();
    }
}
