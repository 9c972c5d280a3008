/*
 * Shared helpers for the probe's verification calls. getVersionName reads the app version through
 * the context kept in BioCacheManager, and getIp picks a local IPv4 address. formUpload and
 * httpGet send blocking HTTP requests whose URLs first pass through PassportHost.rewrite, and
 * their bodies are read by read. Both request helpers catch their failures, log them through
 * LogMgr and return "", so callers must treat "" as failure.
 */
package com.iqiyi.biologicalprobe.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.passportsdk.config.PassportHost;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * Helpers of the probe and the verification center: app version, local address, JSON, plain HTTP
 * and background threads. The verification hosts are sign-in hosts: the passport host setting
 * (PassportHost) points them at another server.
 */
public class Utils {

    public static String getVersionName() {
        Context context = BioCacheManager.getInstance().getApplication();
        // Without a context set in BioCacheManager there is no package manager to ask, so the
        // version is empty.
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "".
     */
    public static String getIp() {
        try {
            // getNetworkInterfaces may return null when no interface exists; Collections.list then
            // throws, and the catch below yields "". Interfaces are checked in the order the
            // system lists them.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, and the first IPv4 address found ends the whole
                    // search.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogMgr.e("getIp", e);
        }
        return "";
    }

    public static String toJson(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    public static void startThread(Runnable runnable) {
        new Thread(runnable, "QYVerify").start();
    }

    /**
     * Posts the parameters form-encoded and returns the body, or "" when the request fails.
     */
    public static String formUpload(String url, Map<String, Object> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Keys and values are URL-encoded as UTF-8 and joined by '&': entries a="x y" and
                // b=1 give "a=x+y&b=1". A null value becomes the text "null".
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(PassportHost.rewrite(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connecting and reading each wait at most 10 seconds; a timeout is caught below and
            // gives "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // If writing the body fails, the connection is released here before the exception
                // reaches the outer catch.
                conn.disconnect();
                throw e;
            }
            return read(conn);
        } catch (Exception e) {
            LogMgr.e("formUpload", e);
            return "";
        }
    }

    /**
     * Returns the body of a GET, or "" when the request fails.
     */
    public static String httpGet(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(PassportHost.rewrite(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            return read(conn);
        } catch (Exception e) {
            LogMgr.e("httpGet", e);
            return "";
        }
    }

    /**
     * Reads the whole response body as UTF-8. getInputStream throws for an HTTP error status, so
     * such responses also end as "" in the callers.
     */
    private static String read(HttpURLConnection conn) throws Exception {
        InputStream in = null;
        try {
            in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        }
    }
}
