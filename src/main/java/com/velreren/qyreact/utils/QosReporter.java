/*
 * Sends load-quality pingbacks for React bundles as GET requests with query parameters. Public
 * entry points reportLoadStatus and reportEvent send action type "1", and reportSuccess and
 * reportFailure send action type "2". All of them go through one sendReport that gathers device,
 * app and network fields. Nothing is sent without a context or when the bridge returns an empty
 * pingback value.
 */
package com.velreren.qyreact.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.baselib.utils.app.AppUtils;
import com.velreren.baselib.utils.device.DeviceUtils;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.bridge.facade.DeviceFacade;
import com.velreren.qyreact.modules.RequestHelper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

import org.velreren.net.Request;

public class QosReporter {

    /**
     * Packs the four checks into a 4-bit reason, with exit as the highest bit. A bit is set when
     * its check is false, e.g. exit=true, depunpackst=false, depunhash=true, synczip=false gives
     * 0b0101 = 5.
     */
    public static void reportLoadStatus(Context context, String bizid,
                                        boolean exit, boolean depunpackst, boolean depunhash, boolean synczip) {
        int type = 0;
        type = type << 1 | toFlag(exit);
        type = type << 1 | toFlag(depunpackst);
        type = type << 1 | toFlag(depunhash);
        type = type << 1 | toFlag(synczip);
        // When all four checks pass the reason is 0 and nothing is sent. As a result every status
        // report that is sent carries success false.
        if (type != 0) {
            sendReportWithType(context, bizid, exit && depunpackst && depunhash && synczip, type, "");
        }
    }

    /**
     * Sent with reason 0 and success true under action type "1".
     */
    public static void reportEvent(Context context, String bizid, String bundleVersion) {
        sendReportWithType(context, bizid, true, 0, bundleVersion);
    }

    private static void sendReportWithType(Context context, String bizid, boolean succ, int reason, String bundleVersion) {
        sendReport(context, bizid, succ, reason, bundleVersion, "1");
    }

    public static void reportSuccess(Context context, String bizid, String bundleVersion) {
        sendReport(context, bizid, true, 0, bundleVersion);
    }

    public static void reportFailure(Context context, String bizid, String bundleVersion, int reason) {
        sendReport(context, bizid, false, reason, bundleVersion);
    }

    private static void sendReport(Context context, String bizid, boolean success, int state, String bundleVersion) {
        sendReport(context, bizid, success, state, bundleVersion, "2");
    }

    /**
     * The Map<String, Object> is handed to RequestHelper together with the resolved URL and the
     * GET method, which carries every field as a query parameter.
     */
    private static void sendReport(Context context, String bizid, boolean success, int state, String bundleVersion, String actType) {
        String pingback = BridgeHolder.getBridge().getPingback();
        // Reporting is skipped without a context or when the bridge's pingback value is empty.
        if (context != null && !TextUtils.isEmpty(pingback)) {
            // A JVM system property can override the base URL. Otherwise the URL is built with
            // OkHttp's HttpUrl.Builder.
            String API = System.getProperty("api.base.url", new HttpUrl.Builder().scheme("http").host("msg.qy.net").addPathSegments("").build().toString());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("", pingback);
            params.put("", DeviceFacade.getAppVersion(context));
            params.put("mkey", DeviceFacade.getModel());
            params.put("", AppUtils.getVersionName(context));
            params.put("", DeviceUtils.getOsVersion());
            params.put("brand", Build.BRAND);
            params.put("ua_model", DeviceUtils.getMobileModel());
            params.put("net_work", NetworkUtils2.getBiNetworkType(context));
            params.put("", String.valueOf(success));
            params.put("", bizid);
            params.put("reason", String.valueOf(state));
            params.put("extra", "");
            params.put("action_type", actType);
            params.put("bundle_version", bundleVersion);
            RequestHelper.requestWithParams(API, params, null, null, Request.Method.GET);
        }
    }

    /**
     * Inverted mapping: false becomes 1, so the set bits in reportLoadStatus mark the checks that
     * failed.
     */
    private static int toFlag(boolean b) {
        return b ? 0 : 1;
    }
}
