package com.qualafen.crashreporter.core;

import android.content.Context;

import com.qualafen.crashreporter.AppProxy;
import com.qualafen.crashreporter.bean.RnJsErrorStatistics;
import com.qualafen.crashreporter.utils.ReportEncoder;
import com.qualafen.crashreporter.utils.IndicatorView;
import com.qualafen.crashreporter.utils.PluginObserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Lazily created singleton. getInstance is synchronized, so concurrent first calls still yield a
 * single instance.
 */
public final class ReportSender {
    private Context context;
    private static ReportSender instance = null;

    private ReportSender() {
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    }

    public static synchronized ReportSender getInstance() {
        if (instance == null) {
            instance = new ReportSender();
        }
        return instance;
    }


    /**
     * Builds the URL and posts on the caller's thread, so the network I/O blocks that thread.
     */
    public void sendReport(JSONObject jsonObject) {
        String sendURL = buildReportUrl();
        postReport(jsonObject, sendURL);
    }


    private String buildReportUrl() {
        // "1" when the network is off, "0" otherwise
        String internetStatus;
        // The network flag is built into the report URL.
        if (IndicatorView.isNetworkOff(this.context)) {
            internetStatus = "1";
        } else {
            internetStatus = "0";
        }

        String website = AppProxy.getInstance().getWebsite();
        RnJsErrorStatistics report = new RnJsErrorStatistics(null, internetStatus, "0", "", null,  "", website);
        return ReportEncoder.buildUrl(this.context, report);

    }


    private void postReport(JSONObject reportMessage, String sendURL) {

        PluginObserver.print("CrashHandler", "post crash report");
        // With the network off, the report is dropped. It is neither queued nor retried.
        if (IndicatorView.isNetworkOff(context)) {
            PluginObserver.print("CrashHandler", "network off");
            return;
        }
        OutputStream os = null;
        try {
            URL url = new URL(sendURL);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            os = httpURLConnection.getOutputStream();
            // The body is one form field: "msg=" followed by the encoded JSON. This matches the
            // form-urlencoded Content-Type set above.
            os.write("msg=".getBytes());
            os.write(ReportEncoder.encode(reportMessage.toString()).getBytes());
            os.flush();
            // Reading the response code completes the request. Any status other than 200,
            // including other 2xx codes, is logged as a failure.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                PluginObserver.log("CrashHandler", "send crash report:fail");
            } else {
                PluginObserver.log("CrashHandler", "send crash report:success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
